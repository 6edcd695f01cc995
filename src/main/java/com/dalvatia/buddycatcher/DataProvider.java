/*
 * Serves two SQLite tables, profile and messages, through content URIs. uriMatcher maps three URI
 * patterns onto those tables. Insert and update notify the resolver, and queries register for
 * those notices, so open cursors on the same URI are told to reload. The static helpers go through
 * CommonMap.app's resolver and so come back into this provider. Rows are never deleted: delete
 * always throws.
 */
package com.dalvatia.buddycatcher;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DataProvider extends ContentProvider {

	public static final String AUTHORITY = "com.dalvatia.buddycatcher.provider";
	public static final Uri CONTENT_URI_PROFILE = Uri.parse("content://" + AUTHORITY + "/profile");
	public static final Uri CONTENT_URI_MESSAGES = Uri.parse("content://" + AUTHORITY + "/messages");

	private static final int PROFILE_ALL = 1;
	private static final int PROFILE_ONE = 2;
	private static final int MESSAGES_ALL = 3;
	/**
	 * A URI that matches none of the three patterns gets NO_MATCH, and table() turns that into an
	 * IllegalArgumentException.
	 */
	private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		uriMatcher.addURI(AUTHORITY, "profile", PROFILE_ALL);
		// "#" matches only a numeric segment, so profile/5 is PROFILE_ONE and profile/abc matches
		// nothing.
		uriMatcher.addURI(AUTHORITY, "profile/#", PROFILE_ONE);
		uriMatcher.addURI(AUTHORITY, "messages", MESSAGES_ALL);
	}

	private DbHelper dbHelper;

	@Override
	public boolean onCreate() {
		dbHelper = new DbHelper(getContext());
		return true;
	}

	// every profile, all columns, in the order of the contact dialogs' loaders
	public static Cursor getCursor() {
		// With a null projection the columns come in table order (0 _id, 1 name, 2 email, 3
		// imageUrl, 4 count, 5 imageStatus, 6 time), which is what callers' getString indexes rely
		// on. "_id DESC" puts the newest profile first.
		return CommonMap.app.getContentResolver().query(CONTENT_URI_PROFILE, null, null, null, "_id DESC");
	}

	public static void getCurrTimeAndSaveToDb(String email) {
		ContentValues values = new ContentValues(1);
		// A fixed-width year-month-day hour:minute:second text, so stamps compare in time order as
		// plain strings.
		values.put("time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		// Stamps every profile row with that email. If no row has the email, nothing changes.
		CommonMap.app.getContentResolver().update(CONTENT_URI_PROFILE, values, "email = ?", new String[] { email });
	}

	private static String table(Uri uri) {
		switch (uriMatcher.match(uri)) {
		case PROFILE_ALL:
		case PROFILE_ONE:
			return "profile";
		case MESSAGES_ALL:
			return "messages";
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		// For profile/<id> the caller's selection and args are replaced, not combined, by a match
		// on that id.
		if (uriMatcher.match(uri) == PROFILE_ONE) {
			selection = "_id = ?";
			selectionArgs = new String[] { uri.getLastPathSegment() };
		}
		Cursor cursor = dbHelper.getReadableDatabase().query(table(uri), projection, selection, selectionArgs,
				null, null, sortOrder);
		// Ties the cursor to this URI so the notifyChange calls in insert and update tell it to
		// reload.
		cursor.setNotificationUri(getContext().getContentResolver(), uri);
		return cursor;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		long id = dbHelper.getWritableDatabase().insert(table(uri), null, values);
		getContext().getContentResolver().notifyChange(uri, null);
		return ContentUris.withAppendedId(uri, id);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int count = dbHelper.getWritableDatabase().update(table(uri), values, selection, selectionArgs);
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException("Nothing deletes rows");
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	private static class DbHelper extends SQLiteOpenHelper {

		DbHelper(Context context) {
			// The file name and schema version 1. onCreate below runs only when the database does
			// not exist yet.
			super(context, "buddycatcher.db", null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// count and imageStatus are TEXT, so status values such as "1" and "2" are compared as
			// strings.
			db.execSQL("CREATE TABLE profile (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, email TEXT,"
					+ " imageUrl TEXT, count TEXT, imageStatus TEXT, time TEXT)");
			db.execSQL("CREATE TABLE messages (_id INTEGER PRIMARY KEY AUTOINCREMENT, msg TEXT, email TEXT)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}
}
