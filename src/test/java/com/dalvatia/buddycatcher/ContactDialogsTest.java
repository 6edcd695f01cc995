/*
 * Tests the share and ask dialogs opened from MainActivity's buttons. Two friends are stored both
 * locally and on the backend, and the lat,long field holds "1.5,2.5". Each check reads the backend
 * outbox, one "email<TAB>message" line per send.
 */
package com.dalvatia.buddycatcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ContactDialogsTest {
	/**
	 * The message text the outbox is expected to hold after sharing from "1.5,2.5".
	 */
	static final String LOCATION = "1.5,2.5;<<<>>>|>>";
	MainActivity activity;

	@Before
	public void twoFriends() throws Exception {
		TestSupport.backend("1,ivy@example.com,t_ivy.png,1", "2,jay@example.com,t_jay.png,1");
		TestSupport.addProfile("ivy@example.com", "t_ivy.png", "1");
		TestSupport.addProfile("jay@example.com", "t_jay.png", "1");
		// The field must parse as two numbers, or the Share and Ask buttons open no dialog.
		activity = TestSupport.launch();
		((TextView) activity.findViewById(R.id.latlong)).setText("1.5,2.5");
	}

	/**
	 * Clicks the button, idles the main looper so the dialog shows and its list loads, then lays
	 * out the rows so getChildAt returns them.
	 */
	private ListView open(int button) {
		activity.findViewById(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listView2);
		shadowOf(list).populateItems();
		return list;
	}

	@Test
	public void sendSharesWithCheckedFriendsOnlyWhenUnlocked() throws Exception {
		ListView list = open(R.id.share);
		// Rows come newest profile first, so row 0 is jay and row 1 is ivy.
		list.getChildAt(0).findViewById(R.id.check).performClick();
		list.getChildAt(1).findViewById(R.id.check).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();

		dialog.findViewById(R.id.button1).performClick();
		// Gives any send time to arrive. While Locked is true the send button sends nothing.
		Thread.sleep(300);
		assertEquals(0, TestSupport.outbox().size());

		ContactListSpecificLocationShare.Locked = false; // as if bought
		dialog.findViewById(R.id.button1).performClick();
		// One line for each checked friend. containsAll leaves their order unchecked.
		TestSupport.await(() -> TestSupport.outbox().size() == 2);
		assertTrue(TestSupport.outbox().containsAll(
				Arrays.asList("jay@example.com\t" + LOCATION, "ivy@example.com\t" + LOCATION)));
		assertFalse(dialog.isShowing());

		list = open(R.id.share);
		// In the new dialog only ivy's row is checked, so checks from the earlier dialog must not
		// add jay.
		list.getChildAt(1).findViewById(R.id.check).performClick();
		ContactListSpecificLocationShare.Locked = false;
		ShadowDialog.getLatestDialog().findViewById(R.id.button1).performClick();
		TestSupport.await(() -> TestSupport.outbox().size() >= 3);
		// Waits a little more after the third line so any extra send would show. Exactly one new
		// line, for ivy, is expected.
		Thread.sleep(300);
		assertEquals(Arrays.asList("ivy@example.com\t" + LOCATION),
				TestSupport.outbox().subList(2, TestSupport.outbox().size()));
	}

	@Test
	public void tapOnARowSharesWithThatFriendAndCancelCloses() throws Exception {
		ListView list = open(R.id.share);
		assertEquals("jay", ((TextView) list.getChildAt(0).findViewById(R.id.text1)).getText().toString());
		// Tapping a row sends to that friend at once, without the send button.
		shadowOf(list).performItemClick(0);
		TestSupport.await(() -> TestSupport.outbox().size() == 1);
		assertEquals("jay@example.com\t" + LOCATION, TestSupport.outbox().get(0));

		open(R.id.share);
		Dialog dialog = ShadowDialog.getLatestDialog();
		// button2 closes the dialog.
		dialog.findViewById(R.id.button2).performClick();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void askSendsTheRequestToTheTappedFriend() throws Exception {
		ListView list = open(R.id.ask);
		// Row 1 is ivy. The request is the field text followed by "-getlocation<>".
		shadowOf(list).performItemClick(1);
		TestSupport.await(() -> TestSupport.outbox().size() == 1);
		assertEquals("ivy@example.com\t1.5,2.5-getlocation<>", TestSupport.outbox().get(0));
	}
}
