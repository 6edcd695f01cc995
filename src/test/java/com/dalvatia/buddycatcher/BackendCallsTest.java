/*
 * Runs the backend callers against the test backend that TestSupport.backend fills: the three
 * contact-list readers, the file download and the send call.
 */
package com.dalvatia.buddycatcher;

import static com.dalvatia.buddycatcher.TestSupport.SDCARD;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BackendCallsTest {

	@Test
	public void userListsAreReadFromTheBackend() throws Exception {
		// Two users, so the readers are checked for order and the email reader for picking out one
		// row.
		TestSupport.backend("1,lee@example.com,lee.png,1", "2,mia@example.com,mia.png,3");
		GetAllUserFromDb all = GetAllUserFromDb.getInstance();
		all.getAllContact();
		GetImageOfAllUserFromDb images = GetImageOfAllUserFromDb.getInstance();
		images.getAllContact();
		GetAllUserFromDbEmail one = GetAllUserFromDbEmail.getInstance();
		one.getAllContact("mia@example.com");
		// Waits for the serial background tasks the calls above queued, so the lists are filled
		// before the checks.
		TestSupport.drainTasks();

		assertEquals(2, all.all_contacts_in_db().size());
		assertEquals("lee@example.com", all.all_contacts_in_db().get(0).get("email"));
		// all_contacts_in_db2 holds ids and emails together. It is compared as a set, so order and
		// duplicates are not checked.
		assertEquals(new HashSet<String>(Arrays.asList("1", "lee@example.com", "2", "mia@example.com")),
				new HashSet<String>(all.all_contacts_in_db2()));
		// Index 1 is mia, the second row in backend order.
		HashMap<String, String> mia = images.all_contacts_in_db().get(1);
		assertEquals(Arrays.asList("2", "mia@example.com", "mia.png"),
				Arrays.asList(mia.get("id"), mia.get("email"), mia.get("image")));
		assertEquals(1, one.all_contacts_in_db().size());
		assertEquals("mia.png", one.all_contacts_in_db().get(0).get("image"));
	}

	@Test
	public void downloadFileWritesTheNamedFileOnlyInsideItsFolder() throws Exception {
		File data = TestSupport.backend();
		TestSupport.serverImage("t_nora.png", "alice.png");
		Files.copy(Paths.get("stubs/data/mobile_upload/bob.png"), new File(data, "t_escape.png").toPath(),
				StandardCopyOption.REPLACE_EXISTING);
		// Removes any file a path escape left from an earlier run, so the final assertFalse checks
		// only this run.
		new File(SDCARD.getParentFile(), "t_escape.png").delete();

		new DownloadFile(null).downloadAllImage("t_nora.png", false);
		// A name with "../" would point to the parent of SDCARD. The test expects nothing to be
		// written there.
		new DownloadFile(null).downloadAllImage("../t_escape.png", false);
		TestSupport.drainTasks();

		assertTrue(new File(SDCARD, "t_nora.png").exists());
		assertFalse(new File(SDCARD.getParentFile(), "t_escape.png").exists());
	}

	@Test
	public void sendToAnUnknownRecipientFails() throws Exception {
		TestSupport.backend("1,lee@example.com,lee.png,1");
		ServerUtilities.send("hi-chat", "lee@example.com");
		// An unknown recipient gets a non-200 answer, so send throws. The outbox keeps only the
		// first message, as "email<TAB>message".
		assertThrows(IOException.class, () -> ServerUtilities.send("hi-chat", "nobody@example.com"));
		assertEquals(Arrays.asList("lee@example.com\thi-chat"), TestSupport.outbox());
	}
}
