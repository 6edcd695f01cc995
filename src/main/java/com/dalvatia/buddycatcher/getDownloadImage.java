/*
 * Fetches a contact's profile image name and status from the server and stores them locally.
 * downloadImage packs the email and the locally stored status into one "email;status" argument for
 * an AsyncTask. The task posts only the email, then returns the email, the stored status and the
 * reply joined as "email,status;reply". onPostExecute unpacks that string, checks the reply, and
 * hands valid results to updateProfile, which starts the image download and writes the profile
 * row. Every task started from the same instance shares one progress dialog.
 */
package com.dalvatia.buddycatcher;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.os.AsyncTask;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class getDownloadImage
{
	// Server Url
	public static final String FILE_UPLOAD_URL = "http://api.example/android_api/getimage.php"; 
	
	/**
	 * Static count of replies that reached updateProfile; it is incremented after each one and
	 * never reset here.
	 */
	static int  size2;
	String email;
	int size;
	MainActivity ref;
	ProgressDialog progressDialog;
	SimpleDateFormat dateFormat;
    static String currTime;
    Date date;
	public getDownloadImage(MainActivity ref)
	{
		this.ref = ref;		
		
	}
	
	/**
	 * The size argument is only stored; the email must not contain ';' because doInBackground
	 * splits the argument on it.
	 */
	public void downloadImage(String email, int size, String status)
	{
		this.size = size;
		new downloadImageFromServer().execute(email + ";"+status);
	}
	 
	public void updateProfile(String email, String imageName, String status, String statusInMyDb)
	{		
		if(progressDialog != null)
		{
			progressDialog.dismiss();
		}
		
		boolean refresh=false;
		
		// A refresh is requested only when a stored status exists and the server's number is
		// higher; for example, server 4 over stored 3 gives true, and equal values give false.
		if(statusInMyDb != null && !statusInMyDb.equals("null") && Integer.parseInt(status) >  Integer.parseInt(statusInMyDb))
			refresh = true;
		else
			refresh = false;
		
		new DownloadImage(ref).downloadAllImage(imageName, refresh);
		
		ContentResolver cr = ref.getContentResolver();
		ContentValues values = new ContentValues(2);        		 		 
		values.put("imageUrl", imageName);	
		values.put("imageStatus", status);	
		// Updates every profile row whose email column matches, setting the new image name and
		// status.
		cr.update(DataProvider.CONTENT_URI_PROFILE, values, "email = ?", new String [] { email });		
		
	}

	private class downloadImageFromServer extends AsyncTask<String, Integer, String> { 

		@Override
		protected void onPreExecute() {

			// A dialog that is already showing is reused, so overlapping tasks share one dialog
			// and the first task to finish dismisses it.
			if(progressDialog == null || !progressDialog.isShowing())
			{
				progressDialog = new ProgressDialog(ref);
				progressDialog.setMessage(ref.getResources().getString(R.string.downloading_image));
				progressDialog.setCancelable(false);
				progressDialog.show();
			}


			super.onPreExecute();
		}
		@Override
		protected void onProgressUpdate(Integer... progress) { 

		}

		@Override
		protected String doInBackground(String... args) {

			String[] spliter = args[0].split(";");
			String email = spliter[0];
			String status = spliter[1];
			return downloadFile(email, status);
		}

		@SuppressWarnings("deprecation") 
		private String downloadFile(String email, String status) { 
			String responseString = null; 

			HttpClient httpclient = new DefaultHttpClient(); 
			HttpPost httppost = new HttpPost(FILE_UPLOAD_URL); 
			
			try { 
				AndroidMultiPartEntity entity = new AndroidMultiPartEntity( 
						new AndroidMultiPartEntity.ProgressListener() { 

							@Override
							public void transferred(long num) { 
							} 
						}); 


				// Parameters passed to the server 
				entity.addPart("email", new StringBody(""+email));


				httppost.setEntity(entity); 

				// Making server call 
				HttpResponse response = httpclient.execute(httppost);
					 
				HttpEntity r_entity = response.getEntity(); 

				int statusCode = response.getStatusLine().getStatusCode(); 
				if (statusCode == HttpStatus.SC_OK) { 
					// Server response 
					responseString = EntityUtils.toString(r_entity); 
				} else { 
					responseString = "Error occurred! Http Status Code: " 
							+ statusCode; 
				} 

			}  
			catch (ClientProtocolException e) { 
				responseString = e.toString(); 
			} catch (IOException e) { 
				responseString = e.toString(); 
			} 
			httpclient.getConnectionManager().shutdown();
			
			// The stored status travels with the result so onPostExecute can compare it; the email
			// must not contain ',' or the later split shifts the fields.
			return email+","+status+";"+responseString; 

		} 

		@Override 
		protected void onPostExecute(String result)
		{
			String[] spliter = result.split(";"); 
			if (spliter.length < 2)
			{
				dismissProgress();
				return;
			}
			
			String email = spliter[0];
			String image = spliter[1]; 
			
			String[] spliterStatus = email.split(",");
			if (spliterStatus.length < 2)
			{
				dismissProgress();
				return;
			}
			
			String emailF = spliterStatus[0];
			String statusInMyDb = spliterStatus[1];
			
			// Quotes are stripped before splitting, so a reply of "pic.jpg>4" yields image pic.jpg
			// and status 4; error text without '>' stops here.
			String[] imageAndStatus = image.replace("\"","").split(">"); 
			if (imageAndStatus.length < 2)
			{
				dismissProgress();
				return;
			}
			String finalImage = imageAndStatus[0]; 
			String status = imageAndStatus[1];
			// A non-numeric status is dropped here, so updateProfile's parseInt of it cannot fail.
			try {
				Integer.parseInt(status);
			} catch (NumberFormatException e) {
				dismissProgress();
				return;
			}
			
			updateProfile(emailF, finalImage, status,statusInMyDb);
			size2++;

			super.onPostExecute(finalImage); 
		} 

		private void dismissProgress()
		{
			if(progressDialog != null)
			{
				progressDialog.dismiss();
			}
		}
	} 
}
