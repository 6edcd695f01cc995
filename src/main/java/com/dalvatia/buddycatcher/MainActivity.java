/*
 * The main screen, with an email field, a "lat,long" field, an image and a message line. Add
 * stores a profile row and asks GetImageFromDb for that friend's image. Share and Ask go ahead
 * only when the lat,long field parses, and then hand off to their dialog classes. At creation it
 * starts an image refresh for each stored profile. While resumed, "ProjectRunning" is true in the
 * default preferences. imageSource and update_image are called back later to save the image name
 * and then show the downloaded file.
 */
package com.dalvatia.buddycatcher;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;

public class MainActivity extends Activity {

	/**
	 * Set only in onCreate and never cleared here, so getObj gives the most recently created
	 * instance.
	 */
	private static MainActivity obj;

	EditText emailField;
	EditText latLongField;
	ImageView imageView;
	TextView messageView;
	String friendEmail;
	String imageName;

	public static MainActivity getObj() {
		return obj;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		obj = this;
		setContentView(R.layout.activity_main);
		emailField = (EditText) findViewById(R.id.email);
		latLongField = (EditText) findViewById(R.id.latlong);
		imageView = (ImageView) findViewById(R.id.image);
		messageView = (TextView) findViewById(R.id.message);

		findViewById(R.id.add).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				addFriend(emailField.getText().toString().trim());
			}
		});
		findViewById(R.id.share).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LatLng latLng = readLatLng();
				if (latLng != null) {
					new ContactListSpecificLocationShare(MainActivity.this).shareSpecificLocaion(latLng);
				}
			}
		});
		findViewById(R.id.ask).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The field is only checked here. The raw trimmed text is passed on, not the
				// parsed LatLng, so "1.5,2.5" goes out as typed.
				if (readLatLng() != null) {
					new GetLocationFromFriend(MainActivity.this).total(latLongField.getText().toString().trim());
				}
			}
		});

		// refresh the picture of each stored friend
		Cursor c = DataProvider.getCursor();
		while (c.moveToNext()) {
			// Column 2 is the email and column 5 is imageStatus. getCount is the total number of
			// rows, and the same value is passed for each row.
			new getDownloadImage(this).downloadImage(c.getString(2), c.getCount(), c.getString(5));
		}
		c.close();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Set true in onResume and false in onPause, so the flag holds only while the screen is in
		// front.
		setRunning(true);
	}

	@Override
	protected void onPause() {
		setRunning(false);
		super.onPause();
	}

	private void setRunning(boolean running) {
		PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("ProjectRunning", running).apply();
	}

	private void addFriend(String email) {
		if (email.length() == 0) {
			return;
		}
		// Remembered because the later imageSource callback updates the profile row of this email.
		friendEmail = email;
		ContentValues values = new ContentValues(2);
		values.put("name", email.split("@")[0]);
		values.put("email", email);
		getContentResolver().insert(DataProvider.CONTENT_URI_PROFILE, values);
		new GetImageFromDb(this).addContact(email, imageView);
	}

	// the "lat,long" field that stands in for the map; null when it is not two numbers
	private LatLng readLatLng() {
		String[] parts = latLongField.getText().toString().split(",");
		try {
			// "1.5,2.5" gives LatLng(1.5, 2.5). "1.5" or "1,2,3" give null. parseDouble trims
			// spaces, so "1.5, 2.5" also parses.
			return parts.length == 2 ? new LatLng(Double.parseDouble(parts[0]), Double.parseDouble(parts[1])) : null;
		} catch (NumberFormatException e) {
			return null;
		}
	}

	public void imageSource(String name) {
		// A null name means there is no image; nothing is stored or downloaded.
		if (name == null) {
			return;
		}
		imageName = name;
		ContentValues values = new ContentValues(1);
		values.put("imageUrl", name);
		getContentResolver().update(DataProvider.CONTENT_URI_PROFILE, values, "email = ?",
				new String[] { friendEmail });
		new DownloadImage(this).downloadAllImage(name, false);
	}

	public void update_image() {
		if (imageName != null) {
			// decodeFile gives null when the file is missing or unreadable, which clears the image
			// view.
			imageView.setImageBitmap(BitmapFactory.decodeFile("/sdcard/Buddy Catcher/" + imageName));
		}
	}

	public void smsNotifier(String longlat, String userName, String email, Context ctx, MainActivity ref) {
		if (longlat != null) {
			// Shows only the text before the first ";". For example "1.5,2.5;..." from kim shows
			// "kim: 1.5,2.5". The text goes to ref's view, not this instance's.
			ref.messageView.setText(userName + ": " + longlat.split(";")[0]);
		}
	}
}
