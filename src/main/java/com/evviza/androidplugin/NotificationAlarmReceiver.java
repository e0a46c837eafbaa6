/*
 * Turns an alarm broadcast scheduled by EvvizaActivity into a status-bar notification. The title,
 * text, request code and retention flag come from the intent's extras. The icon and one of two
 * sounds are looked up by resource name in the app package. Tapping the notification returns to
 * EvvizaActivity, and the request code also serves as the notification ID.
 */
package com.evviza.androidplugin;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.util.Log;

public class NotificationAlarmReceiver extends BroadcastReceiver{
	public static final String PARAM_REQUEST_CODE = "NOTIFICATION_REQUEST_CODE";
	public static final String PARAM_TITLE = "NOTIFICATION_TITLE";
	public static final String PARAM_TEXT = "NOTIFICATION_TEXT";
	public static final String PARAM_IS_RETENTION = "NOTIFICATION_IS_RETENTION";
	
	private final String PARAM_ICON_NAME = "deepo_icon";
	private final String PARAM_ICON_DEF_TYPE = "drawable";
	private final String PARAM_REFIL_SOUND_NAME = "refilllife";
	private final String PARAM_RETENTION_SOUND_NAME = "retention";
	private final String PARAM_SOUND_DEF_TYPE = "raw";
	
	@SuppressLint("NewApi")
	@Override
	public void onReceive(Context context, Intent intent) {
		// A missing request code becomes 0, which is then used for both the content PendingIntent
		// and the notification ID.
		int requestCode = intent.getIntExtra(PARAM_REQUEST_CODE, 0);
		String title = intent.getStringExtra(PARAM_TITLE);
		String text = intent.getStringExtra(PARAM_TEXT);
		Boolean isRetention = intent.getBooleanExtra(PARAM_IS_RETENTION, false);
		
		Resources resources = context.getResources();
		int icon = resources.getIdentifier(PARAM_ICON_NAME, PARAM_ICON_DEF_TYPE, context.getPackageName());
		Uri sound = Uri.parse("android.resource://"+context.getPackageName()+"/"+
				resources.getIdentifier(
					(isRetention) ? PARAM_RETENTION_SOUND_NAME : PARAM_REFIL_SOUND_NAME,
					PARAM_SOUND_DEF_TYPE,
					context.getPackageName()));
		Log.d("Unity", sound.toString());
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE); 
		
		Intent notificationIntent = new Intent(context, EvvizaActivity.class);
		// CLEAR_TOP with SINGLE_TOP brings back the running EvvizaActivity rather than stacking a
		// new copy on top of it.
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		
		// Using requestCode as the PendingIntent's request code keeps a separate tap intent for
		// each scheduled notification.
		PendingIntent contentIntent = PendingIntent.getActivity(context, requestCode, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		
		Notification notification = new Notification.Builder(context)
		.setContentTitle(title)
		.setContentText(text)
		.setSmallIcon(icon)
		.setSound(sound)
		.setVibrate(new long[]{0,300,0,300})
		.setContentIntent(contentIntent)
		.build();
		
		// With auto-cancel set, the notification is removed when the user taps it.
		notification.flags |= Notification.FLAG_AUTO_CANCEL; 
		
		// Posting with requestCode as the ID replaces any shown notification that has the same
		// code instead of adding another one.
		notificationManager.notify(requestCode, notification);
		
		Log.d("Unity","NotificationAlarmReceiver");
	}
}
