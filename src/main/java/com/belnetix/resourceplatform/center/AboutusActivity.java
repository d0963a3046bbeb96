/*
 * Shows an About screen with the app version, a check-update button and a logout button. The
 * check-update button only displays a fixed up-to-date message. Logout clears the stored login
 * flag, opens LoginActivity, then closes both this screen and the main screen through its static
 * instance.
 */
package com.belnetix.resourceplatform.center;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.belnetix.resourceplatform.R;
import com.belnetix.resourceplatform.common.SharedPrefsHelper;
import com.belnetix.resourceplatform.ui.LoginActivity;
import com.belnetix.resourceplatform.ui.MainActivity;

public class AboutusActivity extends Activity {
	/** 版本号 */
	private TextView versionText;
	/** 退出登录 */
	private Button exitLoginButton;
	/** 检查更新 */
	private Button checkUpdateButton;
	/**
	 * 标题左侧返回按钮
	 */
	private ImageView naviBackImage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_aboutus);

		versionText = (TextView) findViewById(R.id.version);
		versionText.setText(getVersion());

		checkUpdateButton = (Button) findViewById(R.id.check_update);
		checkUpdateButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// No request is made; the message is the same on every press.
				Toast.makeText(getApplicationContext(), R.string.is_lasted_version,
						Toast.LENGTH_SHORT).show();
			}
		});

		exitLoginButton = (Button) findViewById(R.id.exit_login);
		exitLoginButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Cleared before switching screens so the stored state already says logged out
				// when LoginActivity opens.
				SharedPrefsHelper.setLogin(getApplicationContext(), false);

				Intent intent = new Intent(getApplicationContext(),
						LoginActivity.class);
				startActivity(intent);
				AboutusActivity.this.finish();
				// Closes the main screen through its static field so it is not left on the back
				// stack behind the login screen; this needs MainActivity.instance to be set.
				MainActivity.instance.finish();
			}
		});

		naviBackImage = (ImageView) findViewById(R.id.navi_back);
		naviBackImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Builds "versionName.versionCode", e.g. name 1.2 and code 15 give "1.2.15"; if the package
	 * lookup throws, the fixed unknown-version text is returned instead.
	 */
	public String getVersion() {
		try {
			PackageManager manager = this.getPackageManager();
			PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
			String version = info.versionName;
			String reversion = String.valueOf(info.versionCode);
			version = version + "." + reversion;
			return version;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "未知版本";
	}

}
