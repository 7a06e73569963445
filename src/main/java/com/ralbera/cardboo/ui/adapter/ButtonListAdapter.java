/*
 * Shows one button per group and tracks which group is current. Button highlighting compares each
 * group to mCurrentGroup by reference, so after updateGroupList reloads the list, findGroup maps
 * the old current group onto the matching object in the new list. Both a button click and
 * setSelectedGroup go through selectGroup, which redraws and then calls onItemClick. The
 * long-press report needs the ListView from setListView to give the visible positions.
 */
package com.ralbera.cardboo.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.ralbera.cardboo.R;
import com.ralbera.cardboo.database.model.GroupModel;
import com.ralbera.cardboo.ui.callback.ListCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * 群组按钮列表的适配器：每个群组一个按钮，当前群组的按钮显示为选中。
 * Clicking a group, or selecting one with setSelectedGroup, makes it current and reports it
 * through onItemClick; a long press reports the group with its position, the visible positions
 * and whether the list shows its last row. The new card count shows on the first group (all
 * cards) once the list view has been set.
 */
public class ButtonListAdapter extends BaseAdapter {
	private Context mContext = null;
	private LayoutInflater mInflater = null;
	private List<GroupModel> mGroupList = null;
	private ListCallback mCallback = null;
	private GroupModel mCurrentGroup = null;
	private ListView mListView = null;
	private int mNewCardCount = 0;

	public ButtonListAdapter(Context context, String currentGroupName, List<GroupModel> groupList, ListCallback callback) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		mGroupList = groupList != null ? groupList : new ArrayList<GroupModel>();
		mCallback = callback;

		// 初始选中名字为currentGroupName的群组
		if (currentGroupName != null) {
			// A null or unmatched name leaves no group current, so no button starts selected.
			for (GroupModel group : mGroupList) {
				if (group != null && currentGroupName.equals(group.mName)) {
					mCurrentGroup = group;
					break;
				}
			}
		}
	}

	@Override
	public int getCount() {
		return mGroupList.size();
	}

	@Override
	public Object getItem(int position) {
		return (position >= 0 && position < mGroupList.size()) ? mGroupList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			// The row is inflated without a parent, so the layout parameters on the XML root are
			// not applied.
			view = mInflater.inflate(R.layout.module_button_list_item, null);
		}

		final GroupModel group = (GroupModel) getItem(position);
		Button button = (Button) view.findViewById(R.id.module_button_list_btn);
		TextView countView = (TextView) view.findViewById(R.id.module_button_list_textView);
		// A missing group or button returns the row unbound, keeping whatever a recycled row last
		// showed.
		if (group == null || button == null) {
			return view;
		}

		button.setText(group.mName);
		button.setSelected(group == mCurrentGroup);
		button.setBackgroundResource(group == mCurrentGroup ? R.drawable.group_list_bg_selected : R.drawable.group_list_bg);

		// Listeners are set on every bind because rows are recycled; each one captures this bind's
		// group and position, not the row's earlier ones.
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectGroup(group);
			}
		});

		button.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				if (mCallback != null) {
					mCallback.onItemLongClick(group, position, getVisibleIndexs(), isInBottom());
				}
				return true;
			}
		});

		if (countView != null) {
			// 新名片数只显示在第一个群组（全部）上
			if (mListView != null && position == 0 && mNewCardCount > 0) {
				// Position 0 is taken as the all-cards group; the count shows only once
				// setListView has been called, even if updateNewCardCount came earlier.
				countView.setText(String.valueOf(mNewCardCount));
				countView.setVisibility(View.VISIBLE);
			} else {
				countView.setVisibility(View.GONE);
			}
		}
		return view;
	}

	public void setListView(ListView listView) {
		mListView = listView;
	}

	/**
	 * 更新群组列表；当前群组在新列表中找不到时（如已删除）没有当前群组
	 */
	public void updateGroupList(List<GroupModel> groupList) {
		mGroupList = groupList != null ? groupList : new ArrayList<GroupModel>();
		// A current group that is no longer in the list maps to null, and the next draw highlights
		// nothing.
		mCurrentGroup = findGroup(mCurrentGroup);
		notifyDataSetChanged();
	}

	public GroupModel getCurrentGroupModel() {
		return mCurrentGroup;
	}

	/**
	 * 选中群组，与点击该群组的按钮相同
	 */
	public void setSelectedGroup(GroupModel group) {
		if (group == null) {
			return;
		}
		GroupModel found = findGroup(group);
		// A group not in the list is still made current and reported, though no button matches it
		// by reference and none is highlighted.
		selectGroup(found != null ? found : group);
	}

	public void updateNewCardCount(int count) {
		mNewCardCount = count;
		notifyDataSetChanged();
	}

	private void selectGroup(GroupModel group) {
		mCurrentGroup = group;
		notifyDataSetChanged();
		if (mCallback != null) {
			mCallback.onItemClick(group);
		}
	}

	/**
	 * 在列表中找到与group相同的群组：自定义群组按ID比较，固定群组（ID为-1）按名字比较
	 */
	private GroupModel findGroup(GroupModel group) {
		if (group == null) {
			return null;
		}
		for (GroupModel item : mGroupList) {
			if (item == null) {
				continue;
			}
			if (item == group) {
				return item;
			}
			// A custom group matches by mID, so a reloaded group with mID 3 matches the list item
			// with mID 3 even as a different object; fixed groups all share mID -1, so only their
			// names tell them apart.
			if (group.mID != -1) {
				if (item.mID == group.mID) {
					return item;
				}
			} else if (item.mID == -1 && item.mName != null && item.mName.equals(group.mName)) {
				return item;
			}
		}
		return null;
	}

	/**
	 * 当前可见的列表项位置，没有列表视图时为null
	 */
	private List<Integer> getVisibleIndexs() {
		if (mListView == null) {
			return null;
		}
		List<Integer> indexs = new ArrayList<Integer>();
		// The range is inclusive, so with rows 4 to 9 visible the list holds six positions.
		for (int i = mListView.getFirstVisiblePosition(); i <= mListView.getLastVisiblePosition(); i++) {
			indexs.add(i);
		}
		return indexs;
	}

	/**
	 * 列表是否已显示到最后一项
	 */
	private boolean isInBottom() {
		// This is true when the last visible row is the last group, for example 10 groups with
		// last visible position 9.
		return mListView != null && mListView.getLastVisiblePosition() >= getCount() - 1;
	}
}
