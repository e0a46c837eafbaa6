/*
 * Static bridge methods that Unity code calls with a Context and the name of a Unity object that
 * should receive callbacks. They open EvvizaWebViewActivity for a GET or POST page, read the
 * automatic-time setting and hand the result to SystemTimeCheckingService, set or clear the target
 * used by TimeSettingChangesReciever, and schedule or cancel alarms that NotificationAlarmReceiver
 * turns into notifications. The only state is a shared ContentResolver, filled when the activity
 * is created, and the most recent alarm PendingIntent.
 */
package com.evviza.androidplugin;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;

import com.unity3d.player.UnityPlayerActivity;

import java.util.Calendar;

@SuppressLint("NewApi")
public class EvvizaActivity extends UnityPlayerActivity{
	public static final String PARAM_CALLBACK_TARGET = "_callbackTarget";
	
	/**
	 * Set only in onCreate; until this activity has been created it stays null, and
	 * IsAutomaticTimeSetting then reads through the caller's context instead.
	 */
	private static ContentResolver contentResolver = null;
	/**
	 * Overwritten by each schedule or clear call, so it holds only the PendingIntent most recently
	 * built; the alarm methods build their own and do not read it back.
	 */
	private static PendingIntent notificationIntent = null;
	
	@Override
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		contentResolver = this.getContentResolver();
	}
	
	public static void OpenWebView(Context context, String parentCallbackTarget, String URL)
	{
		Intent intent =  new Intent(context, EvvizaWebViewActivity.class);
		intent.putExtra(EvvizaWebViewActivity.PARAM_URL,URL);
		intent.putExtra(EvvizaWebViewActivity.PARAM_IS_POST, false);
		intent.putExtra(PARAM_CALLBACK_TARGET, parentCallbackTarget);
		
		context.startActivity(intent);
	}
	
	public static void PostWebView(Context context, String parentCallbackTarget, String URL, String postData)
	{
		Intent intent =  new Intent(context, EvvizaWebViewActivity.class);
		intent.putExtra(EvvizaWebViewActivity.PARAM_IS_POST, true);
		intent.putExtra(EvvizaWebViewActivity.PARAM_URL, URL);
		intent.putExtra(EvvizaWebViewActivity.PARAM_POST_DATA,postData);
		intent.putExtra(PARAM_CALLBACK_TARGET, parentCallbackTarget);
		
		context.startActivity(intent);
	}
	
	public static void IsAutomaticTimeSetting(Context context, String parentCallbackTarget)
	{
		Intent intent =  new Intent(context, SystemTimeCheckingService.class);
		intent.putExtra(PARAM_CALLBACK_TARGET, parentCallbackTarget);
		Boolean isAutoTime = false;
		// AUTO_TIME is read as a string from the global settings table. The lookup may return null
		// when the key is absent.
		String value = Settings.Global.getString((contentResolver != null) ? contentResolver : context.getContentResolver(), Settings.Global.AUTO_TIME);
		// Only the exact value "1" counts as automatic time, so "0", any other text or a null
		// lookup all leave isAutoTime false.
		if("1".equals(value)) isAutoTime = true;
		intent.putExtra(SystemTimeCheckingService.PARAM_IS_AUTO_TIME, isAutoTime);
		
		// The result is computed here and carried in the intent, so the service only relays it to
		// Unity and never queries the settings itself.
		context.startService(intent);
	}
	
	public static void SetTimeSettingChangesCallback(Context context, String parentCallbackTarget)
	{
		// The context is unused, and the target is stored statically. Every later
		// ACTION_TIME_CHANGED broadcast is sent to this one target until
		// RemoveTimeSettingChangesCallback resets it.
		TimeSettingChangesReciever.SetCallbackTarget(parentCallbackTarget);
	}
	
	public static void RemoveTimeSettingChangesCallback(Context context){
		TimeSettingChangesReciever.RemoveCallbackTarget();
	}
	
	public static void SetPendingNotificationBySeconds(Context context, int requestCode, int seconds, String title, String text, int isRetention)
	{
		Intent intent =  new Intent(context, NotificationAlarmReceiver.class);
		intent.putExtra(NotificationAlarmReceiver.PARAM_REQUEST_CODE, requestCode);
		intent.putExtra(NotificationAlarmReceiver.PARAM_TEXT, text);
		intent.putExtra(NotificationAlarmReceiver.PARAM_TITLE, title);
		// Unity passes an int; any nonzero value selects the retention sound in
		// NotificationAlarmReceiver.
		intent.putExtra(NotificationAlarmReceiver.PARAM_IS_RETENTION, isRetention != 0);
		
		// requestCode identifies the alarm. Scheduling again with the same code reuses the same
		// PendingIntent, and FLAG_UPDATE_CURRENT replaces its title, text and sound choice with
		// the new ones.
		notificationIntent = PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		Calendar calendar = Calendar.getInstance();
		// The delay is relative to now. For example, seconds = 3600 fires one hour from the
		// current wall-clock time, and 0 fires at once.
		calendar.add(Calendar.SECOND,seconds);
		long time = calendar.getTimeInMillis();
		
		AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		// RTC_WAKEUP uses wall-clock time and wakes the device when the alarm fires.
		alarmManager.set(AlarmManager.RTC_WAKEUP, time, notificationIntent);
		Log.d("Unity","SetPendingNotificationBySeconds");
	}
	
	public static void ClearPendingNotification(Context context, int requestCode)
	{
		Intent intent = new Intent(context, NotificationAlarmReceiver.class);
		// Extras do not take part in PendingIntent matching, so an intent with only the receiver
		// class and the same requestCode used when scheduling identifies that alarm for cancel.
		notificationIntent = PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_CANCEL_CURRENT);
		
		AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		alarmManager.cancel(notificationIntent);
	}
}
