/*
 * Fetches every contact record (id and email) from the backend on a background thread and keeps
 * them in a shared singleton. getAllContact resets allContactsList and starts the task, which
 * fills that list as it parses the JSON reply. all_contacts_in_db returns the list and also
 * rebuilds distinctValues from it, which all_contacts_in_db2 then returns. So getAllContact must
 * run before all_contacts_in_db, and all_contacts_in_db before all_contacts_in_db2, or the lists
 * are still null.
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

public class GetAllUserFromDb {
	MainActivity ref;
	private static final String TAG_SUCCESS = "success";
	private static final String TAG_CONTACTS = "contacts";
	private static final String TAG_ID = "id";
	private static final String TAG_EMAIL_ID = "email";
	JSONParserForReadingALLEmails jParser = new JSONParserForReadingALLEmails();
	ArrayList<HashMap<String, String>> allContactsList;
	ArrayList<String> distinctValues;
	// url to read all contacts
	private static String url_all_contacts = "http://backend.example/android_api/get_allcontacts.php";
	/**
	 * One shared instance, so every caller reads the same lists.
	 */
	static final GetAllUserFromDb INSTANCE = new GetAllUserFromDb();

	public static GetAllUserFromDb getInstance() {
		return INSTANCE;
	}

	JSONArray contacts = null;

	public void getAllContact() {
		// A fresh list on each call, so a caller holding the earlier list does not see the new
		// results.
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
		 * Reads all contacts from the server into allContactsList
		 * */
		@Override
		protected String doInBackground(String... args) {

			List<NameValuePair> params = new ArrayList<NameValuePair>();

			// getting JSON string from URL
			JSONObject json = jParser.makeHttpRequest(url_all_contacts, "GET",
					params);
			try {
				// A null reply makes this throw NullPointerException, which is caught below and
				// leaves the list empty; a success value other than 1 also leaves it empty.
				int success = json.getInt(TAG_SUCCESS);

				if (success == 1) {
					// Getting Array of contacts
					contacts = json.getJSONArray(TAG_CONTACTS);

					// looping through all contacts
					for (int i = 0; i < contacts.length(); i++) {
						JSONObject c = contacts.getJSONObject(i);

						// Storing each json item in variable
						String id = c.getString(TAG_ID);
						// A missing id or email throws JSONException, which ends the loop; entries
						// already added stay in the list.
						String eid = c.getString(TAG_EMAIL_ID);

						// creating new HashMap
						HashMap<String, String> map = new HashMap<String, String>();

						// adding each child node to HashMap key => value
						map.put(TAG_ID, id);
						map.put(TAG_EMAIL_ID, eid);

						// adding HashList to ArrayList
						allContactsList.add(map);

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
		Iterator<HashMap<String, String>> iterator = allContactsList.iterator();
		while (iterator.hasNext()) {

			HashMap<String, String> map = iterator.next();
			Iterator<String> iterator2 = map.keySet().iterator();
			while (iterator2.hasNext()) {
				String key = iterator2.next();

				String value = map.get(key);

				// Linear search, so the cost grows with the square of the number of values.
				// Example: {id 1, email a} and {id 2, email a} give the three values 1, a and 2,
				// ordered by each map's key order.
				if (!distinctValues.contains(value)) {
					distinctValues.add(value);
				}
			}

		}

		return allContactsList;
	}

	public ArrayList<String> all_contacts_in_db2() {

		return distinctValues;

	}
}
