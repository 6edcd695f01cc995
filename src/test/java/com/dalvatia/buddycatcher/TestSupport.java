package com.dalvatia.buddycatcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import com.sun.net.httpserver.HttpServer;

import stubserver.BackendServer;

/** The stub backend on a data folder of the tests' own, and the app's start. */
final class TestSupport {
	static final File SDCARD = new File("/sdcard/Buddy Catcher/");
	private static File data;
	static HttpServer server;

	/** Starts the stub backend once and gives it these users ("id,email,image,status") and an empty outbox. */
	static synchronized File backend(String... users) throws IOException {
		if (data == null) {
			data = Files.createTempDirectory("backend").toFile();
			new File(data, "mobile_upload").mkdirs();
			server = BackendServer.start(data);
		}
		Files.write(new File(data, "contacts.txt").toPath(), Arrays.asList(users));
		new File(data, "outbox.txt").delete();
		return data;
	}

	/** Puts a placeholder image on the backend under that name and removes any copy the app stored. */
	static void serverImage(String name, String placeholder) throws IOException {
		Files.copy(Paths.get("stubs/data/mobile_upload", placeholder), new File(data, "mobile_upload/" + name).toPath(),
				StandardCopyOption.REPLACE_EXISTING);
		SDCARD.mkdirs();
		new File(SDCARD, name).delete();
	}

	static List<String> outbox() throws IOException {
		File outbox = new File(data, "outbox.txt");
		return outbox.exists() ? Files.readAllLines(outbox.toPath()) : Collections.<String>emptyList();
	}

	static void addProfile(String email, String imageUrl, String imageStatus) {
		ContentValues values = new ContentValues();
		values.put("name", email.split("@")[0]);
		values.put("email", email);
		values.put("imageUrl", imageUrl);
		values.put("imageStatus", imageStatus);
		RuntimeEnvironment.getApplication().getContentResolver().insert(DataProvider.CONTENT_URI_PROFILE, values);
	}

	/** Starts the app as the launcher does. */
	static MainActivity launch() {
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.dalvatia.buddycatcher");
		assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
	}

	/** Waits for the background tasks started so far, which run one after another. */
	static void drainTasks() throws Exception {
		FutureTask<Void> done = new FutureTask<Void>(() -> null);
		AsyncTask.SERIAL_EXECUTOR.execute(done);
		done.get(10, TimeUnit.SECONDS);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds (background tasks post their ends there). */
	static void await(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
