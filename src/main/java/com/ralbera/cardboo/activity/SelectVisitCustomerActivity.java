/*
 * Activity that lets the user pick one customer card: a narrow left column lists groups and the
 * right side shows the selected group's cards with a search bar. onCreate gets the shared
 * GroupDataControl and a quick-search table, then initElement builds the views. A group click
 * reloads mCurCardGroupList for that group, and search text filters that same list. Checking any
 * card's checkbox ends the activity with that card as the result, while the cancel button ends it
 * with RESULT_CANCELED.
 */
package com.ralbera.cardboo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.ralbera.cardboo.R;
import com.ralbera.cardboo.data.GroupDataControl;
import com.ralbera.cardboo.database.model.CardModel;
import com.ralbera.cardboo.database.model.GroupModel;
import com.ralbera.cardboo.ui.adapter.BaseCardListAdapter;
import com.ralbera.cardboo.ui.adapter.ContactCardListAdapter;
import com.ralbera.cardboo.ui.callback.ContactListModuleCallBack;
import com.ralbera.cardboo.ui.callback.ListCallback;
import com.ralbera.cardboo.ui.callback.SearchbarModuleCallback;
import com.ralbera.cardboo.ui.module.ButtonListModule;
import com.ralbera.cardboo.ui.module.ContactListModule;
import com.ralbera.cardboo.ui.search.ContactQuickSearchTable;
import com.ralbera.middleware.util.CommonUtil;

import java.util.List;

/**
 * 选择拜访客户
 * 
 */
public class SelectVisitCustomerActivity extends CardbooBaseActivity{
	private ContactListModule mContactListModule = null;
	private ButtonListModule mGroupListModule = null;
	/**
	 * Filled once by initGroupList; initContactCardList and initElement read its first entry as
	 * the initially shown group.
	 */
	private List<GroupModel> mGroupList = null;
	/**
	 * Cards of the group on screen, written only by getCardByGroup; it is the source for search
	 * filtering and for the empty-state check.
	 */
	private List<CardModel> mCurCardGroupList = null;
	private GroupDataControl mGroupDataControl = null;
	/**
	 * Set together with the title text; refreshDisplay compares against it to skip reloading the
	 * group already shown.
	 */
	private String mCurrentGroupName = null;
	
	private EditText mSeardhEditText = null;
	
	private ContactQuickSearchTable mContactQuickSearchTable = null;
	/**
	 * Last search result, reset to null when the search text is cleared.
	 */
	private List<CardModel> mFilteredCardList = null;

	/****************************************************************
	 * 以下onXXXX
	 ****************************************************************/

	@Override
	protected int getTitleViewResId() {
		return R.id.activity_select_visit_custom_title;
	}
	
	@Override
	protected void initTitleLeftButton() {
		setTitleButton(true, false, -1, null);
	}

	@Override
	protected void initTitleRightButton() {
		setTitleButton(false, false, -1, null);
	}

	@Override
	protected int getTitleNameResId() {
		// The title text is set at runtime by updateTitleName with the current group name.
		return 0;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_visit_custom);
		mGroupDataControl = GroupDataControl.getInstance(getApplicationContext());
		
		mContactQuickSearchTable = new ContactQuickSearchTable();
		
