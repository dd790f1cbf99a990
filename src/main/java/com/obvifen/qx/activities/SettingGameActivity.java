/*
 * Offers two switches, for sound and vibration, both stored in the "setting_game" preferences and
 * on by default. initSetting reads both flags and paints each button with the on or off
 * background. It also installs click handlers that flip the flag, commit it and repaint the
 * button. It needs the buttons looked up in onCreate before it runs.
 */
package com.obvifen.qx.activities;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;

public class SettingGameActivity extends Activity {
	private ImageView back;
	private Button toggleSound;
	private Button toggleVibrate;
	private SharedPreferences sp;
	private boolean isSound;
	private boolean isVib;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.setting_game);

		back = (ImageView) findViewById(R.id.game_return);
		back.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				
				finish();
			}
		});
		
		this.toggleSound = (Button) this.findViewById(R.id.btn_sound);
		this.toggleVibrate = (Button) this.findViewById(R.id.btn_vibrate);
		// Runs only after both buttons are found, since it sets their backgrounds and listeners.
		initSetting();
	}

	private void initSetting() {

		sp = getSharedPreferences("setting_game", Context.MODE_PRIVATE);
		isSound = sp.getBoolean("isSound", true);
		isVib = sp.getBoolean("isVib", true);
		if (isSound)
			toggleSound.setBackgroundResource(R.drawable.bg_settings_drag_on);
		else
			toggleSound.setBackgroundResource(R.drawable.bg_settings_drag_off);

		if (isVib)
			toggleVibrate.setBackgroundResource(R.drawable.bg_settings_drag_on);
		else
			toggleVibrate
					.setBackgroundResource(R.drawable.bg_settings_drag_off);

		toggleSound.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Each branch commits the new value and then updates isSound, so the field and the
				// stored flag agree after every tap.
				if (isSound) {
					toggleSound
							.setBackgroundResource(R.drawable.bg_settings_drag_off);
					SharedPreferences.Editor edit = sp.edit();
					edit.putBoolean("isSound", false);
					edit.commit();
					isSound = false;
				} else {
					toggleSound
							.setBackgroundResource(R.drawable.bg_settings_drag_on);
					SharedPreferences.Editor edit = sp.edit();
					edit.putBoolean("isSound", true);
					edit.commit();
					isSound = true;
				}

			}
		});

		// Vibration follows the same pattern under the "isVib" key.
		toggleVibrate.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (isVib) {
					toggleVibrate
							.setBackgroundResource(R.drawable.bg_settings_drag_off);
					SharedPreferences.Editor edit = sp.edit();
					edit.putBoolean("isVib", false);
					edit.commit();
					isVib = false;
				} else {
					toggleVibrate
							.setBackgroundResource(R.drawable.bg_settings_drag_on);
					SharedPreferences.Editor edit = sp.edit();
					edit.putBoolean("isVib", true);
					edit.commit();
					isVib = true;
				}

			}
		});

	}

}
