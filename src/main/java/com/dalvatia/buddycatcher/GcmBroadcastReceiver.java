/*
 * Handles incoming Google Cloud Messaging broadcasts by parsing the sender and text, storing chat
 * messages through DataProvider, and posting a system notification. onReceive holds a partial wake
 * lock while it classifies the message and then calls sendNotification, which picks the tap action
 * and sound and then calls delay. delay, one second later, passes the message on to the running
 * MainActivity. msg, email and userName are static fields that onReceive writes and the later
 * methods read, so each new broadcast overwrites them.
 */
package com.dalvatia.buddycatcher;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.google.android.gms.gcm.GoogleCloudMessaging;

public class GcmBroadcastReceiver extends BroadcastReceiver {
	private static final String TAG = "GcmBroadcastReceiver";
	static String msg;
	static String email;
	static String userName;
	SharedPreferences preferences;
	SharedPreferences.Editor editor;
	private Context ctx;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		ctx = context;
		
		// The partial wake lock keeps the CPU running while the message is handled; the finally
		// block releases it even if parsing throws.
		PowerManager powerManager = (PowerManager)
				context.getSystemService(Context.POWER_SERVICE);
		PowerManager.WakeLock mWakeLock = powerManager.newWakeLock(
				PowerManager.PARTIAL_WAKE_LOCK, "GcmBroadcastReceiver");
		mWakeLock.acquire();
		try {
			GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(context);
			String messageType = gcm.getMessageType(intent);
			
			// Send-error and deleted-message broadcasts notify with launchApp false, so they get
			// neither a tap action nor a sound.
			if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
				sendNotification("Send error",false);
			} else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
				sendNotification("Deleted messages on server",false);

			} else {
				 msg = intent.getStringExtra("msg");
				 email = intent.getStringExtra("email");
				 userName = email.substring(0,email.indexOf('@'));
				 // The chat test comes first, so a message containing both "-chat" and
				 // "-getlocation<>" is handled as chat.
				 if(msg.contains("-chat")){
					 // saving to database
					 String mainMsg = msg.substring(0, msg.lastIndexOf("-chat"));
					 ContentValues mNewValues = new ContentValues(2);
					 mNewValues.put("msg", mainMsg);
					 mNewValues.put("email", email);
		                context.getContentResolver().insert(DataProvider.
		                		CONTENT_URI_MESSAGES, mNewValues);
		                DataProvider.getCurrTimeAndSaveToDb(email);
		                
		                if(CommonMap.isNotify()){
		                	sendNotification("New Msg from "+ userName, true);
		                }
					 
				 }else if(msg.contains("-getlocation<>")){
					 // Location requests notify whether or not CommonMap.isNotify() is set, unlike
					 // chat and shared locations.
					 sendNotification(userName + " want to get your location", true);
				 }else{
					 if(CommonMap.isNotify()){
						 	sendNotification(userName + " has shared location", true);
					 }
				 }	 
			}
			// Signals success to the broadcast sender once any of the branches finishes without
			// throwing.
			setResultCode(Activity.RESULT_OK);
		} finally {
			// Release the power lock, so phone can get back to sleep.
			mWakeLock.release();
			
		}
	}

	

/**
 * Reads the static msg and email, so it must run after onReceive has set them.
 */
private void sendNotification(String text,boolean launchApp) {
	 NotificationManager mNotificationManager = (NotificationManager)ctx.getSystemService(Context.NOTIFICATION_SERVICE);
    
	 // creating a notification builder object with auto cancel, icon, title and text
	 Notification.Builder mBuilder = new Notification.Builder(ctx).setAutoCancel(true)
				.setSmallIcon(R.drawable.budycatcher).setContentTitle(ctx.getString(R.string.app_name))
				.setContentText(text);
	 SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(ctx);
	// Both branches open MainActivity on tap; FLAG_UPDATE_CURRENT with request code 0 reuses one
	// PendingIntent and refreshes its extras.
	if(launchApp && msg.contains("chat")){
		Intent intent = new Intent(ctx, MainActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				|Intent.FLAG_ACTIVITY_SINGLE_TOP);
		PendingIntent pIntent = PendingIntent.getActivity(ctx,0,intent,PendingIntent.FLAG_UPDATE_CURRENT);
		 mBuilder.setContentIntent(pIntent);
	 //if ringtone available then set it
	 if(!TextUtils.isEmpty(CommonMap.getRingtone())){
			mBuilder.setSound(Uri.parse(CommonMap.getRingtone()));
		}	 
	}else if(launchApp && !msg.contains("chat")){
		// this intent will choose the activity to be run when notification will be clicked
		Intent intent = new Intent(ctx, MainActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				|Intent.FLAG_ACTIVITY_SINGLE_TOP);
		PendingIntent pIntent = PendingIntent.getActivity(ctx,0,intent,PendingIntent.FLAG_UPDATE_CURRENT);
		 mBuilder.setContentIntent(pIntent);
			 // Non-chat sound rule: with "ringtune" on (default true) the ringtone plays whenever
			 // one is set; with it off, it plays only when the sender differs from the stored
			 // "userThatHasAccepted" email.
			 boolean ringtune = preferences.getBoolean("ringtune", true);
			 final String permittedUser=preferences.getString("userThatHasAccepted", "Not available");
			 
			if(ringtune){
				if(!TextUtils.isEmpty(CommonMap.getRingtone())){
					mBuilder.setSound(Uri.parse(CommonMap.getRingtone()));
		        }  
			}else if(!permittedUser.equals(email)){
				if(!TextUtils.isEmpty(CommonMap.getRingtone())){
					mBuilder.setSound(Uri.parse(CommonMap.getRingtone()));
		        } 
			}
	}
	 // Fixed id 1 means every new notification replaces the previous one rather than stacking.
	 mNotificationManager.notify(1, mBuilder.getNotification());
	 delay(GcmBroadcastReceiver.msg, GcmBroadcastReceiver.userName, GcmBroadcastReceiver.email);
	 if(msg != null) msg.contains(",file");
	}

public void delay(String longlat,String userName,String email) {
	final String longlat1 = longlat;
	final String userName1 = userName;
	final String email1 = email;
	// The Handler binds to the calling thread's looper, here the receiver's main thread, and the
	// Runnable runs about 1000 ms later.
	Handler handler = new Handler();
	handler.postDelayed(new Runnable() {
		@Override
		public void run() {
			// Forwards to MainActivity only when the "ProjectRunning" preference is true;
			// otherwise the message is dropped.
			boolean isRunning=PreferenceManager.getDefaultSharedPreferences(ctx).
	 			   getBoolean("ProjectRunning", false);
			if(isRunning){
				MainActivity.getObj().smsNotifier(longlat1,userName1,email1,ctx,MainActivity.getObj());
			}
		};
	}, 1000);
}
}
