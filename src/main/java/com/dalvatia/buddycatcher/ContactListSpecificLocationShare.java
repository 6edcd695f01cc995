/*
 * Lets the user send one map position to saved contacts from a dialog. shareSpecificLocaion builds
 * the dialog, fills a checkbox list from DataProvider and starts a loader that swaps fresh profile
 * rows into the adapter. The Send button sends to every email collected in the static checkItems,
 * while tapping a row sends straight to that profile. Each send goes through ServerUtilities.send
 * on a background task, and the button is gated by the static Locked flag, which a billing
 * inventory check started on every dialog open sets from ownership of the "premium" item.
 */
package com.dalvatia.buddycatcher;

import android.app.Dialog;
import android.app.LoaderManager;
import android.content.ContentResolver;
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
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.model.LatLng;
import com.dalvatia.buddycatcher.util.IabHelper;
import com.dalvatia.buddycatcher.util.IabResult;
import com.dalvatia.buddycatcher.util.Inventory;
import com.dalvatia.buddycatcher.util.Purchase;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class ContactListSpecificLocationShare implements
		LoaderManager.LoaderCallbacks<Cursor> {
	private Object connectedContactId;
	Cursor c;
	Dialog contactdialog;
	ImageView img;
	/**
	 * Static: constructing a new instance replaces the activity that every instance uses for
	 * dialogs, loaders, content queries and toasts.
	 */
	static MainActivity ref;
	/**
	 * Emails of the checked rows, shared by all instances and written by the adapter's checkbox
	 * listener: one entry added per check and one removed per uncheck.
	 */
	static ArrayList<String> checkItems = new ArrayList<String>();

	public ContactListSpecificLocationShare(MainActivity ref) {
		super();
		ContactListSpecificLocationShare.ref = ref;
	}

	CustomSimpleCursorAdapter adapter;
	LatLng latlng;

	/**
	 * latlng is stored in a field, so every later send from this dialog, by button or by row tap,
	 * uses the position of the most recent call.
	 */
	public void shareSpecificLocaion(LatLng latlng) {
		
		// Cleared first so emails checked in an earlier dialog are not sent again.
		checkItems.clear();
		// The billing check runs asynchronously, so Locked may still hold its previous value when
		// the user presses Send.
		checkForLockedItems();
		this.latlng = latlng;
		contactdialog = new Dialog(ref);
		contactdialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		contactdialog.setContentView(R.layout.contact_spec_loc_share_xml);
		contactdialog.setCancelable(false);
		contactdialog.setCanceledOnTouchOutside(true);
		ListView dialog_ListView = (ListView) contactdialog
				.findViewById(R.id.listView2);

		Button send = (Button) contactdialog.findViewById(R.id.button1);
		send.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// While Locked is true, Send starts the purchase flow instead; otherwise each
				// checked email gets its own background send.
				if(Locked==false){				
				for (int i = 0; i < checkItems.size(); i++) {
					Log.e("", "" + checkItems.get(i));
					send(checkItems.get(i));
				}
				}
				else{
					payToUnlock();
				}
			}

		});
		Button cancel = (Button) contactdialog.findViewById(R.id.button2);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				contactdialog.dismiss();
			}

		});

		// Builds one unchecked entry per row of DataProvider.getCursor(), taken from column 2, so
		// checkbox state is kept by position rather than in recycled views.
		ArrayList<listdata> arr = new ArrayList<listdata>();
		Cursor cur = DataProvider.getCursor();
		cur.moveToFirst();
		while (cur.isAfterLast() == false) {
			listdata obj = new listdata(cur.getString(2), false);
			arr.add(obj);
			cur.moveToNext();
		}

		// The adapter also gets a cursor from DataProvider.getCursor() for names and avatars;
		// getView reads it and arr by the same position.
		adapter = new CustomSimpleCursorAdapter(ref,
				R.layout.share_spec_loc_list_item, DataProvider.getCursor(),
				new String[] { "name", "count", "imageUrl" }, new int[] {
						R.id.text1, R.id.text2, R.id.avatar }, 0, arr);

		dialog_ListView.setAdapter(adapter);

		// The id passed here is the _id of the tapped row, which is appended to the profile URI to
		// look up that contact's email and send to it at once.
		dialog_ListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Log.e("", "id=" + id);
				// Also records the tapped id in the shared CommonMap.PROFILE_ID.
				CommonMap.PROFILE_ID = String.valueOf(id);
				String toProfileId = CommonMap.PROFILE_ID;
				ContentResolver cr = ref.getContentResolver();
				Cursor c = cr.query(Uri.withAppendedPath(DataProvider.CONTENT_URI_PROFILE, toProfileId), null, null, null, null);
				// If no profile row matches the id, nothing is sent.
				if (c.moveToFirst()) {
					String toProfileEmail = c.getString(c.getColumnIndex("email"));
					send(toProfileEmail);
				}
				c.close();
			}
		});

		// Loader id 0: onCreateLoader queries all profiles with the newest _id first, and
		// onLoadFinished swaps the result into the adapter.
		ref.getLoaderManager().initLoader(0, null, this);
		contactdialog.show();

	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {

		CursorLoader loader = new CursorLoader(ref,
				DataProvider.CONTENT_URI_PROFILE, new String[] { "_id", "name",
						"imageUrl", "count" }, null,
				null, "_id DESC");
		return loader;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		adapter.swapCursor(data);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		adapter.swapCursor(null);
	}

	public void send(String toProfileEmail) {
		// The text is latitude and longitude joined by a comma, then a fixed suffix; for (12.5,
		// 77.25) it starts "12.5,77.25".
		send_my_lat_long(latlng.latitude + "," + latlng.longitude + ";<<<>>>|>>", toProfileEmail);
	}

	/**
	 * doInBackground returns an empty message on success, which onPostExecute ignores, or an error
	 * text, which it shows as a toast; the dialog is dismissed only after a send succeeds.
	 */
	private void send_my_lat_long(final String txt, final String email) {
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				String msg = "";
				try {

					ServerUtilities.send(txt, email);
					contactdialog.dismiss();
				} catch (IOException ex) {
					msg = "Message could not be sent";
				}
				return msg;
			}

			@Override
			protected void onPostExecute(String msg) {
				if (!TextUtils.isEmpty(msg)) {
					Toast.makeText(ref, msg, Toast.LENGTH_SHORT).show();
				}
			}
		}.execute(null, null, null);
	}

	/**
	 * Binds rows by hand: checkbox state and the hidden email come from the listdata list, and the
	 * name and avatar from the cursor given at construction, not from any cursor swapped in later.
	 */
	static class CustomSimpleCursorAdapter extends SimpleCursorAdapter {

		private ArrayList<listdata> data;
		listdata obj;
		Cursor c;
		Context context;

		public CustomSimpleCursorAdapter(Context context, int layout, Cursor c,
				String[] from, int[] to, int flags, ArrayList<listdata> arr) {
			super(context, layout, c, from, to, flags);
			this.c = c;
			this.context = context;
			data = arr;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View row = convertView;
			LayoutInflater mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			ViewHolder holder;
			if (row == null) {
				row = mInflater.inflate(R.layout.share_spec_loc_list_item, null);
				holder = new ViewHolder();
				holder.textView1 = (TextView) row.findViewById(R.id.text1);
				holder.textView2 = (TextView) row.findViewById(R.id.text2);
				holder.check = (CheckBox) row.findViewById(R.id.check);
				holder.avatar = (ImageView) row.findViewById(R.id.avatar);
				// The listener is attached once per inflated view and reads the listdata entry
				// from the checkbox tag, so it follows whichever position the recycled row is
				// bound to.
				final ViewHolder checkHolder = holder;
				holder.check
						.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
							@Override
							public void onCheckedChanged(
									CompoundButton buttonView, boolean isChecked) {
								listdata element = (listdata) checkHolder.check.getTag();
								element.set_check(buttonView.isChecked());
								if (isChecked == true) {
									checkItems.add(checkHolder.textView2.getText()
											.toString());
								} else {
									checkItems.remove(checkHolder.textView2.getText()
											.toString());
								}
							}
						});

				row.setTag(holder);
				holder.check.setTag(data.get(position));

			} else {
				holder = (ViewHolder) row.getTag();
				holder.check.setTag(data.get(position));
			}
			// The email text and the checkbox tag are set before setChecked, because setChecked
			// fires the listener when the state changes, and the listener must record this row's
			// email and entry.
			holder.textView2.setText(data.get(position).get_email());
			holder.check.setChecked(data.get(position).get_check());

			c.moveToPosition(position);
			final String imageUrl = c.getString(3);
			String name=c.getString(1);
			holder.textView1.setText(""+name);
			BitmapFactory.Options options = new BitmapFactory.Options();
			File folder = new File("/sdcard/Buddy Catcher/" + imageUrl);
			// Uses the stored image only when the name is not null, a single space, "null" or
			// empty and the file exists in the app's folder on external storage; otherwise
			// dummy.jpg is shown.
			if (imageUrl != null && !imageUrl.equals(" ") && !imageUrl.equals("null")
					&& !imageUrl.equals("") && folder.exists()) {
				Bitmap bitmap = BitmapFactory.decodeFile("/sdcard/Buddy Catcher/"
						+ imageUrl, options);
				holder.avatar.setImageBitmap(bitmap);
			} else {
				Bitmap bitmap = BitmapFactory.decodeFile("/sdcard/Buddy Catcher/"
						+ "dummy.jpg", options);
				holder.avatar.setImageBitmap(bitmap);
			}
			// The email stays in textView2 only so the checkbox listener can read it; it is never
			// shown.
			holder.textView2.setVisibility(View.INVISIBLE);
			return row;
		}

		static class ViewHolder {
			TextView textView1;
			TextView textView2;
			CheckBox check;
			ImageView avatar;
		}
	}

	/**
	 * Starts true, so Send asks for payment until an inventory query reports the "premium"
	 * purchase.
	 */
	static boolean Locked=true;
	private static final int RC_REQUEST = 10001;
	static final String SKU_GAS = "premium";
	IabHelper mHelper;

	public void checkForLockedItems() {
		
	      String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
	         
	     
	     // A new billing helper is made on each dialog open and replaces mHelper.
	     mHelper = new IabHelper(ref, base64EncodedPublicKey);

	      // Start setup. This is asynchronous and the specified listener
	      // will be called once setup completes.
	      
	      mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
	         public void onIabSetupFinished(IabResult result) {
	            if (!result.isSuccess()) {
	               Log.e("", "aaaa=" + "Problem setting up in-app billing:");
	               
	            }
	            // Query owned items unless the helper was disposed of in the meantime.
	            else if (mHelper != null) {
	               // The inventory result arrives in mGotInventoryListener.
	               mHelper.queryInventoryAsync(mGotInventoryListener);
	            }
	         }
	      });
   
	}

	IabHelper.QueryInventoryFinishedListener 
    
    mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
            public void onQueryInventoryFinished(IabResult result, Inventory inventory) {

                // Have we been disposed of in the meantime? If so, quit.
                if (mHelper == null) return;

                // Is it a failure?
                if (result.isFailure()) {
                    return;
                }
                else{
                	// Owning the premium item unlocks sending, and not owning it locks it again; a
                	// failed query leaves Locked unchanged.
                	Purchase gasPurchase = inventory.getPurchase(SKU_GAS);
      
        	    	if (gasPurchase != null) {
        	    		Locked=false;
        	    	}
        	    	else{
        	    		Locked=true;
        	    	}
                }
                
            }

			
        };
    
   
    
	/**
	 * The result goes to mPurchaseFinishedListener under request code 10001; this needs the
	 * mHelper created by checkForLockedItems.
	 */
	public void payToUnlock() {
		
   	 String payload = "";
     mHelper.launchPurchaseFlow(ref, SKU_GAS, RC_REQUEST,
                mPurchaseFinishedListener, payload);

	}


	 /**
	  * Only logs the outcome; Locked changes only when checkForLockedItems runs again and its
	  * inventory query finds the purchase.
	  */
	 IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener
     = new IabHelper.OnIabPurchaseFinishedListener() {
		@Override
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			   if (mHelper == null) return;

		       if (result.isFailure()) {
		           Log.e("", "Error purchasing: " + result);
		           
		           
		           return;
		       }
		       else {
		           Log.e("", "Purchase successful.");
		      }

		    
		}



   };
}
