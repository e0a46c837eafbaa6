/*
 * Holds one application-wide Context in a static field that callers store with SetContext and read
 * with GetContext; onInit ignores the text-to-speech status.
 */
package com.evviza.androidplugin;

import android.app.Application;
import android.content.Context;
import android.speech.tts.TextToSpeech;

public class ContextManager extends Application implements TextToSpeech.OnInitListener{
	private static Context context;
	
	@Override
	public void onInit(int status) {
		
	}
	
	public static Context GetContext(){
		return context;
	}
	
	public static void SetContext(Context context){
		ContextManager.context = context;
	}
}
