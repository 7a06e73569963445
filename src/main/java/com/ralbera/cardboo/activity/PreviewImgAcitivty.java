/*
 * Shows one image full screen in landscape and closes on a tap or the back key. onCreate reads the
 * image URI from the launching intent's "slide_index" extra. It then sizes the image view to the
 * largest 5:3 box that fits the display, and only after that loads the URI. onResume forces
 * fullscreen and landscape each time the screen returns to the front, and exit() asks for portrait
 * again before finishing.
 */
package com.ralbera.cardboo.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.ralbera.cardboo.R;
import com.ralbera.cardboo.ui.MyImageView;
import com.ralbera.middleware.ui.BaseActivity;

public class PreviewImgAcitivty extends BaseActivity {
	private MyImageView mImageView = null;
	private int mCardWidth = 0;
	private int mCardHeight = 0;
	/**
	 * Width-to-height ratio of the preview box: dividing a width by it gives the height that keeps
	 * 5:3.
	 */
	private final float KHH_SCALE = 5 / 3.0f;
	private String mUrl = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_preview);
		initIntentParams();
		initPreview();
	}

	private void initIntentParams() {
		Intent intent = getIntent();
		if (intent != null) {
			// Used as a URI string. It stays null when the extra is absent, and then no image is
			// loaded.
			mUrl = intent.getStringExtra("slide_index");
		}
	}

	private void initPreview() {
		initClickListner();
		initImage();
	}

	/**
	 * @Title: initClickListner
	 * @Description: 初始化点击事件监听器
	 * @return void
	 */
	private void initClickListner() {
		RelativeLayout container = (RelativeLayout) findViewById(R.id.activity_preview_container);
		if (container != null) {
			// A tap anywhere on the container closes the preview.
			container.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					exit();
				}

			});
		}
	}

	private void exit() {
		// Swaps the landscape orientation requested in onResume back to portrait before finishing.
		if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		finish();
	}

	/**
	 * @Title: initImage
	 * @Description: 初始化图片
	 * @return void
	 */
	private void initImage() {
		mImageView = (MyImageView) findViewById(R.id.activity_preview_imageView);
		if (mImageView != null) {
			// The card size must be computed before setImageViewWidthHeight copies it into the
			// layout params, or the view would be sized 0 by 0.
			fetchScreenWidthHeight();
			setImageViewWidthHeight();
			showImageSlide(mUrl);
		}
	}

	private void fetchScreenWidthHeight() {
		Display display = getWindowManager().getDefaultDisplay();
		if (display != null) {
			int width = display.getWidth();
			int height = display.getHeight();
			// Fit by width first: on a 1280x800 display h is (int)(1280 / 1.667) = 768, which is
			// at most 800, so the box is 1280x768.
			int h = (int) (width / KHH_SCALE);
			if (h <= height) {
				mCardWidth = width;
				mCardHeight = h;
			} else {
				// The width-fitted height is too tall: on 1920x1080, h = 1152 > 1080, so the
				// height is capped at 1080 and the width becomes (int)(1080 * 5/3) = 1800.
				mCardHeight = height;
				mCardWidth = (int) (height * KHH_SCALE);
			}
		}
	}

	private void setImageViewWidthHeight() {
		if (mImageView != null) {
			LayoutParams params = mImageView.getLayoutParams();

			// The view may not have layout params yet, so new ones are built from the card size.
			if (params == null) {
				params = new LayoutParams(mCardWidth, mCardHeight);
			} else {
				params.width = mCardWidth;
				params.height = mCardHeight;
			}
			mImageView.setLayoutParams(params);
		}
	}

	/**
	 * @Title: showImageSlide
	 * @Description: 显示图片
	 * @param url
	 * @return void
	 */
	private void showImageSlide(String url) {
		if (mImageView != null) {
			mImageView.setVisibility(View.VISIBLE);
			// With a null URL the view is shown but left without an image.
			if (url != null) {
				Uri uri = Uri.parse(url);
				mImageView.setImageURI(uri, true);
			}
		}
	}

	@Override
	protected void onResume() {
		// Fullscreen and landscape are applied in onResume, so they are set again each time the
		// screen comes back to the front.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);// 改为横屏显示
		super.onResume();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back runs the same exit path as a tap, so portrait is restored before the default
			// back handling runs.
			exit();
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

}
