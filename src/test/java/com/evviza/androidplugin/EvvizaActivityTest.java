/*
 * Launches the manifest's launcher activity before each test, calls EvvizaActivity's statics the
 * way Unity would, and checks the results through Robolectric shadows: started intents, the
 * WebView's loaded or posted URL, the time-checking service, alarms and notifications. Messages to
 * Unity are read back from the log under UnityPlayer.TAG by sent(), which returns every message
 * logged so far in the test. The helpers are package-visible statics so that UnityExample can
 * reuse them. The helpers that take a started activity or service pop it from the shadow's queue,
 * so each must follow exactly one start.
 */
package com.evviza.androidplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;

/** The plug-in's jobs, driven as the game drives them: Android launches EvvizaActivity, Unity calls its statics. */
@RunWith(RobolectricTestRunner.class)
public class EvvizaActivityTest {
	/**
	 * Game object passed to every call; expected messages are built as TARGET +
	 * ".Method(\"arg\")", the format UnityPlayer.UnitySendMessage logs.
	 */
	private static final String TARGET = "GameManager";

	private EvvizaActivity activity;

	@Before
	public void launch() throws ClassNotFoundException {
		// Runs before every test, so each test starts with a freshly launched activity.
		activity = (EvvizaActivity) launchedActivity();
	}

	@Test
	public void androidLaunchesEvvizaActivityInContextManager() {
		// launch() has started the manifest's launcher activity, as Android does.
		assertEquals(EvvizaActivity.class, activity.getClass());
		// The application class comes from the manifest, so this fails if the manifest names
		// another class.
		assertTrue(activity.getApplication() instanceof ContextManager);
	}

	/** Starts the manifest's launcher activity, as Android does. */
	static Activity launchedActivity() throws ClassNotFoundException {
		Context app = RuntimeEnvironment.getApplication();
		// Null when no activity carries the MAIN/LAUNCHER filter, in which case getComponent below
		// throws a NullPointerException.
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// Throws ClassNotFoundException if the manifest names a class that does not exist, and
		// ClassCastException if that class is not an Activity.
		Class<? extends Activity> type = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
		// setup() takes the activity through create, start, resume and visible, as a real launch
		// would.
		return Robolectric.buildActivity(type, launcher).setup().get();
	}

	@Test
	public void openWebViewLoadsUrlAndCloseButtonReportsAndFinishes() {
		EvvizaActivity.OpenWebView(activity, TARGET, "https://example.com/news");
		EvvizaWebViewActivity web = startedWebView(activity);
		assertEquals("https://example.com/news", shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());

		web.findViewById(R.id.closeButton).performClick();
		// Exactly one message, with an empty argument; a second report would make the list longer
		// and fail.
		assertEquals(List.of(TARGET + ".WebviewClosed(\"\")"), sent());
		assertTrue(web.isFinishing());
	}

	@Test
	@Config(shadows = PostRecordingWebView.class)
	public void postWebViewPostsTheData() {
		EvvizaActivity.PostWebView(activity, TARGET, "https://example.com/form", "user=1&score=20");
		PostRecordingWebView shadow = Shadow.extract(startedWebView(activity).findViewById(R.id.webView));
		assertEquals("https://example.com/form", shadow.postedUrl);
		// Decoded with the platform charset, which reads this ASCII data back unchanged.
		assertEquals("user=1&score=20", new String(shadow.postedData));
		// Null shows that the page arrived by postUrl alone and was not also loaded through
		// loadUrl.
		assertNull(shadow.getLastLoadedUrl());
	}

	@Test
	public void oneBackPressReportsOnceAndFinishes() {
		EvvizaActivity.OpenWebView(activity, TARGET, "https://example.com/");
		EvvizaWebViewActivity web = startedWebView(activity);
		// Both the down and the up event are sent, as a real press is; the single-message check
		// below shows the pair is reported only once.
		web.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		web.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertEquals(List.of(TARGET + ".WebviewClosed(\"\")"), sent());
		assertTrue(web.isFinishing());
	}

	@Test
	public void automaticTimeSettingReportsAbsentZeroAndOne() {
		// Null writes nothing, so the setting's absence and an explicit "0" must both give the
		// same "false" report.
		assertEquals(TARGET + ".AutomaticTimeSettingIsDisabled(\"false\")", autoTimeReport(null));
		assertEquals(TARGET + ".AutomaticTimeSettingIsDisabled(\"false\")", autoTimeReport("0"));
		assertEquals(TARGET + ".AutomaticTimeSettingIsEnabled(\"true\")", autoTimeReport("1"));
	}

	@Test
	public void timeSetBroadcastReportsOnlyWhileACallbackIsSet() {
		EvvizaActivity.SetTimeSettingChangesCallback(activity, TARGET);
		timeSet(activity);
		assertEquals(List.of(TARGET + ".TimeSettingManuallyChanged(\"true\")"), sent());

		EvvizaActivity.RemoveTimeSettingChangesCallback(activity);
		timeSet(activity);
		// Still one message, the one from before the removal, so no report follows once the
		// callback is removed.
		assertEquals(1, sent().size());
	}

