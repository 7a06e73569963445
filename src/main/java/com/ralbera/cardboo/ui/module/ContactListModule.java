/*
 * Assembles a contact list screen from one layout. It holds an optional search bar with a
 * configurable button, a ListView driven by the caller's adapter, an empty-list notice and an
 * optional add-member row. create stores the params, inflates the layout and runs the four init
 * steps in order, each returning quietly when its view or input is missing. Later calls such as
 * setEmptyNoticeLayoutVisible, updateCardList and the child-list getters use the views found and
 * the adapter given at create time. Before create they do nothing, or return null or 0.
 */
package com.ralbera.cardboo.ui.module;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.ralbera.cardboo.R;
import com.ralbera.cardboo.ui.adapter.BaseCardListAdapter;
import com.ralbera.cardboo.ui.callback.SearchbarModuleCallback;
import com.ralbera.cardboo.ui.callback.SingleTapCallBack;

import java.util.List;

public class ContactListModule extends BaseModule
{
	private RelativeLayout mEmptyMenberNoticeLayout = null;

	private LinearLayout mAddMemberLayoutContainer = null;

	private ListView mListView = null;

	/**
	 * Kept after create because the click listeners and the later public calls read the flags,
	 * callbacks and adapter from it.
	 */
	private ContactListModuleParams mContactListModuleParams = null;

	public ContactListModule(Context context)
	{
		super(context);
	}

	@Override
	protected int getViewResId()
	{
		return R.layout.module_contact_list;
	}

	private int getSearchBarMainResId()
	{
		return R.id.module_contact_list_searchbar_relativelayout_main;
	}

	private int getSearchBarContainerResId()
	{
		return R.id.module_contact_list_searchbar_linearlayout_container;
	}

	private int getSearchBarButtonResId()
	{
		return R.id.module_contact_list_searchbar_button_refresh;
	}

	private int getListResId()
	{
		return R.id.module_contact_list_listView;
	}

	private int getEmptyGroupNotifyResId()
	{
		return R.id.module_contact_list_group_is_null_container;
	}

	private int getAddMemberLayoutResId()
	{
		return R.id.module_contact_list_add_group_menber;
	}

	private int getAddMemberParentLayoutResId()
	{
		return R.id.module_contact_list_add_group_menber_container;
	}

	public View create(ContactListModuleParams params)
	{
		// Stored before createView so each init step can read it. A null value still inflates the
		// layout and finds the notice, but skips the search bar, list and add-member setup.
		mContactListModuleParams = params;
		createView();
		initSearchBar();
		initContactList();
		initNoticeLayout();
		initAddGroupMenberLayout();
		return mView;
	}

	private void initSearchBar()
	{
		if (mContext == null || mView == null || mContactListModuleParams == null)
		{
			return;
		}
		// Hiding removes the whole search bar area with GONE, and the button is then never
		// configured.
		if (mContactListModuleParams.isHideSearchBar)
		{
			RelativeLayout mainContainer = (RelativeLayout) mView.findViewById(getSearchBarMainResId());
			if (mainContainer == null)
			{
				return;
			}
			mainContainer.setVisibility(View.GONE);
		}
		else
		{
			// The button is set up only after the search bar view was added successfully.
			if (addSearchBar())
			{
				initButton();
			}
		}
	}

