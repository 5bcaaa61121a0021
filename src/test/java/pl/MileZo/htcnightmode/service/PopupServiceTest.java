/*
 * Starts PopupService under Robolectric and inspects what it leaves in the shadow window manager
 * and as its foreground notification. The tests check how the saved alpha, backlight,
 * minimum-brightness and notification preferences shape the overlay's alpha and layout params and
 * whether a notification is shown. They also check that destroying the service removes the overlay
 * and the notification and stops it following preference changes.
 */
package pl.MileZo.htcnightmode.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.WindowManager;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import pl.MileZo.htcnightmode.R;
import pl.MileZo.htcnightmode.activity.MainActivity;
import pl.MileZo.htcnightmode.view.OverlayView;

@RunWith(RobolectricTestRunner.class)
public class PopupServiceTest
{
	private final Application app = RuntimeEnvironment.getApplication();
	private final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(app);
	private final String alphaKey = app.getString(R.string.preferences_alpha_key);

	private ServiceController<PopupService> start()
	{
		// Runs onCreate and then onStartCommand with flags 0 and start id 1, as the startService
		// path would.
		return Robolectric.buildService(PopupService.class, new Intent(app, PopupService.class)).create().startCommand(0, 1);
	}

	private List<View> overlays()
	{
		// Lists the views added to the window manager and not yet removed, so it is empty once the
		// overlay is gone.
		return ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews();
	}

	@Test
	public void startLaysBlackFullScreenOverlayWithSavedSettings()
	{
		// Only minimum brightness is set, so the alpha falls back to 0.1 and no notification is
		// expected.
		preferences.edit().putBoolean(app.getString(R.string.pref_minimum_brightness), true).commit();
		PopupService service = start().get();

		assertEquals(1, overlays().size());
		View overlay = overlays().get(0);
		assertTrue(overlay instanceof OverlayView);
		assertEquals(Color.BLACK, ((ColorDrawable) overlay.getBackground()).getColor());
		assertEquals(0.1f, overlay.getAlpha(), 0);
		WindowManager.LayoutParams params = (WindowManager.LayoutParams) overlay.getLayoutParams();
		assertEquals(WindowManager.LayoutParams.MATCH_PARENT, params.width);
		assertEquals(WindowManager.LayoutParams.MATCH_PARENT, params.height);
		// With backlight off and minimum brightness on, buttonBrightness is -1, the no-override
		// value, and screenBrightness is 0. The next test flips both, and each value is 0 only
		// when its preference is on.
		assertEquals(-1f, params.buttonBrightness, 0);
		assertEquals(0f, params.screenBrightness, 0);
		// Null shows that startForeground was never called while the notification preference is
		// unset.
		assertNull(shadowOf(service).getLastForegroundNotification());
	}

	@Test
	public void notificationOptionRunsInForegroundWithNotificationOpeningMainActivity()
	{
		preferences.edit().putFloat(alphaKey, 0.5f)
				.putBoolean(app.getString(R.string.pref_disable_backlight), true)
				.putBoolean(app.getString(R.string.pref_key_show_notification), true).commit();
		PopupService service = start().get();

		View overlay = overlays().get(0);
		assertEquals(0.5f, overlay.getAlpha(), 0);
		WindowManager.LayoutParams params = (WindowManager.LayoutParams) overlay.getLayoutParams();
		assertEquals(0f, params.buttonBrightness, 0);
		assertEquals(-1f, params.screenBrightness, 0);
		Notification notification = shadowOf(service).getLastForegroundNotification();
		assertEquals(app.getString(R.string.app_name), notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals(app.getString(R.string.notification_text), notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals(R.drawable.ic_stat_name, notification.getSmallIcon().getResId());
		assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
		// Reads the intent wrapped in the PendingIntent, so the tap target can be checked without
		// sending it.
		Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
	}

	@Test
	public void destroyRemovesOverlayNotificationAndListener()
	{
		preferences.edit().putBoolean(app.getString(R.string.pref_key_show_notification), true).commit();
		ServiceController<PopupService> controller = start();
		// The reference is kept so the view can still be checked after it leaves the window
		// manager.
		View overlay = overlays().get(0);

		controller.destroy();
		assertTrue(overlays().isEmpty());
		// True means stopForeground was asked to remove the notification.
		assertTrue(shadowOf(controller.get()).getNotificationShouldRemoved());
		// After destroy, a new alpha must not reach the detached view; staying at 0.1 shows the
		// preference listener was unregistered.
		preferences.edit().putFloat(alphaKey, 0.6f).apply();
		assertEquals(0.1f, overlay.getAlpha(), 0);
	}
}