	@Test
	public void alarmPostsNotificationWithItsSoundIconAndTap() {
		long before = System.currentTimeMillis();
		EvvizaActivity.SetPendingNotificationBySeconds(activity, 7, 60, "Lives", "Your lives are full", 0);
		EvvizaActivity.SetPendingNotificationBySeconds(activity, 8, 3600, "Come back", "We miss you", 1);
		List<ScheduledAlarm> alarms = alarms(activity).getScheduledAlarms();
		assertEquals(2, alarms.size());
		// Subtracting the 60-second delay gives the time of the call; for example, a trigger at
		// 61000 ms means a call at 1000 ms, which must lie between before and now.
		long at = alarms.get(0).getTriggerAtMs() - 60_000;
		assertTrue(at >= before && at <= System.currentTimeMillis());

		// The notification is looked up by 7, the same number passed as the code in the first
		// call.
		Notification lives = fire(activity, alarms.get(0), 7);
		assertEquals("Lives", lives.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Your lives are full", lives.extras.getString(Notification.EXTRA_TEXT));
		assertEquals(R.drawable.deepo_icon, lives.getSmallIcon().getResId());
		// The last argument selects the sound: 0 gives refilllife here, and 1 gives retention
		// below.
		assertEquals("android.resource://com.evviza.androidplugin/" + R.raw.refilllife, lives.sound.toString());
		// getSavedIntent returns the intent wrapped inside the tapped PendingIntent.
		Intent tap = shadowOf(lives.contentIntent).getSavedIntent();
		assertEquals(EvvizaActivity.class.getName(), tap.getComponent().getClassName());

		Notification back = fire(activity, alarms.get(1), 8);
		assertEquals("android.resource://com.evviza.androidplugin/" + R.raw.retention, back.sound.toString());
	}

	@Test
	public void sameCodeReplacesTheAlarmAndClearCancelsIt() {
		EvvizaActivity.SetPendingNotificationBySeconds(activity, 7, 60, "Lives", "Your lives are full", 0);
		EvvizaActivity.SetPendingNotificationBySeconds(activity, 7, 30, "Come back", "We miss you", 1);
		// A second call with code 7 replaces the first alarm instead of adding another.
		assertEquals(1, alarms(activity).getScheduledAlarms().size());
		// The surviving alarm carries the later title, "Come back".
		assertEquals("Come back", fire(activity, alarms(activity).peekNextScheduledAlarm(), 7).extras.getString(Notification.EXTRA_TITLE));

		EvvizaActivity.SetPendingNotificationBySeconds(activity, 7, 60, "Lives", "Your lives are full", 0);
		EvvizaActivity.ClearPendingNotification(activity, 7);
		// Null means that the clear left no alarm scheduled.
		assertNull(alarms(activity).peekNextScheduledAlarm());
	}

	/** Records postUrl, which Robolectric's WebView shadow does not. */
	@Implements(WebView.class)
	public static class PostRecordingWebView extends ShadowWebView {
		String postedUrl;
		byte[] postedData;

		@Implementation
		protected void postUrl(String url, byte[] postData) {
			postedUrl = url;
			postedData = postData;
		}
	}

	static EvvizaWebViewActivity startedWebView(Activity activity) {
		// Pops the oldest started intent, so each call consumes one startActivity.
		Intent started = shadowOf(activity).getNextStartedActivity();
		// resolveActivity returns null when no activity declared in the manifest matches the
		// intent.
		assertNotNull("not in the manifest", activity.getPackageManager().resolveActivity(started, 0));
		return Robolectric.buildActivity(EvvizaWebViewActivity.class, started).setup().get();
	}

	private String autoTimeReport(String value) {
		// Writes only when a value is given, so the null case leaves AUTO_TIME unset.
		if (value != null) Settings.Global.putString(activity.getContentResolver(), Settings.Global.AUTO_TIME, value);
		EvvizaActivity.IsAutomaticTimeSetting(activity, TARGET);
		// Clears the log after the call, so get(0) below is the service's report alone.
		ShadowLog.clear();
		runStartedService(activity);
		return sent().get(0);
	}

	/** Runs the service that was started as Android would: onStartCommand, then its worker thread. */
	static void runStartedService(Activity activity) {
		Intent started = shadowOf(activity.getApplication()).getNextStartedService();
		assertNotNull("not in the manifest", activity.getPackageManager().resolveService(started, 0));
		// Runs onCreate, then onStartCommand with flags 0 and startId 1.
		Robolectric.buildService(SystemTimeCheckingService.class, started).create().startCommand(0, 1);
		// Idles every looper, so work posted to the service's other threads finishes before the
		// log is read.
		for (Looper looper : ShadowLooper.getAllLoopers()) shadowOf(looper).idle();
	}

	static void timeSet(Activity activity) {
		activity.sendBroadcast(new Intent(Intent.ACTION_TIME_CHANGED));
		// Broadcast receivers run on the main looper, so nothing is delivered until it is idled.
		ShadowLooper.idleMainLooper();
	}

	static ShadowAlarmManager alarms(Activity activity) {
		return shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
	}

	static Notification fire(Activity activity, ScheduledAlarm alarm, int id) {
		alarms(activity).fireAlarm(alarm);
		ShadowLooper.idleMainLooper();
		// Returns null if no notification with that id was posted.
		return shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
	}

	/** What Unity has received, through the stand-in's log. */
	static List<String> sent() {
		List<String> messages = new ArrayList<>();
		// Keeps only the message text, in the order it was logged.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(UnityPlayer.TAG)) messages.add(item.msg);
		return messages;
	}
}
