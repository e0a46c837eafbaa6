/*
 * Runs one Robolectric pass that calls each static of EvvizaActivity in turn, reusing the helpers
 * from EvvizaActivityTest, and prints what happened at each step. It asserts nothing itself; only
 * the helpers' manifest checks can fail it. After each step, unityReceived prints only the
 * messages logged under UnityPlayer.TAG since the previous print. PostRecordingWebView is
 * registered so that the post step can read what was posted.
 */
package com.evviza.androidplugin;

import static com.evviza.androidplugin.EvvizaActivityTest.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.view.KeyEvent;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;

import java.util.List;

/**
 * The start: Android launches the plug-in's activity and this does Unity's part, calling each
 * static method of EvvizaActivity once, with Robolectric as the Android host. Not a test.
 * Run: mvn -q test -Dtest=UnityExample
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PostRecordingWebView.class)
public class UnityExample {
	/**
	 * Index in sent() of the first message not yet printed; sent() returns the whole log each
	 * time, so this cursor keeps each message from being printed twice.
	 */
	private int printed = 0;

	@Test
	public void run() throws Exception {
		Activity game = launchedActivity();
		System.out.println("Android launched " + game.getClass().getSimpleName() + " in " + game.getApplication().getClass().getSimpleName());

		EvvizaActivity.OpenWebView(game, "GameManager", "https://example.com/notice");
		EvvizaWebViewActivity web = startedWebView(game);
		System.out.println("OpenWebView loaded " + shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
		web.findViewById(R.id.closeButton).performClick();
		System.out.println("Close button clicked");
		unityReceived();

		EvvizaActivity.PostWebView(game, "GameManager", "https://example.com/board", "user=1&score=20");
		web = startedWebView(game);
		PostRecordingWebView posted = Shadow.extract(web.findViewById(R.id.webView));
		System.out.println("PostWebView posted " + new String(posted.postedData) + " to " + posted.postedUrl);
		web.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		web.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		System.out.println("Back pressed");
		unityReceived();

		// Nothing writes AUTO_TIME first, so the report shows how the call handles the setting as
		// the host leaves it.
		EvvizaActivity.IsAutomaticTimeSetting(game, "GameManager");
		runStartedService(game);
		System.out.println("IsAutomaticTimeSetting, with AUTO_TIME not set on this host");
		unityReceived();

		EvvizaActivity.SetTimeSettingChangesCallback(game, "GameManager");
		timeSet(game);
		System.out.println("Clock set by hand, with the callback set");
		unityReceived();
		EvvizaActivity.RemoveTimeSettingChangesCallback(game);
		timeSet(game);
		System.out.println("Clock set by hand, after the callback was removed");
		unityReceived();

		EvvizaActivity.SetPendingNotificationBySeconds(game, 1, 60, "Lives", "Your lives are full", 0);
		// Only one alarm is scheduled at this point, so the next alarm is the one just set, and
		// code 1 is also the notification id.
		Notification shown = fire(game, alarms(game).peekNextScheduledAlarm(), 1);
		System.out.println("Alarm fired, notification 1: " + shown.extras.getString(Notification.EXTRA_TITLE) + " / "
				+ shown.extras.getString(Notification.EXTRA_TEXT) + ", sound " + shown.sound);
		EvvizaActivity.SetPendingNotificationBySeconds(game, 2, 60, "Come back", "We miss you", 1);
		EvvizaActivity.ClearPendingNotification(game, 2);
		System.out.println("ClearPendingNotification(2): alarms left " + alarms(game).getScheduledAlarms().size());
	}

	private void unityReceived() {
		List<String> messages = sent();
		// Prints "nothing" when no new message has arrived, as happens after the callback is
		// removed.
		if (printed == messages.size()) System.out.println("  Unity received nothing");
		for (; printed < messages.size(); printed++) System.out.println("  Unity received " + messages.get(printed));
	}
}
