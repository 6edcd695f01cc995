/*
 * Sends RECEIVE broadcasts with msg, email and message_type extras to the app, then checks the
 * posted notifications, the stored message and profile rows, and the running screen.
 */
package com.dalvatia.buddycatcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GcmBroadcastReceiverTest {
	final Application app = RuntimeEnvironment.getApplication();

	/**
	 * The broadcast is delivered on the main looper, so it is idled before the notifications are
	 * read. All notifications posted so far are returned.
	 */
	private List<Notification> push(String msg, String messageType) {
		Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("msg", msg)
				.putExtra("email", "kim@example.com").putExtra("message_type", messageType);
		app.sendBroadcast(intent);
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
				.getAllNotifications();
	}

	private static String text(List<Notification> notifications) {
		// Each test expects exactly one notification.
		assertEquals(1, notifications.size());
		return notifications.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString();
	}

	@Test
	public void chatIsStoredStampedAndNotified() {
		TestSupport.addProfile("kim@example.com", null, null);
		// A message ending in "-chat" is announced with the name before "@". It is stored without
		// that suffix.
		assertEquals("New Msg from kim", text(push("hello-see you at 5-chat", null)));

		Cursor messages = app.getContentResolver().query(DataProvider.CONTENT_URI_MESSAGES, null, null, null, null);
		assertTrue(messages.moveToFirst());
		assertEquals("hello-see you at 5", messages.getString(messages.getColumnIndex("msg")));
		assertEquals("kim@example.com", messages.getString(messages.getColumnIndex("email")));
		Cursor profile = DataProvider.getCursor();
		profile.moveToFirst();
		// Receiving the chat stamps the time column of kim's profile row.
		assertNotNull(profile.getString(profile.getColumnIndex("time")));
	}

	@Test
	public void chatIsNotNotifiedWhenNotificationsAreOff() {
		// commit writes at once, so the preference is off before the push arrives.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("notification", false).commit();
		assertEquals(0, push("hello-chat", null).size());
	}

	@Test
	public void locationRequestIsNotified() {
		// A message ending in "-getlocation<>" is announced as a location request.
		assertEquals("kim want to get your location", text(push("1,2-getlocation<>", null)));
	}

	@Test
	public void sharedLocationIsNotifiedAndShownInTheRunningApp() {
		MainActivity activity = TestSupport.launch();
		assertEquals("kim has shared location", text(push("1.5,2.5;<<<>>>|>>", null)));
		// Runs the main-looper tasks due within one second, so an update of the screen posted with
		// a delay also happens.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// Only the text before ";" is shown.
		assertEquals("kim: 1.5,2.5", ((TextView) activity.findViewById(R.id.message)).getText().toString());
	}

	@Test
	public void sendErrorIsNotifiedAsTheFirstPush() {
		GcmBroadcastReceiver.msg = null; // nothing received yet in this process
		// With message_type "send_error" and no msg, the notification reads "Send error".
		assertEquals("Send error", text(push(null, "send_error")));
	}
}
