/*
 * Tests MainActivity: the start screen, adding a friend through to the shown image, the image
 * refresh at start, and a download cut off part way.
 */
package com.dalvatia.buddycatcher;

import static com.dalvatia.buddycatcher.TestSupport.SDCARD;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.database.Cursor;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void startShowsTheMainScreen() {
		MainActivity activity = TestSupport.launch();
		assertEquals("Add", ((Button) activity.findViewById(R.id.add)).getText().toString());
		assertEquals("Share", ((Button) activity.findViewById(R.id.share)).getText().toString());
		assertEquals("Ask", ((Button) activity.findViewById(R.id.ask)).getText().toString());
		// getObj gives the instance that was just launched.
		assertEquals(activity, MainActivity.getObj());
	}

	@Test
	public void addFriendStoresProfileAndShowsTheImage() throws Exception {
		TestSupport.backend("7,erin@example.com,t_erin.png,1");
		TestSupport.serverImage("t_erin.png", "alice.png");
		final MainActivity activity = TestSupport.launch();
		final ImageView image = (ImageView) activity.findViewById(R.id.image);

		((TextView) activity.findViewById(R.id.email)).setText("");
		// With an empty email field the click stores no row.
		activity.findViewById(R.id.add).performClick();
		assertEquals(0, DataProvider.getCursor().getCount());

		((TextView) activity.findViewById(R.id.email)).setText("erin@example.com");
		activity.findViewById(R.id.add).performClick();
		// Polls until the image view has a drawable, the end of the chain from the stored row
		// through the backend lookup and download to update_image.
		TestSupport.await(() -> image.getDrawable() != null);

		Cursor c = DataProvider.getCursor();
		c.moveToFirst();
		assertEquals(1, c.getCount());
		// Columns 1 to 3 are the name, the email and the imageUrl taken from the backend.
		assertEquals("erin", c.getString(1));
		assertEquals("erin@example.com", c.getString(2));
		assertEquals("t_erin.png", c.getString(3));
		// The downloaded file must equal the server's placeholder byte for byte.
		assertArrayEquals(Files.readAllBytes(Paths.get("stubs/data/mobile_upload/alice.png")),
				Files.readAllBytes(new File(SDCARD, "t_erin.png").toPath()));
	}

	@Test
	public void refreshAtStartDownloadsNewerImagesAndKeepsProfilesWithoutAnswer() throws Exception {
		TestSupport.backend("8,gina@example.com,t_gina.png,2");
		TestSupport.serverImage("t_gina.png", "bob.png");
		// A one-byte local file, so a size above 1 shows that the download replaced it.
		Files.write(new File(SDCARD, "t_gina.png").toPath(), new byte[] { 1 });
		TestSupport.addProfile("gina@example.com", "t_gina.png", "1");
		// hank is not on the backend, so his row gets no answer.
		TestSupport.addProfile("hank@example.com", "t_hank.png", "1");

		TestSupport.launch();
		TestSupport.await(() -> Files.size(new File(SDCARD, "t_gina.png").toPath()) > 1);

		assertArrayEquals(Files.readAllBytes(Paths.get("stubs/data/mobile_upload/bob.png")),
				Files.readAllBytes(new File(SDCARD, "t_gina.png").toPath()));
		Cursor c = DataProvider.getCursor();
		c.moveToFirst();
		// hank's row comes first (newest _id). It keeps its imageUrl and status "1", and no file
		// is downloaded for it.
		assertEquals("hank@example.com", c.getString(2));
		assertEquals("t_hank.png", c.getString(3));
		assertEquals("1", c.getString(5));
		c.moveToNext();
		// gina's status is updated to the backend's "2".
		assertEquals("2", c.getString(5));
		assertFalse(new File(SDCARD, "t_hank.png").exists());
	}

	@Test
	public void downloadCutMidwayLeavesNoImageBehind() throws Exception {
		TestSupport.backend();
		new File(SDCARD, "t_cut.png").delete();
		// Sends 10 bytes of the body and then throws, so the connection breaks mid-download.
		TestSupport.server.createContext("/android_api/mobile_upload/t_cut.png", ex -> {
			ex.sendResponseHeaders(200, 0);
			ex.getResponseBody().write(new byte[10]);
			ex.getResponseBody().flush();
			throw new IOException("connection lost");
		});
		new DownloadImage(null).downloadAllImage("t_cut.png", false);
		TestSupport.drainTasks();
		// No partial file may be left under that name.
		assertFalse(new File(SDCARD, "t_cut.png").exists());
	}
}
