/*
 * Shows a swipeable guide of four card images on the app's first run; on later runs it sends the
 * user straight to automatic login or to the login screen, according to a stored preference.
 * Swiping calls back through the pager adapter into initTitleText and refreshIcon, which keep the
 * caption and the row of page dots in step with the current page. The entry button, goLogin and
 * goLogining all close this screen after starting the next one.
 */
package com.ralbera.cardboo.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralbera.cardboo.R;
import com.ralbera.cardboo.ui.adapter.GuideViewPagerAdapter;
import com.ralbera.cardboo.ui.callback.GuideViewPagerCallBack;

public class CardbooGuideActivity extends CardbooBaseActivity
{
	/**
	 * Image order sets the page order; its length sizes textGuide and the dot row.
	 */
	private int[] cardImg = { R.drawable.start_1, R.drawable.start_2, R.drawable.start_3, R.drawable.start_4 };
	private String[] textGuide = new String[cardImg.length];
	private Context mContext = null;
	private GuideViewPagerAdapter mGuideViewPageAdapter = null;
	private LinearLayout bottomContent = null;
	/**
	 * Index of the dot that currently shows the highlight image; it starts on page 0.
	 */
	private int whichIsHhightlight = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		mContext = this;
		// When selectEntry starts another screen, the rest of onCreate still builds the guide and
		// writes the first-run flag.
		if(isFirstRun() != true)
		{
			selectEntry();
		}
	
		setContentView(R.layout.activity_card_start_guide);	
		initElements();
		setFisrtRun();
	}
	
	private void setFisrtRun()
	{
		// With no preferences object nothing is stored, so the guide will show again on the next
		// launch.
		if(mUserPreferences != null)
		{
			mUserPreferences.setFirstEntryApp();
		}
	}
	
	private boolean isFirstRun()
	{
		// Missing preferences count as a first run, so the guide shows rather than a login path.
		return mUserPreferences == null ? true : mUserPreferences.getFirstEntryApp();
	}
	
	private void selectEntry()
	{
		// Any stored value other than 0 or 1 starts nothing and leaves the guide on screen.
		int isAutoLogin = mUserPreferences.GetLoginPreference();
			
		// 0: log in automatically, 1: show the login screen
		switch(isAutoLogin)
		{
			case 0:
				goLogining();
				break;
			case 1:
				goLogin();
				break;
			default:
				break;
		}
	}
	
	protected void initElements()
	{
		// Captions must be loaded before initTitleText(0) reads textGuide[0].
		initTextDate();
		initTitleText(0);
		
		initInButton();
		initAdapter();
		initViewPages();
		initViewIcon();
	}

	private void initViewIcon()
	{
		// The bottom container is looked up once and reused by addIcon and refreshIcon.
		if(bottomContent == null)
		{
			bottomContent = (LinearLayout)findViewById(R.id.activity_guide_linearLayout_bottom);
		}	
		if(bottomContent != null)
		{
			for(int i=0; i< cardImg.length; i++)
			{
				addIcon(i);
			}
		}
	}
	
	private void addIcon(int i)
	{
		ImageView iv = new ImageView(mContext);
		if(iv != null)
		{
			iv.setPadding(0, 0, 2, 0);
			if(whichIsHhightlight == i)
			{
				iv.setImageResource(R.drawable.point_hightlight);
			}
			else
			{
				iv.setImageResource(R.drawable.point_normal);
			}

			bottomContent.addView(iv);
		}
	}
	
	private void refreshIcon(int index)
	{
		// Only indexes that differ and are at most two above the current one pass; any lower index
		// passes because the difference is negative. From page 0, index 2 passes (2 - 0 = 2) and
		// index 3 does not (3 > 2). The saved index moves only if both dot views exist.
		if(whichIsHhightlight != index && 2 >= (index - whichIsHhightlight))
		{
			ImageView ivOld = (ImageView)bottomContent.getChildAt(whichIsHhightlight);
			if(ivOld != null)
			{
				ivOld.setImageResource(R.drawable.point_normal);
				ImageView ivNew = (ImageView)bottomContent.getChildAt(index);
				if(ivNew != null)
				{
					ivNew.setImageResource(R.drawable.point_hightlight);
					whichIsHhightlight = index;
				}
			}
		}
	}
	
	private void initInButton()
	{
		Button entryButton = (Button)findViewById(R.id.module_guide_image_view_button);
		if(entryButton != null)
		{
			entryButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					goLogin();
				}
			});
		}
	}
	
	private void initTextDate()
	{
		// The four fixed indexes must match the four entries of cardImg, because textGuide is
		// sized from it.
		textGuide[0] = this.getResources().getString(R.string.guide_title_textone);
		textGuide[1] = this.getResources().getString(R.string.guide_title_texttwo);
		textGuide[2] = this.getResources().getString(R.string.guide_title_textthree);
		textGuide[3] = this.getResources().getString(R.string.guide_title_textfour);
	}
	
	private void initTitleText(int position)
	{
		TextView titleTextView = (TextView)findViewById(R.id.guide_activity_title);
		// The bounds check skips positions that have no caption.
		if(titleTextView != null && textGuide != null && textGuide.length > position)
		{
			titleTextView.setText(textGuide[position]);
		}
	}

	private void initAdapter()
	{
		mGuideViewPageAdapter = new GuideViewPagerAdapter(mContext, cardImg, new GuideViewPagerCallBack()
		{
			@Override
			public void onFling(int position)
			{
				// The pager adapter reports the new page, and both the caption and the dots follow
				// it.
				initTitleText(position);
				refreshIcon(position);
			}
		});
	}
	
	private void initViewPages()
	{
		ViewPager viewPage = (ViewPager)findViewById(R.id.activity_card_start_guide_viewpager);
		if(viewPage != null && mGuideViewPageAdapter != null)
		{
			viewPage.setAdapter(mGuideViewPageAdapter);
		}
	}
	
	private void	goLogin()
	{
		Intent intent = new Intent(this, LoginActivity.class);
		if(intent != null)
		{
			// The last user, password and type "MOBILE" are sent only when a last user is stored.
			// Otherwise the login screen opens with no extras.
			if(mUserPreferences != null && mUserPreferences.GetLastLoginUser() != null)
			{
				intent.putExtra("user", mUserPreferences.GetLastLoginUser() );
				intent.putExtra("pwd", mUserPreferences.GetLastLoginPwd());
				intent.putExtra("type", "MOBILE");
			}
			startActivity(intent);
			// Finishing keeps the guide out of the back stack.
			finish();
		}
	}

	private void	goLogining()
	{
		Intent intent = new Intent(this, LoginingActivity.class);
		if(intent != null)
		{
			Bundle bundle = new Bundle();
			if(bundle != null)
			{
				String user = mUserPreferences.GetLastLoginUser();
				String pwd = mUserPreferences.GetLastLoginPwd();
				// If either saved credential is missing, the normal login screen opens instead of
				// the automatic login.
				if(user == null || pwd == null)
				{
					goLogin();
				}
				else
				{
					bundle.putString("user", user);
					bundle.putString("pwd", pwd);
					bundle.putString("type", "MOBILE");
					intent.putExtras(bundle);
					startActivity(intent);
					finish();
				}
			}
		}
	}
	
	@Override
	protected int getTitleNameResId() 
	{
		return 0;
	}
	
	@Override
	protected int getTitleViewResId()
	{
		return 0;
	}

	@Override
	protected void initTitleLeftButton() 
	{
		
	}

	@Override
	protected void initTitleRightButton() 
	{
		
	}
}
