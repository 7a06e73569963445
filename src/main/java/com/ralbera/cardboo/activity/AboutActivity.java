/*
 * Shows the about screen: onCreate loads the layout, sets up the title bar through the base-class
 * hooks, then appends the APK version to the label already in the app_version text view. The left
 * title button closes the screen with RESULT_CANCELED, and the right one gets no text resource and
 * no listener.
 */
package com.ralbera.cardboo.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ralbera.cardboo.R;
import com.ralbera.middleware.util.SystemUtil;

public class AboutActivity extends CardbooBaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);

		initTitle();
		initVersionInfo();
	}

	private void initVersionInfo() {
		final TextView version = (TextView) findViewById(R.id.app_version);
		if (version != null) {
			final String versionCode = getVersionCode(version);
			if (versionCode != null && versionCode.trim().length() > 0) {
				version.setText(versionCode);
			}
		}
	}

	/**
	 * Returns the view's current text, then three spaces, then SystemUtil.getApkVersion.
	 * initVersionInfo writes this back only when it is non-blank, so if the view is missing the
	 * layout's label is left unchanged.
	 */
	private String getVersionCode(TextView tv) {
		if (tv != null) {
			StringBuilder s = new StringBuilder(tv.getText().toString());
			if (s != null) {
				s.append("   ");
				s.append(SystemUtil.getApkVersion(this));
				return s.toString();
			}
		}
		return null;
	}

	protected void goBack() {
		setResult(RESULT_CANCELED);
		finish();
	}

	@Override
	protected int getTitleViewResId() {
		return R.id.activity_about_title;
	}

	@Override
	protected void initTitleLeftButton() {
		View.OnClickListener onClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				goBack();
			}
		};

		setTitleButton(true, true, R.string.back, onClickListener);
	}

	@Override
	protected void initTitleRightButton() {
		setTitleButton(false, false, -1, null);
	}

	@Override
	protected int getTitleNameResId() {
		return R.string.app_name;
	}

}
