/*
 * Looks up, on a background thread, the image of every backend contact whose email equals a
 * requested address. getAllContact stores the address in requestedEmail, resets allContactsList
 * and starts the task. The task downloads the full contact list, keeps one map holding only the
 * image for each matching entry, and when done reads the first match back through the singleton.
 * all_contacts_in_db returns the list and replaces distinctValues with an empty list that stays
 * empty.
 */
package com.dalvatia.buddycatcher;

import android.os.AsyncTask;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetAllUserFromDbEmail {
	MainActivity ref;
	private static final String TAG_SUCCESS = "success";
	private static final String TAG_CONTACTS = "contacts";
	private static final String TAG_ID = "id";
	private static final String TAG_EMAIL_ID = "email";
	private static final String TAG_IMAGE = "image";
	String requestedEmail;
	JSONParserForReadingALLEmails jParser = new JSONParserForReadingALLEmails();
	ArrayList<HashMap<String, String>> allContactsList;
	ArrayList<String> distinctValues;
	// url to read all contacts
	private static String url_all_contacts = "http://backend.example/android_api/get_allcontacts.php";
	/**
	 * One shared instance, so the task's onPostExecute reads the same list that doInBackground
	 * filled.
	 */
	static final GetAllUserFromDbEmail INSTANCE = new GetAllUserFromDbEmail();

	public static GetAllUserFromDbEmail getInstance() {
		return INSTANCE;
	}

	JSONArray contacts = null;

	public void getAllContact(String emailId) {
		requestedEmail = emailId;

		allContactsList = new ArrayList<HashMap<String, String>>();
		new AddNewContact().execute();
	}

	class AddNewContact extends AsyncTask<String, String, String> {

		public AddNewContact() {
			super();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		/**
		 * Collects the images of all contacts whose email matches requestedEmail
		 * */
		@Override
		protected String doInBackground(String... args) {

			List<NameValuePair> params = new ArrayList<NameValuePair>();

			JSONObject json = jParser.makeHttpRequest(url_all_contacts, "GET",
					params);
			try {
				// A null reply throws NullPointerException, caught below; a success value other
				// than 1 leaves the list empty.
				int success = json.getInt(TAG_SUCCESS);

				if (success == 1) {
					// Getting Array of contacts
					contacts = json.getJSONArray(TAG_CONTACTS);
							
					// looping through all contacts
					for (int i = 0; i < contacts.length(); i++) {
						JSONObject c = contacts.getJSONObject(i);

						// Storing each json item in variable
						c.getString(TAG_ID);
						String image = c.getString(TAG_IMAGE);
						String eid = c.getString(TAG_EMAIL_ID);
						
						// Exact, case-sensitive match; several entries with the same email each
						// add their own map, and a null requestedEmail matches nothing.
						if (eid.equals(requestedEmail)) {
							HashMap<String, String> map = new HashMap<String, String>();
							
							map.put(TAG_IMAGE, image);
							allContactsList.add(map);
							Log.e("email are", "email are rrr2=" + map);
						}

					}

				}

			} catch (JSONException e) {

				e.printStackTrace();
			} catch (NullPointerException e) {

				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			String image=null;

			ArrayList<HashMap<String, String>> images = GetAllUserFromDbEmail
					.getInstance().all_contacts_in_db();
			// With no match the image stays null; otherwise the first match in server order is
			// taken.
			if (!images.isEmpty()) {
				image = images.get(0).get(TAG_IMAGE);
			}
		}
	}

	public ArrayList<HashMap<String, String>> all_contacts_in_db() {
		distinctValues = new ArrayList<String>();
		distinctValues.clear();

		Iterator<HashMap<String, String>> iterator = allContactsList.iterator();
		Iterator<String> iterator2 =null;
		while (iterator.hasNext()) {

			HashMap<String, String> map = iterator.next();
		 iterator2 = map.keySet()
					.iterator();
			while (iterator2.hasNext()) {
				String key = iterator2.next();

				String value = map.get(key);
			}
		}

		return allContactsList;
	}

}
