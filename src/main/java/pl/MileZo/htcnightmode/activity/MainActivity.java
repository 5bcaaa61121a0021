/*
 * Shows and edits the night-mode settings kept in the default SharedPreferences: a seek bar for
 * the overlay alpha and four toggles. Each toggle carries its preference key as its tag, so one
 * onCheckedChanged saves any of them, and only the service switch also starts or stops
 * PopupService. Seek-bar moves go through Utils from progress to alpha, are saved, and refresh the
 * brightness percentage text. onCreate must set preferences and brightnessText before anything is
 * bound, because showBrightness and the listeners read them.
 */
package pl.MileZo.htcnightmode.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;

import pl.MileZo.htcnightmode.R;
import pl.MileZo.htcnightmode.service.PopupService;
import pl.MileZo.htcnightmode.utils.Utils;

public class MainActivity extends Activity implements CompoundButton.OnCheckedChangeListener, SeekBar.OnSeekBarChangeListener
{
	/**
	 * Read in onCreate to show saved state and written by both listeners; PopupService reads the
	 * same store.
	 */
	SharedPreferences preferences;
	TextView brightnessText;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		this.preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		brightnessText = findViewById(R.id.brightness_text);

		// Same default as PopupService, so the screen shows the alpha the overlay uses.
		float alpha = this.preferences.getFloat(getString(R.string.preferences_alpha_key), 0.1f);
		SeekBar seekBar = findViewById(R.id.alpha_seek_bar);
		// Saved alpha 0.5 gives progress 30 and text " 50%"; the 0.1 default gives progress 70 and
		// " 90%", as brightness equals progress plus 20.
		seekBar.setProgress(Utils.alphaToProgress(alpha));
		showBrightness(alpha);
		// Listeners are set after the saved values are shown, so opening the screen saves nothing.
		seekBar.setOnSeekBarChangeListener(this);

		bindToPreference(R.id.service_switch, R.string.preferences_service_started);
		bindToPreference(R.id.dim_buttons_check, R.string.pref_disable_backlight);
		bindToPreference(R.id.minimum_brightness_check, R.string.pref_minimum_brightness);
		bindToPreference(R.id.notification_check, R.string.pref_key_show_notification);
	}

	/**
	 * The tag set here is what onCheckedChanged reads back as the key, so every toggle handled
	 * there must pass through this method.
	 */
	private void bindToPreference(int view_id, int key_id)
	{
		final String key = getString(key_id);
		CompoundButton button = findViewById(view_id);
		button.setTag(key);
		// A key never saved reads as false, so a first launch shows every toggle off.
		button.setChecked(this.preferences.getBoolean(key, false));
		button.setOnCheckedChangeListener(this);
	}

	@Override
	public void onCheckedChanged(CompoundButton button, boolean isChecked)
	{
		// The flag is saved for every toggle, the service switch included, before any service
		// call, so the stored value always matches the switch.
		this.preferences.edit().putBoolean((String) button.getTag(), isChecked).apply();
		if (button.getId() != R.id.service_switch) return;

		Intent service = new Intent(this, PopupService.class);
		if (isChecked) startService(service);
		else stopService(service);
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
	{
		// fromUser is ignored, so setProgress calls from code also save the alpha; progress 40
		// gives brightness 60%.
		float alpha = Utils.progressToAlpha(progress);
		// A running PopupService follows this change through its preference listener.
		this.preferences.edit().putFloat(getString(R.string.preferences_alpha_key), alpha).apply();
		showBrightness(alpha);
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar)
	{
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar)
	{
	}

	private void showBrightness(float alpha)
	{
		// Pads to width 4 so the text keeps one width: "90%" becomes " 90%", and "100%" stays as
		// it is.
		brightnessText.setText(Utils.padLeftToN(Utils.alphaToBrightness(alpha) + "%", 4));
	}
}
