/*
 * Builds a full-size ListView of TemplateModel rows backed by a GallerySelectorAdapter, with
 * one-pixel dividers, and later swaps the data shown in it. One shared instance is reached through
 * getInstance. create must have built the list first so that updateCardList finds a
 * GallerySelectorAdapter on it.
 */
package com.ralbera.cardboo.ui.module;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.widget.ListView;

import com.ralbera.cardboo.database.model.TemplateModel;
import com.ralbera.cardboo.ui.adapter.GallerySelectorAdapter;
import com.ralbera.cardboo.ui.callback.ListCallback;

import java.util.List;

public class GallerySelectorList {
	private static GallerySelectorList mInstance = null;
	
	/**
	 * ARGB color of the dividers drawn between rows.
	 */
	private final int mLine_color = 0xFFD4D4D4;
	
	private GallerySelectorList() {
	}
	
	/**
	 * Builds the shared instance on the first call and hands back that same object afterwards; the
	 * private constructor leaves this as the only way to get one.
	 */
	public static GallerySelectorList getInstance() {
		if (mInstance == null) {
			mInstance = new GallerySelectorList();
		}
		return mInstance;
	}

	/**
	 * Returns null when context is null; otherwise the list fills its parent and already has its
	 * adapter, with fast scrolling on.
	 */
	public ListView create(Context context, List<TemplateModel> templateList, ListCallback callback) {
		ListView listView = null;
		
		if (context == null) {
			return listView;
		}
		
		listView = new ListView(context);
		if (listView == null) {
			return null;
		}
		
		listView.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	    listView.setDivider(new ColorDrawable(mLine_color));
	    listView.setDividerHeight(1);
	    
	    GallerySelectorAdapter adapter = createAdapter(context, templateList, callback);
		if (adapter != null) {
			listView.setAdapter(adapter);
			listView.setFastScrollEnabled(true);
			listView.setCacheColorHint(0); // 设置默认背景色为透明色 滚动的时候不会出现黑色背影
		}
		
		return listView;
	}
	
	public void updateCardList(ListView listView, List<TemplateModel> templateList) {
		if (listView != null) {
			// The cast expects a list made by create; a list holding another adapter type throws
			// ClassCastException here.
			GallerySelectorAdapter adapter = (GallerySelectorAdapter) listView.getAdapter();
			if (adapter != null) {
				adapter.updateCardList(templateList);
				// Setting the same adapter again makes the ListView rebuild its rows from the new
				// data.
				listView.setAdapter(adapter);
			}
		}
	}
	
	private GallerySelectorAdapter createAdapter(Context context, List<TemplateModel> templateList, ListCallback callback) {
		return new GallerySelectorAdapter(context, templateList, callback);
	}

}
