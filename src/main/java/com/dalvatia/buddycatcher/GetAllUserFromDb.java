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
	MainActivity ref2;
	private static final String TAG_SUCCESS = "success";
	private static final String TAG_PRODUCTS = "contacts";
	private static final String TAG_ID = "id";
	private static final String TAG_EMAIL_ID = "email";
	JSONParserForReadingALLEmails jParser = new JSONParserForReadingALLEmails();
	ArrayList<HashMap<String, String>> allContactsList;
	ArrayList<String> test;
	// url to read all contacts
	private static String url_all_products = "http://backend.example/android_api/get_allcontacts.php";
	static final GetAllUserFromDb INSTANCE = new GetAllUserFromDb();

	public static GetAllUserFromDb getInstance() {
		return INSTANCE;
	}

	JSONArray products = null;

	public void getAllContact() {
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
			JSONObject json = jParser.makeHttpRequest(url_all_products, "GET",
					params);
			try {
				int success = json.getInt(TAG_SUCCESS);

				if (success == 1) {
					// Getting Array of contacts
					products = json.getJSONArray(TAG_PRODUCTS);

					// looping through all contacts
					for (int i = 0; i < products.length(); i++) {
						JSONObject c = products.getJSONObject(i);

						// Storing each json item in variable
						String id = c.getString(TAG_ID);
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
		protected void onPostExecute(String file_url) {
		}
	}

	public ArrayList<HashMap<String, String>> all_contacts_in_db() {
		test = new ArrayList<String>();
		test.clear();

		// collect the distinct values of all entries into test
		Iterator<HashMap<String, String>> iterator = allContactsList.iterator();
		while (iterator.hasNext()) {

			HashMap<String, String> map = iterator.next();
			Iterator<String> iterator2 = map.keySet().iterator();
			while (iterator2.hasNext()) {
				String key = iterator2.next();

				String sssss = map.get(key);

				if (!test.contains(sssss)) {
					test.add(sssss);
				}
			}

		}

		return allContactsList;
	}

	public ArrayList<String> all_contacts_in_db2() {

		return test;

	}
}
