/*
 * Adapts a list of phone-contact items to a ListView: getView fetches the item and delegates to
 * getChildView for a new row or updateChildView for a recycled one. updateCardList swaps the list
 * and refreshes the view. The list passed in is used directly, so the caller and the adapter share
 * it, and the callback is stored for subclasses to attach to rows.
 */
package com.ralbera.cardboo.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.ralbera.cardboo.ui.callback.CardListCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * 手机通讯录联系人列表适配器的基类：保存列表和回调，由子类创建和绑定列表项视图。
 */
public abstract class BaseSystemContactListAdapter<T> extends BaseAdapter {

	protected Context mContext = null;

	/**
	 * 显示的列表，不为null
	 */
	protected List<T> mCardList = null;

	protected CardListCallback mCallback = null;

	/**
	 * Blank placeholder a subclass returns when it cannot build a row, so the list view never
	 * receives null.
	 */
	protected View mView = null;

	public BaseSystemContactListAdapter(Context context, List<T> cardList, CardListCallback callback) {
		mContext = context;
		// Null becomes an empty list here and in updateCardList, which is why getCount and getItem
		// read mCardList without checking it.
		mCardList = cardList != null ? cardList : new ArrayList<T>();
		mCallback = callback;
		mView = new View(context);
	}

	@Override
	public int getCount() {
		return mCardList.size();
	}

	@Override
	public Object getItem(int position) {
		return (position >= 0 && position < mCardList.size()) ? mCardList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressWarnings("unchecked")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		T item = (T) getItem(position);
		if (item == null) {
			return mView;
		}
		// A null convertView builds a new row; otherwise the recycled row is bound to this item.
		View view = convertView == null ? getChildView(item) : updateChildView(convertView, item);
		return view != null ? view : mView;
	}

	/**
	 * 更新显示的列表，null时显示空列表
	 */
	public void updateCardList(List<T> cardList) {
		mCardList = cardList != null ? cardList : new ArrayList<T>();
		notifyDataSetChanged();
	}

	/**
	 * 创建一个新的列表项视图
	 */
	protected abstract View getChildView(T item);

	/**
	 * 把复用的列表项视图绑定到新的项目
	 */
	protected abstract View updateChildView(View view, T item);
}