	private void initButton()
	{
		if (mView == null || mContactListModuleParams == null)
		{
			return;
		}
		Button button = (Button) mView.findViewById(getSearchBarButtonResId());
		if (button == null)
		{
			return;
		}
		if (mContactListModuleParams.isHideButton)
		{
			button.setVisibility(View.GONE);
		}
		else
		{
			button.setVisibility(View.VISIBLE);
			// Zero, the default, keeps the button text from the layout.
			if (mContactListModuleParams.mSearchBarButtonTextResId > 0)
			{
				button.setText(mContactListModuleParams.mSearchBarButtonTextResId);
			}
			// The listener rereads the params at click time and forwards to the same callback the
			// search bar was given.
			button.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					if (mContactListModuleParams != null && mContactListModuleParams.mSearchbarModuleCallback != null)
					{
						mContactListModuleParams.mSearchbarModuleCallback.onButtonSingleClick(v);
					}
				}
			});
		}
	}

	private boolean addSearchBar()
	{
		boolean result = false;
		if (mContext == null || mView == null)
		{
			return result;
		}
		LinearLayout containerLayout = (LinearLayout) mView.findViewById(getSearchBarContainerResId());
		if (containerLayout == null)
		{
			return result;
		}
		SearchBarModule model = new SearchBarModule(mContext);
		if (model == null)
		{
			return result;
		}
		// initSearchBar has already checked that the params are non-null before this runs.
		View searchView = model.create(mContactListModuleParams.mSearchbarModuleCallback);
		if (searchView == null)
		{
			return result;
		}
		containerLayout.addView(searchView);
		result = true;
		return result;
	}

	private void initContactList()
	{
		if (mContext == null || mView == null || mContactListModuleParams == null || mContactListModuleParams.mAdapter == null)
		{
			return;
		}
		mListView = (ListView) mView.findViewById(getListResId());
		if (mListView == null)
		{
			return;
		}
		mListView.setAdapter(mContactListModuleParams.mAdapter);
		// The adapter is handed the ListView it fills.
		mContactListModuleParams.mAdapter.setListView(mListView);
		mListView.setFastScrollEnabled(true);
		// A cache colour hint of 0 keeps the list background transparent while scrolling.
		mListView.setCacheColorHint(0);
		mListView.setDivider(mContext.getResources().getDrawable(R.drawable.contact_line));
		mListView.setDividerHeight(1);
	}

	private void initNoticeLayout()
	{
		if (mView == null)
		{
			return;
		}
		// Stays null if the layout lacks this id, which makes setEmptyNoticeLayoutVisible a no-op.
		mEmptyMenberNoticeLayout = (RelativeLayout) mView.findViewById(getEmptyGroupNotifyResId());
	}

	private void initAddGroupMenberLayout()
	{
		if (mView == null || mContactListModuleParams == null)
		{
			return;
		}
		mAddMemberLayoutContainer = (LinearLayout) mView.findViewById(getAddMemberParentLayoutResId());
		if (mAddMemberLayoutContainer == null)
		{
			return;
		}
		// Clicks reach the callback only when this flag is set and the inner add-member layout
		// exists.
		if (mContactListModuleParams.isShowAddMenberLayout)
		{
			mAddMemberLayoutContainer.setVisibility(View.VISIBLE);
			RelativeLayout addMemberLayout = (RelativeLayout) mView.findViewById(getAddMemberLayoutResId());
			if (addMemberLayout == null)
			{
				return;
			}
			addMemberLayout.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					if (mContactListModuleParams != null && mContactListModuleParams.mAddMemberLayoutCallBack != null)
					{
						mContactListModuleParams.mAddMemberLayoutCallBack.onItemClick();
					}
				}
			});
		}
		else
		{
			mAddMemberLayoutContainer.setVisibility(View.GONE);
		}
	}

	/**
	 * Switches between the list and the empty notice. It needs the list, notice and add-member
	 * container found by create, so it does nothing when the params had no adapter. With isShow
	 * true, the add-member row appears only if both isAddMemberShow and the params flag are true.
	 * With isShow false, the row keeps whatever visibility it had.
	 */
	public void setEmptyNoticeLayoutVisible(boolean isShow, boolean isAddMemberShow)
	{
		if (mListView == null || mEmptyMenberNoticeLayout == null || mAddMemberLayoutContainer == null
				|| mContactListModuleParams == null)
		{
			return;
		}
		if (isShow)
		{
			mListView.setVisibility(View.GONE);
			mEmptyMenberNoticeLayout.setVisibility(View.VISIBLE);
			if (isAddMemberShow && mContactListModuleParams.isShowAddMenberLayout)
			{
				mAddMemberLayoutContainer.setVisibility(View.VISIBLE);
			}
			else
			{
				mAddMemberLayoutContainer.setVisibility(View.GONE);
			}
		}
		else
		{
			mListView.setVisibility(View.VISIBLE);
			mEmptyMenberNoticeLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Does nothing until create has received params with an adapter.
	 */
	public <T> void updateCardList(List<T> newList)
	{
		if (mContactListModuleParams == null || mContactListModuleParams.mAdapter == null)
		{
			return;
		}
		mContactListModuleParams.mAdapter.updateCardList(newList);
	}

	public <T> List<T> getChildList()
	{
		if (mContactListModuleParams == null || mContactListModuleParams.mAdapter == null)
		{
			return null;
		}
		return mContactListModuleParams.mAdapter.getCurrentChildList();
	}

	public <T> List<T> getSelectChildList()
	{
		if (mContactListModuleParams == null || mContactListModuleParams.mAdapter == null)
		{
			return null;
		}
		return mContactListModuleParams.mAdapter.getSelectChildList();
	}

	/**
	 * Returns 0 when there are no params or no adapter.
	 */
	public int getSelectChildListCount()
	{
		if (mContactListModuleParams == null || mContactListModuleParams.mAdapter == null)
		{
			return 0;
		}
		return mContactListModuleParams.mAdapter.getSelectChildListCount();
	}

	/**
	 * Non-static inner class, so instances are made through a module instance with module.new
	 * ContactListModuleParams<...>(). T is the adapter's element type.
	 */
	public class ContactListModuleParams<T>
	{
		/**
		 * 搜索栏按钮显示文字
		 */
		public int mSearchBarButtonTextResId = 0;

		/**
		 * 设置是否隐藏搜索栏
		 */
		public boolean isHideSearchBar = false;

		/**
		 * 设置是否隐藏搜索栏按钮
		 */
		public boolean isHideButton = false;

		/**
		 * 设置是否显示‘设置成员’
		 */
		public boolean isShowAddMenberLayout = false;

		/**
		 * 名片列表
		 */
		public BaseCardListAdapter<T> mAdapter = null;

		/**
		 * SearchbarModuleCallback
		 */
		public SearchbarModuleCallback mSearchbarModuleCallback = null;

		/**
		 * ‘设置成员’按钮点击事件
		 */
		public SingleTapCallBack mAddMemberLayoutCallBack = null;
	}
}
