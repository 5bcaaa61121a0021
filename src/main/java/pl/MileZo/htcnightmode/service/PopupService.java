/*
 * Keeps a full-screen translucent overlay view above other windows while the service runs, with
 * its alpha read from default shared preferences and updated live when the alpha preference
 * changes. onStartCommand loads preferences, registers the listener and builds the overlay;
 * showOverlay also applies optional button and backlight dimming and, if enabled, starts an
 * ongoing foreground notification. onDestroy removes the view, unregisters the listener and drops
 * foreground state only when the notification was shown.
 */
package pl.MileZo.htcnightmode.service;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import pl.MileZo.htcnightmode.R;
import pl.MileZo.htcnightmode.activity.MainActivity;
import pl.MileZo.htcnightmode.view.OverlayView;

public class PopupService extends Service implements SharedPreferences.OnSharedPreferenceChangeListener
{
	private static final String TAG = PopupService.class.getSimpleName();

	WindowManager mWindowManager;
	View mView;
	SharedPreferences preferences;

	/**
	 * Set only by createNotification, so onDestroy calls stopForeground only when startForeground
	 * actually ran.
	 */
	private boolean notificationVisible = false;

	@Override
	public IBinder onBind(final Intent intent)
	{
		// Binding is not supported; the service is only started.
		return null;
	}

	// Called by the Android system when the value of one of the shared preferences changes.
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
	{
		final String alpha_key = getString(R.string.preferences_alpha_key);
		// Only the alpha key is handled; the dimming and notification settings are read once in
		// showOverlay and take effect only when the overlay is built again.
		if (alpha_key.equals(key))
		{
			// Uses the same 0.1 default as onStartCommand, so a missing value gives identical
			// alpha on both paths.
			float new_alpha = sharedPreferences.getFloat(key, 0.1f);
			mView.setAlpha(new_alpha);
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		// Must be assigned before showOverlay, which reads the dimming and notification flags from
		// this field.
		this.preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		final String alpha_key = getString(R.string.preferences_alpha_key);
		float starting_alpha = this.preferences.getFloat(alpha_key, 0.1f);
		Log.d(TAG, "alpha = " + starting_alpha);

		this.preferences.registerOnSharedPreferenceChangeListener(this);

		showOverlay();
		// Applied after showOverlay because mView is created there.
		mView.setAlpha(starting_alpha);
		return super.onStartCommand(intent, flags, startId);
	}

	private static void setDimButtons(boolean dim_buttons, WindowManager.LayoutParams layoutParams)
	{
		// 0 turns the button backlight fully down, while -1 means no override, leaving the
		// system's own setting in place.
		layoutParams.buttonBrightness = dim_buttons ? 0f : -1f;
	}

	private static void setDimScreenBacklight(boolean dim_backlight, WindowManager.LayoutParams layoutParams)
	{
		// Same convention for the screen: 0 is minimum brightness, -1 leaves system brightness
		// unchanged.
		layoutParams.screenBrightness = dim_backlight ? 0f : -1f;
	}

	@Override
	public boolean stopService(Intent name)
	{
		final String service_started_key = getString(R.string.preferences_service_started);
		mWindowManager.removeViewImmediate(mView);
		this.preferences.unregisterOnSharedPreferenceChangeListener(this);
		// Update flag
		this.preferences.edit().putBoolean(service_started_key, false).commit();
		return super.stopService(name);
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		Log.d(TAG, "ON DESTROY");
		mWindowManager.removeViewImmediate(mView);
		this.preferences.unregisterOnSharedPreferenceChangeListener(this);
		if (this.notificationVisible) stopForeground(true);
	}

	private void showOverlay()
	{
		// A new view is made on each call, replacing the reference held in mView.
		mView = new OverlayView(this);
		mWindowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
		Log.d(TAG, "Window manager callled");

		// The overlay fills the screen and is not focusable, so key input still goes to the apps
		// beneath; the translucent format lets the alpha show them through.
		final WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.MATCH_PARENT, // width
				WindowManager.LayoutParams.MATCH_PARENT, // height
				WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY, // type
				WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, // flags
				PixelFormat.TRANSLUCENT);

		// The preference under pref_disable_backlight drives button dimming, while
		// pref_minimum_brightness drives screen backlight dimming.
		final String pref_dim_buttons_key = getString(R.string.pref_disable_backlight);
		final String pref_dim_backlight_key = getString(R.string.pref_minimum_brightness);
		final String pref_notification_key = getString(R.string.pref_key_show_notification);
		final boolean pref_dim_buttons = this.preferences.getBoolean(pref_dim_buttons_key, false);
		final boolean pref_dim_backlight = this.preferences.getBoolean(pref_dim_backlight_key, false);
		final boolean pref_notification = this.preferences.getBoolean(pref_notification_key, false);
		setDimButtons(pref_dim_buttons, layoutParams);
		setDimScreenBacklight(pref_dim_backlight, layoutParams);
		// If show_notification setting is true, create the notification:
		if (pref_notification) createNotification();
		mWindowManager.addView(mView, layoutParams);
		mWindowManager.updateViewLayout(mView, layoutParams);
	}

	private void createNotification()
	{
		this.notificationVisible = true;
		Context context = getApplicationContext();
		// Intent to open when clicked the notification.
		Intent notificationIntent = new Intent(context, MainActivity.class);
		// FLAG_CANCEL_CURRENT replaces any earlier pending intent with request code 0, so tapping
		// opens MainActivity with this fresh intent.
		PendingIntent intent = PendingIntent.getActivity(context, 0,
				notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);

		NotificationCompat.Builder builder = new NotificationCompat.Builder(context);

		// Ongoing and not auto-cancelled, so the notification stays until the service leaves the
		// foreground.
		builder.setContentIntent(intent)
				.setAutoCancel(false)
				.setSmallIcon(R.drawable.ic_stat_name)
				.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_stat_name))
				.setContentTitle(getString(R.string.app_name))
				.setContentText(getString(R.string.notification_text))
				.setOngoing(true);

		// Id 123 ties the notification to the foreground state that stopForeground(true) removes
		// in onDestroy.
		startForeground(123, builder.build());
	}
}