		initElement();
	}
	
	/****************************************************************
	 * 以下私有方法
	 ****************************************************************/	
	private void initElement()
	{
		// initGroupList must run before initContactCardList, because the card list takes its
		// starting cards from mGroupList's first entry; reversed, it would start without cards.
		initTitle();
		
		// 初始化分组列表
		initGroupList();
		
		//初始化名片列表
		initContactCardList();
		
		initCancleButton();
		
		// 初始化当前分组名称
		if (mGroupList != null && mGroupList.size() > 0 && mGroupList.get(0) != null && mGroupList.get(0).mName != null)
		{
			// Shows the first group's name, matching the cards loaded at start, and seeds
			// mCurrentGroupName.
			updateTitleName(mGroupList.get(0).mName);
		}
	}
	
	private void initCancleButton()
	{
		Button cancleButton = (Button) findViewById(getCancleButtonResId());
		if (cancleButton != null)
		{
			cancleButton.setText(android.R.string.cancel);
			cancleButton.setOnClickListener(new View.OnClickListener() {
	
				@Override
				public void onClick(View v) {
					// Cancel passes no card, so the caller gets RESULT_CANCELED.
					exit(true, null);
				}
			});
		}
	}
	
	/**
	 * 初始化分组列表
	 */
	private void initGroupList()
	{
		LinearLayout groupContainer = (LinearLayout) findViewById(getGroupListContainerResId());
		if (groupContainer == null)
		{
			return;
		}
		
		// Fixes the group column at 72dp wide, converted to pixels for this screen, and full
		// height.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(CommonUtil.dip2px(this, 72.0F), LinearLayout.LayoutParams.MATCH_PARENT);
		if (layoutParams == null)
		{
			return;
		}
		groupContainer.setLayoutParams(layoutParams);
		
		mGroupListModule = new ButtonListModule(this);
		if (mGroupListModule == null)
		{
			return;
		}
		
		mGroupList = mGroupDataControl.getAllGroups(true, false);
		
		// With no groups, no group list is added and the card list also starts empty.
		if (mGroupList == null || mGroupList.size() <= 0)
		{
			return;
		}
		
		// The first group's name is passed with the list; it is the same group whose cards are
		// loaded first.
		ListView groupsList = mGroupListModule.create(false, mGroupList, mGroupList.get(0).mName, new ListCallback() {
			
			@Override
			public <T> void onItemLongClick(T model, int position, List<Integer> location, boolean isCard) {
			}
			
			@Override
			public <T> void onItemLongClick(T model)
			{
			}
			
			@Override
			public <T> void onItemClick(T model)
			{
				if (model == null)
				{
					return;
				}
				
				// Reload first so checkContactListState sees the new group's cards when it decides
				// whether to show the empty notice.
				refreshDisplay((GroupModel)model);
				checkContactListState((GroupModel)model);

			}
		});
		
		if (groupsList == null)
		{
			return;
		}
		
		groupsList.setFastScrollEnabled(false);
		groupsList.setVerticalScrollBarEnabled(false);
		groupContainer.addView(groupsList);
	}

	/**
	 * 初始化名片列表信息
	 */
	private void initContactCardList()
	{
		LinearLayout contactListContainer = (LinearLayout) findViewById(getContactListContainerResId());
		if (contactListContainer == null)
		{
			return;
		}
		
		mContactListModule = new ContactListModule(this);
		if (mContactListModule == null)
		{
			return;
		}
		
		ContactListModule.ContactListModuleParams<CardModel> contactListModuleParams = mContactListModule.new ContactListModuleParams<CardModel>();
		if (contactListModuleParams == null)
		{
			return;
		}
		
		BaseCardListAdapter.BaseCardListAdapterParams<CardModel> baseCardListAdapterParams = new BaseCardListAdapter.BaseCardListAdapterParams<CardModel>();
		if (baseCardListAdapterParams == null)
		{
			return;
		}
		baseCardListAdapterParams.isShowQuickAction = false;
		baseCardListAdapterParams.isShowCheckBox = true;
		// Only onCheckedChanged acts: any checkbox change, checked or unchecked, returns that card
		// at once.
		baseCardListAdapterParams.mCallback = new ContactListModuleCallBack() {

			@Override
			public void onListSingleClick(View v, CardModel card) {
				
			}

			@Override
			public void onListLongPress(View v, CardModel card)
			{
				return;
			}

			@Override
			public void onCheckedChanged(boolean isChecked, CardModel card)
			{
				exit(false, card);
				return;
			}
		};
		
		if (mGroupList != null && mGroupList.size() > 0)
		{
			// getCardByGroup also stores the cards in mCurCardGroupList, so search works on the
			// initial group before any click.
			baseCardListAdapterParams.mCardList = getCardByGroup(mGroupList.get(0));
		}
		
		contactListModuleParams.mAdapter = new ContactCardListAdapter(this, baseCardListAdapterParams);
		
		contactListModuleParams.mSearchbarModuleCallback = new SearchbarModuleCallback() {
			
			@Override
			public void onTextChanged(String searchText)
			{
				SelectVisitCustomerActivity.this.doFilter(searchText);
				return;
			}
			
			@Override
			public void onButtonSingleClick(View view)
			{
				return;
			}
		};
		
		contactListModuleParams.isHideButton = true;

		View contactListView = mContactListModule.create(contactListModuleParams);
		if (contactListView == null)
		{
			return;
		}
		
		// Keeps the search field taken from inside the module's view.
		initSearchEditView(contactListView);

		contactListContainer.addView(contactListView);
	}
	
	private void doFilter(String filterStr)
	{
		// Does nothing until a group's cards have been loaded.
		if (mContactQuickSearchTable == null || mCurCardGroupList == null)
		{
			return;
		}
		
		try
		{
			// An empty text shows the whole group again. Otherwise only the current group is
			// searched: with cards A, B, C and text "A", the list shows whatever subset the search
			// table returns.
			if (filterStr == null || filterStr.length() <= 0)
			{
				mFilteredCardList = null;
				updateCardListEX(mCurCardGroupList);
			}
			else
			{
				mFilteredCardList = mContactQuickSearchTable.search(mCurCardGroupList, filterStr);
				updateCardListEX(mFilteredCardList);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		return;
	}
	
	private void initSearchEditView(View contactListView)
	{
		try
		{
			mSeardhEditText = ((EditText)contactListView.findViewById(R.id.search_bar_module_editText_search));
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	private int getGroupListContainerResId()
	{
		return R.id.activity_select_visit_custom_grouplist_container;
	}
	
	private int getContactListContainerResId()
	{
		return R.id.activity_select_visit_custom_cardlist_container;
	}
	
	private int getCancleButtonResId()
	{
		return R.id.activity_select_visit_custom_button_cancle;
	}
	
	private void updateTitleName(String groupName)
	{
		// Title and current group name change only when the title view exists.
		if (mTitleNameView != null)
		{
			mTitleNameView.setText(groupName);
			mCurrentGroupName = groupName;
		}
	}
	
	protected void exit(boolean cancle,CardModel card)
	{
		if (cancle)
		{
			setResult(RESULT_CANCELED);
		}
		else
		{
			// The result reuses the launching intent with a "card" extra; if there is no intent,
			// RESULT_OK is sent without a card.
			Intent intent = getIntent();
			if (intent == null)
			{
				setResult(RESULT_OK);
			}
			else
			{
				intent.putExtra("card", card);
				setResult(RESULT_OK, intent);
			}
		}
		
		this.finish();
	}
	
	private List<CardModel> getCardByGroup(GroupModel group)
	{
		if (mGroupDataControl != null)
		{
			// Replaces the current group list as a side effect; callers such as updateCardList
			// rely on this field, not the return value.
			mCurCardGroupList = mGroupDataControl.getCardByGroup(group);
			return mCurCardGroupList;
		}
		
		return null;
	}
	
	/**
	 * 刷新显示
	 * @param group
	 */
	private void refreshDisplay(GroupModel group)
	{
		// Names are compared ignoring case, so clicking "clients" while "Clients" is shown does
		// not reload.
		if (group == null || mCurrentGroupName.compareToIgnoreCase(group.mName) == 0)
		{
			return;
		}
		
		// 更新标题
		updateTitleName(group.mName);

		updateCardList(group);
	}
	
	/**
	 * 根据分组列表更新名片列表
	 * @param group
	 */
	private void updateCardList(GroupModel group)
	{
		getCardByGroup(group);
		updateCardListEX(mCurCardGroupList);
		return;
	}
	
	private void updateCardListEX(List<CardModel> list)
	{
		// Shows the given list as is, so callers pass either the full group list or the filtered
		// one.
		mContactListModule.updateCardList(list);
	}
	
	/**
	 * 根据分组列表检查是否为空状态
	 * @param group
	 */
	private void checkContactListState(GroupModel group)
	{
		if (mGroupListModule == null || mContactListModule == null || group == null)
		{
			return;
		}
		
		boolean isShow = false;
		// Tests the group's full card list, not the search result, so the notice shows only when
		// the group itself has no cards.
		if (mCurCardGroupList == null || mCurCardGroupList.size() <= 0)
		{
			isShow = true;
		}
		
		mContactListModule.setEmptyNoticeLayoutVisible(isShow, false);
		
		return;
	}
}
