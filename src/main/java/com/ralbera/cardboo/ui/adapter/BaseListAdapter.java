/*
 * Backs a ListView with a list and hands row creation to subclasses: getView looks up the item,
 * records its position and calls getChildView for a fresh row or updateChildView for a recycled
 * one. The list, the delete flag and the callback are copied out of the params at construction, so
 * later reassignments in the params object are not seen. updateList replaces only the list.
 */
package com.ralbera.cardboo.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.ralbera.cardboo.ui.callback.ListCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表适配器的基类：保存列表、回调和是否处于删除（多选）状态，由子类创建和绑定列表项视图。
 * mPosition holds the position of the row being bound while getChildView or updateChildView runs.
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {

	public static class ListAdapterParams<T> {
		/**
		 * 列表
		 */
		public List<T> mList = null;

		/**
		 * 是否处于删除状态（显示选择框）
		 */
		public boolean mIsDel = false;

		/**
		 * 列表项点击回调
		 */
		public ListCallback mCallback = null;
	}

	protected Context mContext = null;

	protected List<T> mList = null;

	protected ListCallback mCallback = null;

	protected boolean mIsDel = false;

	/**
	 * 正在绑定的列表项的位置
	 */
	protected int mPosition = 0;

	/**
	 * Blank placeholder a subclass returns when it cannot build a row, so the list view never
	 * receives null.
	 */
	protected View mView = null;

	public BaseListAdapter(Context context, ListAdapterParams<T> params) {
		mContext = context;
		mView = new View(context);
		if (params != null) {
			mList = params.mList;
			mIsDel = params.mIsDel;
			mCallback = params.mCallback;
		}
		// mList is never null after this point, which lets getCount and getItem use it without a
		// check.
		if (mList == null) {
			mList = new ArrayList<T>();
		}
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return (position >= 0 && position < mList.size()) ? mList.get(position) : null;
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
		// This is set before the subclass call so the row being built can read its own position;
		// afterwards it holds only the last bound row.
		mPosition = position;
		// A null convertView builds a new row; otherwise the recycled row is bound to this item.
		View view = convertView == null ? getChildView(item) : updateChildView(convertView, item);
		return view != null ? view : mView;
	}

	/**
	 * 更新列表，null时显示空列表
	 */
	public void updateList(List<T> list) {
		mList = list != null ? list : new ArrayList<T>();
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
