/*
 * Builds and refreshes ListViews of visit plans through one shared instance: create makes a list
 * with a one-pixel divider and a VisitListAdapter over the given parameters, and updateList pushes
 * a new plan list into that adapter.
 */
package com.ralbera.cardboo.ui.module;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.ListView;

import com.ralbera.cardboo.database.model.VisitPlanModel;
import com.ralbera.cardboo.ui.adapter.BaseListAdapter;
import com.ralbera.cardboo.ui.adapter.VisitListAdapter;

import java.util.List;

public class VisittListModule {
	private final int mLine_color = 0xffd4d4d4;
	private static VisittListModule mInstance = null;

	private VisittListModule() {
	}

	public ListView create(Context context,
			BaseListAdapter.ListAdapterParams<VisitPlanModel> plist) {

		// A null context gives null instead of a list.
		if (context == null) {
			return null;
		} else {
			ListView listview = new ListView(context);
			if (listview == null) {
				return null;
			}

			listview.setDivider(new ColorDrawable(mLine_color));
			listview.setDividerHeight(1);

			VisitListAdapter adapter = createAdapter(context, plist, listview);
			if (adapter != null) {
				listview.setAdapter(adapter);
				listview.setFastScrollEnabled(true);
				listview.setCacheColorHint(Color.TRANSPARENT);
			}

			return listview;
		}
	}
	
	/**
	 * Expects the adapter to be a VisitListAdapter, as create sets it; setting the adapter again
	 * makes the list rebuild its rows from the updated data.
	 */
	public void updateList(ListView listview, List<VisitPlanModel> list){
		if (listview != null) {
			VisitListAdapter adapter = (VisitListAdapter) listview.getAdapter();
			if(adapter != null) {
				adapter.updateList(list);
				listview.setAdapter(adapter);
			}
		}
	}

	private VisitListAdapter createAdapter(Context context,
			BaseListAdapter.ListAdapterParams<VisitPlanModel> plist, ListView listView) {
		VisitListAdapter adapter = new VisitListAdapter(context, plist,
				listView);
		return adapter;
	}

	/**
	 * Created on the first call and reused afterwards; it keeps no per-list state, so one instance
	 * serves every list.
	 */
	public static VisittListModule getInstance() {
		if (mInstance == null) {
			mInstance =  new VisittListModule();	
		}
		return mInstance;
	}
}
