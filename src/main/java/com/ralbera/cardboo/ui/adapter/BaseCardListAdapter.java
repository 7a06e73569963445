/*
 * Holds the card list shown in a ListView and builds rows through the abstract getChildView or
 * updateChildView, choosing by whether the list view offers a recycled row. The params object is
 * kept and read later, and its mCardList is used directly as the shown list rather than copied.
 * showQuickAction creates the menu lazily through initQuickAction, lets prepareShowItems adjust it
 * for the card, then shows it with a listener bound to that card.
 */
package com.ralbera.cardboo.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.ralbera.cardboo.ui.callback.ContactListModuleCallBack;
import com.ralbera.cardboo.ui.callback.QuickActionCallback;
import com.ralbera.cardboo.ui.quickaction.QuickAction;
import com.ralbera.cardboo.util.UserPreferences;

import java.util.ArrayList;
import java.util.List;

/**
 * 名片列表适配器的基类：保存当前显示的列表和多选时选中的列表，提供快捷操作菜单。
 * Subclasses build and rebind the rows, fill the quick-action menu and decide which of its items
 * show for a card. The selection list survives updateCardList, so a filter keeps the checked cards.
 */
public abstract class BaseCardListAdapter<T> extends BaseAdapter {

	/**
	 * A plain options bag read by the adapter and its subclasses; its defaults show the
	 * quick-action menu and hide check boxes.
	 */
	public static class BaseCardListAdapterParams<T> {
		/**
		 * 名片列表
		 */
		public List<T> mCardList = null;

		/**
		 * 列表项的单击、长按和选中回调
		 */
		public ContactListModuleCallBack mCallback = null;

		/**
		 * 快捷操作菜单项的点击回调，参数为动作ID和名片
		 */
		public QuickActionCallback mQuickActionCallback = null;

		/**
		 * 是否显示快捷操作菜单
		 */
		public boolean isShowQuickAction = true;

		/**
		 * 是否显示选择框（多选）
		 */
		public boolean isShowCheckBox = false;

		/**
		 * 快捷操作菜单左边的偏移量（dip），默认为群组列表的宽度
		 */
		public float mQuickActionMarginLeft = 72.0F;
	}

	protected Context mContext = null;

	protected BaseCardListAdapterParams<T> mParams = null;

	/**
	 * Blank placeholder a subclass returns when it cannot build a row, so the list view never
	 * receives null.
	 */
	protected View mView = null;

	/**
	 * 显示本适配器的列表，由setListView设置
	 */
	protected ListView mListView = null;

	/**
	 * 选中的项目（多选时）
	 */
	protected List<T> mSelectList = null;

	/**
	 * 快捷操作菜单，第一次显示时由initQuickAction创建
	 */
	protected QuickAction mQuickAction = null;

	protected UserPreferences mUserPreferences = null;

	/**
	 * 当前显示的列表
	 */
	private List<T> mChildList = null;

	public BaseCardListAdapter(Context context, BaseCardListAdapterParams<T> params) {
		mContext = context;
		mParams = params;
		mView = new View(context);
		mUserPreferences = UserPreferences.getInstance(context);
		mSelectList = new ArrayList<T>();
		// A null params or params.mCardList leaves an empty list, so the adapter shows no rows
		// rather than failing.
		if (params != null && params.mCardList != null) {
			mChildList = params.mCardList;
		} else {
			mChildList = new ArrayList<T>();
		}
	}

	@Override
	public int getCount() {
		return mChildList != null ? mChildList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Out-of-range positions give null, which getView answers with the blank mView.
		return (mChildList != null && position >= 0 && position < mChildList.size()) ? mChildList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressWarnings("unchecked")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		T item = (T) getItem(position);
		// This covers both an out-of-range position and a null element stored in the list; either
		// way the row is the blank placeholder.
		if (item == null) {
			return mView;
		}
		// A null convertView builds a new row; otherwise the recycled row is bound to this item.
		View view = convertView == null ? getChildView(item) : updateChildView(convertView, item);
		return view != null ? view : mView;
	}

	public void setListView(ListView listView) {
		mListView = listView;
	}

	/**
	 * 更新显示的列表，null时显示空列表
	 */
	public void updateCardList(List<T> list) {
		// notifyDataSetChanged makes the ListView ask getView again for every visible row of the
		// new list.
		mChildList = list != null ? list : new ArrayList<T>();
		notifyDataSetChanged();
	}

	public List<T> getCurrentChildList() {
		return mChildList;
	}

	public List<T> getSelectChildList() {
		return mSelectList;
	}

	public int getSelectChildListCount() {
		return mSelectList != null ? mSelectList.size() : 0;
	}

	/**
	 * 在view处为card显示快捷操作菜单，菜单项的点击交给mQuickActionCallback
	 */
	protected void showQuickAction(View view, final T card) {
		if (view == null || card == null) {
			return;
		}
		// The menu is built once, on first use, and reused for every later card; if
		// initQuickAction leaves it null nothing is shown.
		if (mQuickAction == null) {
			initQuickAction();
			if (mQuickAction == null) {
				return;
			}
		}

		// This runs before the listener is set and the menu is shown, so the visible items match
		// this card rather than the previous one.
		prepareShowItems(card);

		// A new listener on each call binds the click to this call's card, because one menu object
		// serves every row.
		mQuickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
			@Override
			public void onItemClick(int actionId) {
				if (mParams != null && mParams.mQuickActionCallback != null) {
					mParams.mQuickActionCallback.onItemClick(actionId, card);
				}
			}
		});
		mQuickAction.show(view);
	}

	/**
	 * 创建一个新的列表项视图
	 */
	protected abstract View getChildView(T item);

	/**
	 * 把复用的列表项视图绑定到新的项目
	 */
	protected abstract View updateChildView(View view, T item);

	/**
	 * 创建快捷操作菜单mQuickAction并添加菜单项
	 */
	protected abstract void initQuickAction();

	/**
	 * 显示菜单前，根据项目决定显示哪些菜单项
	 */
	protected abstract void prepareShowItems(T item);
}
