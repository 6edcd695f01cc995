/*
 * Downloads every backend contact with its id, email and image on a background thread and holds
 * them in a shared singleton. getAllContact resets imgList and starts the task, which appends one
 * map per contact as it parses the reply. all_contacts_in_db returns imgList and rebuilds
 * distinctValues from every value in it, and all_contacts_in_db2 returns that list. The calls must
 * come in that order, or the lists are still null.
 */
package com.dalvatia.buddycatcher;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetImageOfAllUserFromDb {
	MainActivity ref;
	private static final String TAG_SUCCESS = "success";
	private static final String TAG_CONTACTS = "contacts";
	private static final String TAG_ID = "id";
	private static final String TAG_IMAGE_ID = "image";
	private static final String TAG_EMAIL_ID = "email";
	JSONParserForReadingALLEmails jParser = new JSONParserForReadingALLEmails();
	ArrayList<HashMap<String, String>> imgList;
	ArrayList<String> distinctValues;
	// url to read all contacts
	private static String url_all_contacts = "http://backend.example/android_api/get_allcontacts.php";
	/**
	 * One shared instance, so all callers read the same imgList.
	 */
	static final GetImageOfAllUserFromDb INSTANCE = new GetImageOfAllUserFromDb();

	public static GetImageOfAllUserFromDb getInstance() {
		return INSTANCE;
	}

	JSONArray contacts = null;

	public void getAllContact() {
		// Replaced on each call, so a list fetched earlier keeps its old contents.
		imgList = new ArrayList<HashMap<String, String>>();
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
		 * Reads id, email and image of all contacts into imgList
		 * */
		@Override
		protected String doInBackground(String... args) {

			List<NameValuePair> params = new ArrayList<NameValuePair>();

			// getting JSON string from URL
			JSONObject json = jParser.makeHttpRequest(url_all_contacts, "GET",
					params);
			try {
				// A null reply throws NullPointerException, caught below; a success value other
				// than 1 leaves imgList empty.
				int success = json.getInt(TAG_SUCCESS);

				if (success == 1) {
					// Getting Array of contacts
					contacts = json.getJSONArray(TAG_CONTACTS);
							
					// looping through all contacts
					for (int i = 0; i < contacts.length(); i++) {
						JSONObject c = contacts.getJSONObject(i);

						// Storing each json item in variable
						String id = c.getString(TAG_ID);
						String eid = c.getString(TAG_EMAIL_ID);
						// If any of the three fields is missing, JSONException stops the loop and
						// keeps the contacts already added.
						String image = c.getString(TAG_IMAGE_ID);
						// creating new HashMap
						HashMap<String, String> map = new HashMap<String, String>();

						// adding each child node to HashMap key => value
						map.put(TAG_ID, id);
						map.put(TAG_EMAIL_ID, eid);
						map.put(TAG_IMAGE_ID, image);

						// adding HashList to ArrayList
						imgList.add(map);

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

			
		}
	}

	public ArrayList<HashMap<String, String>> all_contacts_in_db() {
		distinctValues = new ArrayList<String>();
		distinctValues.clear();

		// collect the distinct values of all entries into distinctValues
		Iterator<HashMap<String, String>> iterator = imgList.iterator();
		while (iterator.hasNext()) {

			HashMap<String, String> map = iterator.next();
			Iterator<String> iterator2 = map.keySet()
					.iterator();
			while (iterator2.hasNext()) {
				String key = iterator2.next();

				String value = map.get(key);

				// Values from all three keys share one list, so an image name equal to some id or
				// email is stored only once. Example: {id 1, email a, image a} and {id 2, email b,
				// image x} give 1, a, 2, b and x, ordered by each map's key order.
				if (!distinctValues.contains(value)) {
					distinctValues.add(value);
				}
			}

		}

		return imgList;
	}

	public ArrayList<String> all_contacts_in_db2() {

		return distinctValues;

	}
}
