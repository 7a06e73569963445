/*
 * Builds a full-size ListView whose adapter comes from the subclass's createAdapter, and later
 * pushes a new card list into that same adapter. create must run first, because updateCardList
 * reads the adapter back from the ListView and casts it to BaseSystemContactListAdapter.
 */
package com.ralbera.cardboo.ui.module;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ListView;

import com.ralbera.cardboo.database.model.CardModel;
import com.ralbera.cardboo.ui.adapter.BaseSystemContactListAdapter;
import com.ralbera.cardboo.ui.callback.CardListCallback;

import java.util.List;

public abstract class BaseCardList {
	private static final int LISTVIEW_BG = 0xFFFAFAFA;
	
	public ListView create(Context context, List<CardModel> cardList, CardListCallback callback) {
		if (null == context) {
			return null;
		}
		
		ListView lv = new ListView(context);
		if (null == lv) {
			return null;
		}
		
		lv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		
		BaseSystemContactListAdapter adapter = createAdapter(context, cardList, callback);
		// When the subclass returns no adapter, the list is still returned, but it is empty and
		// has no fast scroll.
		if (adapter != null) {
			lv.setAdapter(adapter);
			lv.setFastScrollEnabled(true);
			// A cache color hint of 0 makes the scrolling cache transparent, so rows are drawn
			// over whatever lies behind the list.
			lv.setCacheColorHint(0);
		}
		return lv;
	}

	public void updateCardList(ListView listView, List<CardModel> cardList) {
		if (null == listView) {
			return;
		}
		
		BaseSystemContactListAdapter adapter = (BaseSystemContactListAdapter) listView.getAdapter();
		if (adapter != null) {
			adapter.updateCardList(cardList);
			// Setting the same adapter again makes the ListView rebuild its rows from the updated
			// data.
			listView.setAdapter(adapter);
		}
	}

	protected abstract BaseSystemContactListAdapter createAdapter(Context context, List<CardModel> cardList, CardListCallback callback);
}
