/*
 * Robolectric tests that drive MainActivity against the real default SharedPreferences. They check
 * that launching shows saved values without writing any, that each toggle stores its own key, that
 * the switch starts and stops PopupService, and that the seek bar changes the alpha a running
 * overlay uses. Intents for services are only recorded by the shadow application, so starts and
 * stops are checked there.
 */
package pl.MileZo.htcnightmode.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import pl.MileZo.htcnightmode.R;
import pl.MileZo.htcnightmode.service.PopupService;
import pl.MileZo.htcnightmode.utils.Utils;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest
{
	private final Application app = RuntimeEnvironment.getApplication();
	private final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(app);

	private MainActivity launch()
	{
		// Resolving the launcher intent first makes every test also fail if the manifest's
		// launcher activity is not MainActivity.
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(MainActivity.class.getName(), launcher.getComponent().getClassName());
		return Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
	}

	private boolean checked(MainActivity activity, int view_id)
	{
		return ((CompoundButton) activity.findViewById(view_id)).isChecked();
	}

	@Test
	public void launcherOpensMainActivityShowingSavedState()
	{
		preferences.edit().putBoolean(app.getString(R.string.preferences_service_started), true)
				.putFloat(app.getString(R.string.preferences_alpha_key), 0.5f)
				.putBoolean(app.getString(R.string.pref_disable_backlight), true)
				.putBoolean(app.getString(R.string.pref_key_show_notification), true).commit();
		// Copied before launch so the final assertEquals can show that displaying saved state
		// wrote nothing back.
		Map<String, ?> saved = new HashMap<>(preferences.getAll());
		MainActivity activity = launch();

		assertTrue(checked(activity, R.id.service_switch));
		// 0.5 alpha maps to progress 30 and to 50% brightness, which is progress plus 20.
		assertEquals(30, ((SeekBar) activity.findViewById(R.id.alpha_seek_bar)).getProgress());
		assertEquals(" 50%", ((TextView) activity.findViewById(R.id.brightness_text)).getText().toString());
		assertTrue(checked(activity, R.id.dim_buttons_check));
		// This key was never saved, so it reads as false.
		assertFalse(checked(activity, R.id.minimum_brightness_check));
		assertTrue(checked(activity, R.id.notification_check));
		assertEquals(saved, preferences.getAll());
	}

	@Test
	public void switchStartsAndStopsPopupServiceAndSavesFlag()
	{
		CompoundButton nightMode = launch().findViewById(R.id.service_switch);
		String startedKey = app.getString(R.string.preferences_service_started);

		// Nothing was saved before this click, so the switch goes from off to on, which fires
		// onCheckedChanged.
		nightMode.performClick();
		assertTrue(preferences.getBoolean(startedKey, false));
		assertEquals(PopupService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

		nightMode.performClick();
		assertFalse(preferences.getBoolean(startedKey, true));
		assertEquals(PopupService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
	}

	@Test
	public void seekBarSavesAlphaShowsBrightnessAndDimsRunningOverlay()
	{
		// The service is started first so its overlay is already in the shadow window manager. No
		// alpha is saved, so the 0.1 default gives progress 70 and 90%.
		Robolectric.buildService(PopupService.class, new Intent(app, PopupService.class)).create().startCommand(0, 1);
		MainActivity activity = launch();
		SeekBar seekBar = activity.findViewById(R.id.alpha_seek_bar);
		TextView brightness = activity.findViewById(R.id.brightness_text);
		assertEquals(70, seekBar.getProgress());
		assertEquals(" 90%", brightness.getText().toString());

		// A setProgress call from code still reaches onProgressChanged, so this saves as a drag
		// would.
		seekBar.setProgress(40);
		assertEquals(Utils.progressToAlpha(40), preferences.getFloat(app.getString(R.string.preferences_alpha_key), 0), 0);
		assertEquals(" 60%", brightness.getText().toString());
		ShadowWindowManagerImpl windowManager = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
		// The overlay alpha changes even though only the preference was written, which shows that
		// PopupService follows the activity through the shared store.
		assertEquals(Utils.progressToAlpha(40), windowManager.getViews().get(0).getAlpha(), 0);
	}

	@Test
	public void eachCheckBoxSavesItsOwnPreferenceWithoutStartingService()
	{
		MainActivity activity = launch();
		int[][] boxes = {{R.id.dim_buttons_check, R.string.pref_disable_backlight},
				{R.id.minimum_brightness_check, R.string.pref_minimum_brightness},
				{R.id.notification_check, R.string.pref_key_show_notification}};
		// Each box starts unchecked, so one click must leave its key true.
		for (int[] box : boxes)
		{
			((CompoundButton) activity.findViewById(box[0])).performClick();
			assertTrue(preferences.getBoolean(app.getString(box[1]), false));
		}
		// Null means no start was recorded, so only the service switch starts PopupService.
		assertNull(shadowOf(app).getNextStartedService());
	}
}
