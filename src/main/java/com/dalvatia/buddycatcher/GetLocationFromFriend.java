/*
 * Shows a dialog listing the stored profiles and, when one is picked, sends the given message
 * tagged as a location request to that profile's email. total builds the dialog, fills a
 * CustomSimpleCursorAdapter from DataProvider's cursor and starts loader 0, whose callbacks here
 * query the profile table and swap the loaded cursor into the same adapter. A click resolves the
 * row's id to an email through the content resolver. send then passes the tagged text to
 * ServerUtilities on a background thread and closes the dialog once the send succeeds.
 */
package com.dalvatia.buddycatcher;

import android.app.Dialog;
import android.app.LoaderManager;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class GetLocationFromFriend implements
		LoaderManager.LoaderCallbacks<Cursor> {

	private Object connectedContactId;
	Cursor c;

	String msg;
	Dialog contactdialog;
	ImageView img;
	/**
	 * Static, so every instance shares the activity most recently passed to the constructor.
	 */
	static MainActivity ref;
	// This is the Adapter being used to display the list's data.
	CustomSimpleCursorAdapter adapter;
	/**
	 * Adds an avatar image to each row that SimpleCursorAdapter binds, and keeps the looked-up
	 * views in a ViewHolder stored as the row's tag.
	 */
	private static class CustomSimpleCursorAdapter extends SimpleCursorAdapter {
		Cursor c;
		private ArrayList<listdata> data;
		Context context;
		listdata obj;

		public CustomSimpleCursorAdapter(Context context, int layout,
				Cursor c, String[] from, int[] to, int flags,
				ArrayList<listdata> arr) {
			super(context, layout, c, from, to, flags);
			this.c = c;
			this.context = context;

			data = arr;
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			super.bindView(view, context, cursor);

			// A recycled row already carries its holder, so findViewById runs only once per row
			// view.
			ViewHolder holder = (ViewHolder) view.getTag();
			if (holder == null) {
				holder = new ViewHolder();

				holder.textView1 = (TextView) view.findViewById(R.id.text1);
				holder.textView2 = (TextView) view.findViewById(R.id.text2);
				holder.avatar = (ImageView) view.findViewById(R.id.avatar);

				view.setTag(holder);
			}

			// The count column is still bound by the superclass but is hidden here.
			holder.textView2.setVisibility(View.INVISIBLE);

			// Index 2 is imageUrl in the loader's projection of _id, name, imageUrl and count.
			String imageUrl = cursor.getString(2);

			BitmapFactory.Options options = new BitmapFactory.Options();

			// show the stored avatar if present, otherwise the placeholder
			File folder = new File("/sdcard/Buddy Catcher/" + imageUrl);
			// Null, a single space, the text null, an empty string or a file absent from that
			// folder all fall back to the placeholder dummy.jpg.
			if (imageUrl == null || imageUrl.equals(" ")
					|| imageUrl.equals("null") || imageUrl.equals("")
					|| !folder.exists()) {

				Bitmap bitmap = BitmapFactory.decodeFile(
						"/sdcard/Buddy Catcher/dummy.jpg", options);
				holder.avatar.setImageBitmap(bitmap);
			} else {
				Bitmap bitmap = BitmapFactory.decodeFile("/sdcard/Buddy Catcher/"
						+ imageUrl, options);

				holder.avatar.setImageBitmap(bitmap);
			}

		}

		static class ViewHolder {
			TextView textView1;
			TextView textView2;
			ImageView avatar;
		}
	}

	public GetLocationFromFriend(MainActivity mainActivity) {

		ref = mainActivity;

	}

	public void total(String msg) {
		this.msg = msg;

		contactdialog = new Dialog(ref);
		contactdialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		contactdialog.setContentView(R.layout.get_location_xml);

		contactdialog.setCancelable(false);
		// Touching outside the dialog closes it.
		contactdialog.setCanceledOnTouchOutside(true);

		ListView dialog_ListView = (ListView) contactdialog
				.findViewById(R.id.listView2);

		ArrayList<listdata> arr = new ArrayList<listdata>();
		Cursor c = DataProvider.getCursor();
		// An empty cursor gives an empty list, since moveToFirst then leaves the cursor after the
		// last row.
		c.moveToFirst();
		while (!c.isAfterLast()) {

			listdata obj = new listdata(c.getString(2), false);
			arr.add(obj);

			c.moveToNext();

		}

		// Create the adapter

		adapter = new CustomSimpleCursorAdapter(ref,
				R.layout.chat_main_list_item, DataProvider.getCursor(),
				new String[] { "name", "count", "imageUrl" }, new int[] {
						R.id.text1, R.id.text2, R.id.avatar }, 0, arr);

		AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// For a cursor adapter, id is the row's _id value; it is also stored in the shared
				// CommonMap.PROFILE_ID.
				CommonMap.PROFILE_ID = String.valueOf(id);
				Uri toProfileUri = Uri.withAppendedPath(
						DataProvider.CONTENT_URI_PROFILE, CommonMap.PROFILE_ID);
				Cursor c = ref.getContentResolver().query(toProfileUri, null,
						null, null, null);
				// If no profile row matches, nothing is sent; the cursor is closed either way.
				if (c.moveToFirst()) {
					final String toProfileEmail = c
							.getString(c.getColumnIndex("email"));
					send(toProfileEmail);
				}
				c.close();

			}

		};

		// Set the adapter to the ListView
		dialog_ListView.setAdapter(adapter);
		dialog_ListView.setOnItemClickListener(itemClickListener);

		// Loader 0 replaces the adapter's initial cursor with the one built in onCreateLoader once
		// loading finishes.
		ref.getLoaderManager().initLoader(0, null, this);
		contactdialog.show();

	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// Newest profiles come first, and this column order fixes the index that bindView reads.
		CursorLoader cursorLoader = new CursorLoader(ref,
				DataProvider.CONTENT_URI_PROFILE, new String[] { "_id", "name",
						"imageUrl", "count" }, null, null,
				"_id DESC");
		return cursorLoader;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		adapter.swapCursor(data);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		adapter.swapCursor(null);

	}

	public void send(String email) {

		// For example, msg hello becomes hello-getlocation<>.
		String txt = msg
				+ "-getlocation<>";

		send_my_lat_long(txt, email);

	}

	private void send_my_lat_long(final String txt, final String email) {

		final AsyncTask<Void, Void, String> asyncTask = new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				String msg = "";
				try {

					ServerUtilities.send(txt, email);

					// Reached only when send returns without IOException, so a failed send leaves
					// the dialog open.
					contactdialog.dismiss();

				} catch (IOException ex) {
					msg = "Message could not be sent";

				}
				return msg;
			}

			@Override
			protected void onPostExecute(String msg) {
				// An empty msg means the send succeeded and no toast appears; on failure the text
				// is shown on the UI thread.
				if (!TextUtils.isEmpty(msg)) {
					Toast.makeText(ref, msg, Toast.LENGTH_SHORT).show();
				}
			}
		};
		asyncTask.execute(null, null, null);

	}
}
