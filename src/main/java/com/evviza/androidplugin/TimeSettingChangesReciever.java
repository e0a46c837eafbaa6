/*
 * Forwards manual clock changes to Unity. A static target set by EvvizaActivity receives
 * TimeSettingManuallyChanged whenever an ACTION_TIME_CHANGED broadcast arrives and a target is
 * set.
 */
package com.evviza.androidplugin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

public class TimeSettingChangesReciever extends BroadcastReceiver {
	public static final String PARAM_CALLBACK_FUNCTION = "TimeSettingManuallyChanged";
	/**
	 * The empty string stands for no target registered, and onReceive then sends nothing.
	 */
	private static String callbackTarget = "";

	public static void SetCallbackTarget(String callbackTarget){
		TimeSettingChangesReciever.callbackTarget = callbackTarget;
	}
	
	public static void RemoveCallbackTarget(){
		callbackTarget = "";
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		// Any other broadcast action delivered to this receiver is ignored.
		Boolean isTimeChanged = intent.getAction().equals(Intent.ACTION_TIME_CHANGED);
		if(isTimeChanged && !callbackTarget.equals(""))
		{
			Log.d("Unity", "Time have been manually changed");
			UnityPlayer.UnitySendMessage(callbackTarget, PARAM_CALLBACK_FUNCTION, isTimeChanged.toString());
		}
	}	
}
