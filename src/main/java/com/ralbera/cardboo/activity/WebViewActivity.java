/*
 * Shows a web page full screen in a WebView, taking the address from the "Url" extra and falling
 * back to a constant default address when none is given. The text of the title's left button and
 * the title text also come from extras, and a back press steps through the WebView history before
 * the screen closes.
 */
package com.ralbera.cardboo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ralbera.cardboo.R;

public class WebViewActivity extends CardbooBaseActivity 
{
	/**
	 * Used by getInputUrl when the intent has no non-empty Url extra.
	 */
	private final String XCARD_DEFAUL_URL = "http://www.home-page.example";	

	private WebView mWebView = null;
	/**
	 * Extra keys read by initTitleLeftButton and getTitleNameResId.
	 */
	public static final String KHH_WEBVIEW_BUTTON_TEXT = "button_text";
	public static final String KHH_WEBVIEW_TITLE_ID = "title";

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.activity_webview);
		initTitle();
		initWebView();
	}
	
	private void initWebView()
	{
		mWebView = (WebView)this.findViewById(R.id.webview_fullscreen);
		if(mWebView != null)
		{
			// Scripts, the built-in zoom controls and file access are turned on for every page
			// this view loads.
			mWebView.getSettings().setJavaScriptEnabled(true);
			mWebView.getSettings().setBuiltInZoomControls(true);
			mWebView.getSettings().setAllowFileAccess(true);
			mWebView.setWebViewClient(new WebViewClient()
			{
				@Override
		        public boolean shouldOverrideUrlLoading(WebView view, String url) 
		        {
		            // Every link opens inside this WebView instead of going to another app;
		            // returning true tells the WebView the load was already handled.
		            view.loadUrl(url);
		            return true;
		        }
			});
			mWebView.loadUrl(getInputUrl());
		}
	}
	
	/**
	 * Returns the Url extra when it is present and non-empty; a missing intent, missing extras,
	 * missing key or empty string all fall back to the default address.
	 */
	private String getInputUrl()
	{
		Intent i = getIntent();
		if(i != null)
		{
			Bundle b = i.getExtras();
			if(b != null ) 
			{
				String inputUrl = b.containsKey("Url") ? b.getString("Url") : "";
				if(inputUrl != null && inputUrl.length() > 0)
				{
					return inputUrl;
				}
			}
		}
		return XCARD_DEFAUL_URL;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
	    // Back first steps through the page history; the base class handles it only when no
	    // history is left.
	    if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebView.canGoBack()) 
	    {
	    	mWebView.goBack();
	        return true;
	    }
	    else
	    {
	    	return super.onKeyDown(keyCode, event);
	    }
	}

	@Override
	protected int getTitleViewResId()
	{
		return R.id.activity_webview_title;
	}

	@Override
	protected void initTitleLeftButton()
	{
		// The button text is the button_text extra, or the back string when that extra is missing
		// or empty.
		String button_text = null;
		Intent intent = getIntent();
		if(intent != null)
		{
			button_text = intent.getStringExtra(KHH_WEBVIEW_BUTTON_TEXT);
			if(button_text == null || button_text.length() <= 0)
			    button_text = getResources().getString(R.string.back);
		}
		else 
		{
			button_text = getResources().getString(R.string.back);
		}
		OnClickListener l = new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}	
		};
		setTitleButton(true, true, button_text, l);
	}

	@Override
	protected void initTitleRightButton()
	{
		setTitleButton(false, false, -1, null);
	}

	@Override
	protected int getTitleNameResId() 
	{		
		// A title id from the title extra is used only when it is positive; otherwise 0 is
		// returned.
		int forminResId = 0;
		Intent intent = getIntent();
        if(intent != null)
        {
        	forminResId = intent.getIntExtra(KHH_WEBVIEW_TITLE_ID, -1);        	
        	if(forminResId > 0)
        		return forminResId;
        	else
        		return 0;
        }
		else 
		{
			return 0;
		}
	}

}
