/*
 * Builds a ListView of groups backed by a ButtonListAdapter, then drives it. The module keeps the
 * ListView it created, and every later call reaches the adapter through it, so create must run
 * before the others; until then they return null or do nothing. getViewResId returns 0, so the
 * inherited createView never inflates a layout here.
 */
package com.ralbera.cardboo.ui.module;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ListView;

import com.ralbera.cardboo.R;
import com.ralbera.cardboo.database.model.GroupModel;
import com.ralbera.cardboo.ui.adapter.ButtonListAdapter;
import com.ralbera.cardboo.ui.callback.ListCallback;

import java.util.List;

public class ButtonListModule extends BaseModule {
	private ListView mListView = null;
	
	public ButtonListModule(Context context) {
		super(context);
	}
	
	public ListView create(boolean isShowNewCardCount, List<GroupModel> groupList, String currentGroupName, ListCallback callback) {
		if (null == mContext) {
			return null;
		}
		
		mListView = new ListView(mContext);
		if (null == mListView) {
			return null;
		}
		
		mListView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		// A divider height of 0 removes the lines between group rows.
		mListView.setDividerHeight(0);
		
		ButtonListAdapter adapter = createAdapter(mContext, currentGroupName, groupList, callback);
		if (null == adapter) {
			return mListView;
		}
		
		mListView.setAdapter(adapter);
		mListView.setBackgroundResource(R.drawable.client_bottom_bg);
		mListView.setPadding(0, 0, 0, 0);
		mListView.setFastScrollEnabled(true);
		mListView.setFadingEdgeLength(0);
		mListView.setCacheColorHint(0);
		// The adapter is given a reference to the list only when new-card counts are shown.
		if (isShowNewCardCount) {
			adapter.setListView(mListView);
		}
		return mListView;		
	}

	public void updateGroupList(List<GroupModel> groupList) {
		if (null == mListView) {
			return;
		}
		
		ButtonListAdapter adapter = (ButtonListAdapter) mListView.getAdapter();
		if (adapter != null) {
			adapter.updateGroupList(groupList);
			// Setting the same adapter again makes the list rebuild its rows from the new groups.
			mListView.setAdapter(adapter);
		}
	}
	
	private ButtonListAdapter createAdapter(Context context, String currentGroupName, List<GroupModel> groupList, ListCallback callback) {
		return new ButtonListAdapter(context, currentGroupName, groupList, callback);
	}

	@Override
	protected int getViewResId() {
		return 0;
	}
	
	public ListView getListView() {
		return mListView;
	}
	
	public GroupModel getCurrentGroupModel() {
		if (null == mListView || null == mListView.getAdapter()) {
			return null;
		}
		return ((ButtonListAdapter)mListView.getAdapter()).getCurrentGroupModel();
	}
	
	public void setSelectedGroupModel(GroupModel gm) {
		if (null == mListView || null == mListView.getAdapter() || null == gm) {
			return;
		}
		((ButtonListAdapter)mListView.getAdapter()).setSelectedGroup(gm);
		// Redraws the list so the new selection shows without waiting for another layout pass.
		mListView.invalidate();
	}
	
	public void updateNewCardCount(int count) {
		if (null == mListView) {
			return;
		}
		
		ButtonListAdapter adapter = (ButtonListAdapter)mListView.getAdapter();
		if (null == adapter) {
			return;
		}
		
		adapter.updateNewCardCount(count);
	}
}
