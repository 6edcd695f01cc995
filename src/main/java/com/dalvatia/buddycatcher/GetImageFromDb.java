/*
 * Asks the backend for the image name stored for an email and hands it to MainActivity. addContact
 * remembers the ImageView and starts a task that POSTs the email and reads the image field of the
 * reply into imagename. Once the task finishes, it calls ref.imageSource with that name on the UI
 * thread.
 */
package com.dalvatia.buddycatcher;

import android.os.AsyncTask;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class GetImageFromDb {

	MainActivity ref;

	String imagename;

	// JSON Node names
	private static final String TAG_SUCCESS = "success";

	JSONParserForReadingALLEmails jsonParser = new JSONParserForReadingALLEmails();

	// url that returns the image of a contact
	private static String url_add_contact = "http://backend.example/android_api/add_contact.php";
	ImageView img;

	public GetImageFromDb(MainActivity mainActivity) {
		ref = mainActivity;
	}

	public void addContact(String emailId, ImageView img) {
		this.img = img;
		new AddNewContact().execute(emailId);
	}

	class AddNewContact extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		/**
		 * Requests the image name for the given email
		 * */
		@Override
		protected String doInBackground(String... args) {

			String emailId = args[0];

			// Building Parameters
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("email", emailId));

			// getting JSON Object
			JSONObject json = jsonParser.makeHttpRequest(url_add_contact,
					"POST", params);

			try {
				// A null reply or a missing image field is caught and leaves imagename unchanged,
				// so imageSource gets null on a first call or the previous name after an earlier
				// success.
				imagename = json.getString("image");
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (NullPointerException nullExcept) {
				nullExcept.printStackTrace();
			}

			return json != null ? json.toString() : null;

		}

		@Override
		protected void onPostExecute(String result) {

			ref.imageSource(imagename);

		}
	}
}
