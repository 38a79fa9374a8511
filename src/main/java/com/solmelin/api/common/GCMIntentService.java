/*
 * Receives GCM callbacks for the game SDK. Registration ids are forwarded to the shared Ilovegame
 * instance, and each incoming push is screened and turned into a ticker entry, a kill request, a
 * full-screen popup activity or a status-bar notification. onMessage handles each push: it calls
 * IsDuplicate, which keeps the last push id in the IloveGameSDK preferences, and then
 * generateNotification, which either starts showMsg or calls one of the two notification builders.
 * The iloveapi field is static and shared across service instances, and every construction
 * refreshes it from IloveApi.
 */
package com.solmelin.api.common;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.solmelin.api.Ilovegame;
import com.solmelin.api.Settings;
import com.google.android.gcm.GCMBaseIntentService;
import com.google.android.gcm.GCMRegistrar;
import com.nortetix.ilovegametw.MiniEmpire;
import com.nortetix.ilovegametw.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public class GCMIntentService extends GCMBaseIntentService {

	 private static final String TAG = "GCMIntentService";
	 /**
	  * Same preference file name that ReferrerCatcher writes its install referrer into.
	  */
	 private final String SHAREDNAME = "IloveGameSDK";

	 private final String KEY_PREVPUSHID = "PrevPushId";

	 /**
	  * Passes the sender id from Settings to the base class, which registers with GCM under that
	  * sender.
	  */
	 public GCMIntentService() {
	  super(Settings.get_sender_id());
	 }

	 public static Ilovegame iloveapi = null;
	 static NotificationManager notificationManager;
	 static Notification myNotification;

	 {
	  // Runs on every construction. The no-argument getInstance passes an empty token, so this
	  // yields an instance only if the app already created one in this process. Otherwise it
	  // stores null, and the callbacks below skip their SDK calls.
	  iloveapi = IloveApi.getInstance();
	 }

	 @Override
	 protected void onRegistered(Context context, String registrationId) {
	  if (iloveapi != null) {
	   iloveapi.GCMRegister(registrationId);
	  }
	  // Marks the registration as known to the server even when iloveapi is null and nothing was
	  // forwarded.
	  GCMRegistrar.setRegisteredOnServer(context, true);
	 }

	 @Override
	 protected void onUnregistered(Context context, String registrationId) {
	  if (iloveapi != null) {
	   iloveapi.GCMUnRegister(registrationId);
	  }
	  Toast.makeText(getApplicationContext(), "unregister success",
	    Toast.LENGTH_SHORT).show();
	 }

	 @Override
	 protected void onDeletedMessages(Context context, int total) {
	  Toast.makeText(getApplicationContext(),
	    "Received deleted messages notification", Toast.LENGTH_SHORT)
	    .show();
	 }

	 @Override
	 public void onError(Context context, String errorId) {
	  Toast.makeText(getApplicationContext(), errorId, Toast.LENGTH_SHORT)
	    .show();
	 }

	 @Override
	 protected boolean onRecoverableError(Context context, String errorId) {
	  return super.onRecoverableError(context, errorId);
	 }

	 @Override
	 protected void onMessage(Context context, Intent intent) {
	  if (intent != null) {
	   Log.d(TAG, "onMessage : " + intent.getExtras().toString());
	   String message = intent.getStringExtra("message");
	   String image = intent.getStringExtra("image");
	   String msgtype = intent.getStringExtra("msgtype");
	   String titlecolor = intent.getStringExtra("titlecolor");

	   // Only pushes carrying an id are checked, so a push without one is always treated as new.
	   if (intent.hasExtra( "id") && IsDuplicate(context, intent.getStringExtra( "id"))) {
	    Log.d(TAG, "IsDuplicate : true");
	   } else {
	    Log.d(TAG, "IsDuplicate : false");
	    // Ticker and kill pushes return here, before the colour default and the null check, so a
	    // ticker push is forwarded even when its message extra is null.
	    if ((!TextUtils.isEmpty(msgtype)) && msgtype.equals("ticker"))
	    {
	     if (iloveapi != null) {
		      Log.d(TAG, "message received: " + message);
		      iloveapi.addTickerMessage(message);
	     }
	     return;
	    }
	    else if ((!TextUtils.isEmpty(msgtype)) && msgtype.equals( "kill"))
	    {
	        if(iloveapi != null){
	            iloveapi.kill();
	        }
	        return;
	    }
	      
	    // Fallback title colour; only the custom-layout notification path draws it.
	    if (TextUtils.isEmpty(titlecolor)) {
	     titlecolor = "#FFFF24";
	    }
	    // A push with no message text produces no notification; this branch only logs the null.
	    if (message == null) {
	     Log.d(TAG, "message received: " + message);
	    } else {
	     generateNotification(context, message, msgtype, image, titlecolor);
	    }
	   }
	  }
	 }

	 /**
	  * Only the most recent id is kept. With 41 stored, a second 41 is a duplicate, while 42 is
	  * stored and passes, and a later 41 would then pass again. getInt returns -1 when nothing is
	  * stored yet. A non-integer id makes parseInt throw; the exception is swallowed and the push
	  * counts as new without changing the stored id.
	  */
	 private boolean IsDuplicate(Context context, String strPushId) {
	  boolean bDup = false;
	  try {
	   SharedPreferences settings = context.getSharedPreferences(
	     SHAREDNAME, Context.MODE_PRIVATE);
	   int nPushId = Integer.parseInt(strPushId);
	   int nPrevPushId = settings.getInt(KEY_PREVPUSHID, -1);
	   Log.d(TAG, "PREVPUSHID : " + nPrevPushId + ", PUSHID: " + nPushId);
	   if (nPrevPushId == nPushId) {
	    bDup = true;
	   } else {
	    SharedPreferences.Editor editor = settings.edit();
	    editor.putInt(KEY_PREVPUSHID, nPushId);
	    editor.commit();
	   }
	  } catch (Exception ex) {
	  }
	  return bDup;
	 }
	 
	/**
	 * Builds the notification on the custom push layout so the title can be drawn in titlecolor,
	 * which Color.parseColor must accept (e.g. #FFFF24) or it throws. The layout's date field
	 * shows the local time of posting as HH:mm.
	 */
	private static void notificationWithColorFont(Context context, String title, String titlecolor, String messageText,
			int iconId, Class<?> cls) {

		Bitmap icon = BitmapFactory.decodeResource(context.getResources(), iconId);
		
		RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.push);
		
		Intent intent = new Intent(context, cls);
		// With CLEAR_TOP and SINGLE_TOP, a tap reuses an existing instance of cls at the top of
		// its task instead of stacking a new one.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		PendingIntent pIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		
		android.support.v4.app.NotificationCompat.Builder builder = new NotificationCompat.Builder(context).setAutoCancel(true)
				.setSmallIcon(iconId)
				.setLargeIcon(icon)
				.setTicker(title)
				.setContentTitle(title)
				.setContentText(messageText)
				.setContentIntent(pIntent)
				.setContent(contentView);
		
		  contentView.setTextViewText(R.id.push_text, title);
		  contentView.setTextColor(R.id.push_text, Color.parseColor(titlecolor));
		  contentView.setTextViewText(R.id.push_message, messageText);

		  long when = System.currentTimeMillis();
		  Date date = new Date(when);
		  String dateStr = new SimpleDateFormat("HH:mm").format(date);

		  contentView.setTextViewText(R.id.push_date,  dateStr);
		  builder.setDefaults(Notification.DEFAULT_VIBRATE);

		builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION ));

		// Both builders post under id 100, so each new push replaces the previous notification
		// instead of adding another.
		final int NOTIFICATION_ID = 100;
		NotificationManager notificationmanager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationmanager.notify(NOTIFICATION_ID, builder.build());
	}
	
	/**
	 * Builds an expandable notification whose expanded view shows the full message under the
	 * title, with a fixed summary line. titlecolor has no effect on this path.
	 */
	private static void notificationWithBigText(Context context, String title, String messageText,
			int iconId, Class<?> cls) {
		Bitmap icon = BitmapFactory.decodeResource(context.getResources(), iconId);
		
		Intent intent = new Intent(context, cls);
		PendingIntent pIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		
		android.support.v4.app.NotificationCompat.Builder builder = new NotificationCompat.Builder(
				 context)
			.setSmallIcon(iconId)
			.setLargeIcon(icon)
			.setTicker(title)
			.setContentTitle(title)
			.setContentText(messageText)
			.setAutoCancel(true);
		
		NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
		bigTextStyle.setSummaryText("Let's go to play!");
		bigTextStyle.setBigContentTitle(title);
		bigTextStyle.bigText(messageText);
		
		builder.setStyle(bigTextStyle);
		builder.setContentIntent(pIntent);
		
		builder.setDefaults(Notification.DEFAULT_VIBRATE);

		builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION ));

		final int NOTIFICATION_ID = 100;
		NotificationManager notificationmanager = (NotificationManager) context
		     .getSystemService(Context.NOTIFICATION_SERVICE);
		notificationmanager.notify(NOTIFICATION_ID, builder.build());

	}
	 
	/**
	 * Popup pushes skip the status bar: the wake lock is taken and showMsg is started directly
	 * with title, text, image, type and icon in its extras, and showMsg releases the lock. Other
	 * types use the colour-title layout up to API level 20 (KITKAT_WATCH) and the big-text style
	 * above it.
	 */
	@SuppressLint("NewApi")
	private static void generateNotification(Context context, String msgbody, String msgtype, String image, String titlecolor)  {
		
		int icon = R.drawable.icon;
		String title = context.getString(com.milevo.aflat.R.string.app_name);
		Intent notificationIntent;
		
		if("popup".equals(msgtype)){
		    /* 화면 깨운다. */
		    PushWakeLock.acquireCpuWakeLock(context);
		    
		    //전체 화면용
		    notificationIntent = new Intent(context, showMsg.class);
		    Bundle b=new Bundle();
		    b.putString("title", title);
		    b.putString("msg", msgbody);
		    b.putString("image", image);
		    b.putString("msgtype", msgtype);
		    b.putInt("icon", icon);
		    
		    notificationIntent.putExtras(b);
		    // NEW_TASK is required because startActivity is called from a service context, not
		    // from an activity.
		    notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		    context.startActivity(notificationIntent);
		}
		else{
			if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT_WATCH) {
				notificationWithColorFont(context, title, titlecolor, msgbody, icon, MiniEmpire.class);
			} else {
				notificationWithBigText(context, title, msgbody, icon, MiniEmpire.class);
			}
		}
	}
}
