/*
 * Runs on IntentService's worker thread and relays the automatic-time flag computed in
 * EvvizaActivity.IsAutomaticTimeSetting to Unity. It calls AutomaticTimeSettingIsEnabled or
 * AutomaticTimeSettingIsDisabled on the callback target, passing the flag as text.
 */
package com.evviza.androidplugin;

import android.annotation.SuppressLint;
import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

public class SystemTimeCheckingService extends IntentService{
	public static final String PARAM_DISABLE_CALLBACK = "AutomaticTimeSettingIsDisabled";
	public static final String PARAM_ENABLE_CALLBACK = "AutomaticTimeSettingIsEnabled";
	public static final String PARAM_IS_AUTO_TIME = "IS_AUTO_TIME";

	public SystemTimeCheckingService() {
        super("SystemTimeCheckingService");
    }
	
    @SuppressLint({ "InlinedApi", "NewApi" })
	@Override
    protected void onHandleIntent(Intent workIntent) {
		String callbackTarget = workIntent.getStringExtra(EvvizaActivity.PARAM_CALLBACK_TARGET);
		// If the extra is missing, the flag defaults to true and the enabled callback is sent.
		Boolean isAutoTime = workIntent.getBooleanExtra(PARAM_IS_AUTO_TIME, true);
	    if(isAutoTime)
    	{
    		Log.d("Unity", "Time is automatically set - sending message to : " + callbackTarget);
    		// The message argument is "true" here and "false" in the other branch, so the method
    		// name already carries the result.
    		UnityPlayer.UnitySendMessage(callbackTarget, PARAM_ENABLE_CALLBACK, isAutoTime.toString());
    	}
    	else
    	{
    		Log.d("Unity", "Time is not automatically set - sending message to : " + callbackTarget);
    		UnityPlayer.UnitySendMessage(callbackTarget, PARAM_DISABLE_CALLBACK, isAutoTime.toString());
    	}
    }
}
