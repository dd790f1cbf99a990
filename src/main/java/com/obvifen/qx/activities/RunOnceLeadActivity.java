package com.obvifen.qx.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

/**
 * The lead screen shown once after a new version. It stores the versionCode as "version" in
 * "run_once", which SplashActivity compares on the next launch, then goes on to MainTab.
 */
public class RunOnceLeadActivity extends Activity {

	View start;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.runonce_start);

		// 记录版本号, 本版本不再显示引导页
		try {
			PackageManager packageManager = getPackageManager();
			PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(), 0);
			SharedPreferences leadSet = getSharedPreferences("run_once", MODE_PRIVATE);
			SharedPreferences.Editor leadEditor = leadSet.edit();
			leadEditor.putInt("version", packInfo.versionCode);
			leadEditor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}

		start = findViewById(R.id.start);
		start.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(RunOnceLeadActivity.this, MainTab.class);
				RunOnceLeadActivity.this.startActivity(intent);
				RunOnceLeadActivity.this.overridePendingTransition(R.anim.splash_screen_fade, R.anim.splash_screen_hold);
				RunOnceLeadActivity.this.finish();
			}
		});
	}
}
