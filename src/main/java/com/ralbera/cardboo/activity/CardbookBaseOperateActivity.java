/*
 * Base screen for batch operations on contact cards. It fills a checkable contact list from the
 * subclass's card list, filters it from the search bar and shows the selected count on the operate
 * button. The operate button runs the subclass's operateData on a pool thread, then closes with
 * RESULT_OK. The cancel button closes with RESULT_CANCELED. Subclasses supply the cards, the
 * operation and the progress and button text resources; a resource id of zero or less hides that
 * button or skips the progress dialog.
 */
package com.ralbera.cardboo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.ralbera.cardboo.R;
import com.ralbera.cardboo.data.GroupDataControl;
import com.ralbera.cardboo.database.model.CardModel;
import com.ralbera.cardboo.ui.adapter.BaseCardListAdapter;
import com.ralbera.cardboo.ui.adapter.ContactCardListAdapter;
import com.ralbera.cardboo.ui.callback.ContactListModuleCallBack;
import com.ralbera.cardboo.ui.callback.SearchbarModuleCallback;
import com.ralbera.cardboo.ui.module.ContactListModule;
import com.ralbera.cardboo.ui.search.ContactQuickSearchTable;
import com.ralbera.middleware.threads.KhhNetThreadPool;

import java.util.List;

/**
 * <p>
 * CardbookBaseOperateActivity
 * </p>
 * 
 * <p>文件描述：卡簿基础操作Activity
 * 类说明：卡簿基础操作Activity
 * 
 * </p>
 */
public abstract class CardbookBaseOperateActivity extends CardbooBaseActivity 
{
	/**
	 * Data Control
	 */
	protected GroupDataControl				mGroupDataControl 				= null;
	
	/**
	 * Kept as a field because updateButtonText rewrites its label when the selection changes.
	 */
	private Button							mOperateButton 					= null;
	
	/**
	 * Contact list module
	 */
	private ContactListModule 				mContactListModule				= null;
	
	/**
	 * Read from the "group_id" extra; it stays -1 when the extra is absent.
	 */
	protected int							mGroupID						= -1;
	

	private ContactQuickSearchTable 		mContactQuickSearchTable 		= null;
	
	protected List<CardModel>				mCardList						= null;
	/**
	 * Holds the current search result, or null when no filter text is set.
	 */
	protected List<CardModel>				mFilteredCardList				= null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

		// The layout must be set before initElement, because every init step looks up its views
		// here.
		setContentView(R.layout.activity_operate_members);
		
		mContactQuickSearchTable = new ContactQuickSearchTable();
		
		mGroupDataControl = GroupDataControl.getInstance(getApplicationContext());
		mContactListModule = new ContactListModule(this);
		
		Intent intent = getIntent();
		if(intent != null)
		{
			// Read before initElement so that subclasses can use the group id in
			// getContactCardModels.
			mGroupID = intent.getIntExtra("group_id", -1);
		}
		
		initElement();
	}
	
	private void	initElement()
	{
		initTitle();
		initBottomLeftButton();
		initBottomRightButton();
		// This loads mCardList, so it must run before checkContactListState, which reads the list.
		initContactList();
		
		checkContactListState();
	}
	
	@Override
	protected int getTitleViewResId() 
	{
		return R.id.activity_operate_title;
	}

	@Override
	protected void initTitleLeftButton() 
	{
		setTitleButton(true, false, -1, null);
	}

	@Override
	protected void initTitleRightButton() 
	{
		setTitleButton(false, false, -1, null);
	}

	private void	initBottomLeftButton()
	{
		mOperateButton = (Button)findViewById(R.id.activity_operate_button_operate);
		if(mOperateButton != null)
		{
			int leftResId = this.getLeftButtonResId();
			if(leftResId <= 0)
			{
				mOperateButton.setVisibility(View.GONE);
			}
			else
			{
				mOperateButton.setText(leftResId);
				
				mOperateButton.setOnClickListener(new View.OnClickListener() 
				{
					@Override
					public void onClick(View v) 
					{
						perpareOperateData();
					}
				});
			}
		}
	}

	private void perpareOperateData()
	{
		int progressResID = this.getProgressDialogResId();
		// The progress dialog shows only for a positive resource id; the operation runs either
		// way.
		if(progressResID > 0)
		{
			showProgressBar(progressResID);
		}
		
		KhhNetThreadPool threadPool = KhhNetThreadPool.getInstance();
		if(threadPool != null)
		{
			threadPool.runInThread(new Runnable() 
			{
				@Override
				public void run() 
				{
					// The selection is read and operateData runs on the pool thread, so subclass
					// code there must not touch views.
					List<CardModel>  selectModels = mContactListModule.getSelectChildList();
					CardbookBaseOperateActivity.this.operateData(selectModels);
					
					// Hiding the progress and closing are posted back to the UI thread. Without a
					// handler the screen stays open after the operation.
					if(mHandler != null)
					{
						mHandler.post(new Runnable()
						{
							@Override
							public void run() 
							{
								CardbookBaseOperateActivity.this.hideProgressBar();
								CardbookBaseOperateActivity.this.exit(false);
							}
						});
					}
				}
			});
		}
	}
	
	private void	initBottomRightButton()
	{
		Button rightButton = (Button)findViewById(R.id.activity_operate_button_cancle);
		if(rightButton != null)
		{
			int rightResId = this.getRightButtonResId();
			if(rightResId <= 0)
			{
				rightButton.setVisibility(View.GONE);
			}
			else
			{
				rightButton.setText(rightResId);
				
				rightButton.setOnClickListener(new View.OnClickListener() 
				{
					@Override
					public void onClick(View v) 
					{
						// Cancel closes without touching the data, which tells the caller the user
						// backed out.
						CardbookBaseOperateActivity.this.exit(true);
					}
				});
			}
		}
	}
	
	private void	initContactList()
	{
		if(mContactListModule != null)
		{
			LinearLayout listContainer = (LinearLayout)findViewById(R.id.activity_operate_contactlist_container);
			if(listContainer != null)
			{
				ContactListModule.ContactListModuleParams<CardModel> params = mContactListModule.new ContactListModuleParams<CardModel>();
				if(params != null)
				{
					BaseCardListAdapter.BaseCardListAdapterParams<CardModel> adapterParams = new BaseCardListAdapter.BaseCardListAdapterParams<CardModel>();
					if(adapterParams != null)
					{
						adapterParams.isShowQuickAction = false;
						adapterParams.isShowCheckBox = true;
						
						// The subclass list is the one source for the adapter, the filter and the
						// empty check.
						mCardList = this.getContactCardModels();
						adapterParams.mCardList = mCardList;
						adapterParams.mCallback = new ContactListModuleCallBack()
						{
							@Override
							public void onListSingleClick(View view, CardModel model) 
							{
							
							}

							@Override
							public void onListLongPress(View view, CardModel model) 
							{
								
							}

							@Override
							public void onCheckedChanged( boolean isChecked, CardModel model)
							{
								// Every check change refreshes the count shown on the operate
								// button.
								CardbookBaseOperateActivity.this.updateButtonText();
							}				
						};
						
						params.mAdapter = new ContactCardListAdapter(this, adapterParams);
						
						params.mSearchbarModuleCallback = new SearchbarModuleCallback()
						{
							@Override
							public void onTextChanged(String text) 
							{
								CardbookBaseOperateActivity.this.doFilter(text);
							}
		
							@Override
							public void onButtonSingleClick(View view) 
							{
							
							}						
						};
					
						// Only the search field of the search bar is used; its button is hidden
						// and its click is ignored.
						params.isHideButton = true;
						
						View view = mContactListModule.create(params);
						if(view != null)
						{
							listContainer.addView(view);
						}
					}
				}
			}
		}
	}
	
	protected void updateButtonText()
	{
		if(mOperateButton != null && mContactListModule != null && getLeftButtonResId() > 0)
		{
			StringBuilder builder = new StringBuilder();
			if(builder != null)
			{
				// Builds the label plus the selected count. For example, a label "Add" with 3
				// cards checked becomes "Add  (3)".
				builder.append(this.getString(getLeftButtonResId()));
				builder.append("  (");
				builder.append(mContactListModule.getSelectChildListCount());
				builder.append(")");
				mOperateButton.setText(builder.toString());
			}
		}
	}
	
	protected void exit(boolean isCancle)
	{
		if(isCancle)
		{
			this.setResult(RESULT_CANCELED);
		}
		else
		{
			this.setResult(RESULT_OK);
		}
		finish();
	}
	
	private void	doFilter(String text)
	{
		if(mContactQuickSearchTable != null && mCardList != null)
		{
			try
			{
				// Non-empty text shows the search result. Empty or null text clears the filter and
				// restores the full list.
				if(text != null && text.length() > 0)
				{
					mFilteredCardList = mContactQuickSearchTable.search(mCardList, text);
					mContactListModule.updateCardList(mFilteredCardList);
				}
				else
				{
					mFilteredCardList = null;
					mContactListModule.updateCardList(mCardList);
				}
			} 
			catch (Exception e)
			{
				// A search failure is only logged, and the list keeps its previous content.
				e.printStackTrace();
			}
		}
	}
	
	private void	checkContactListState()
	{
		if(mContactListModule != null)
		{
			// A null or empty list shows the empty notice. This is checked only once, at creation,
			// so filtering never shows it.
			boolean isEmpty = (mCardList == null || mCardList.size() <= 0);
			mContactListModule.setEmptyNoticeLayoutVisible(isEmpty, false);
		}
	}
	
	/**
	 * Called on a pool thread with the checked cards; when it returns the screen closes with
	 * RESULT_OK.
	 */
	protected abstract void	                     operateData(List<CardModel> selectModels);
	protected abstract List<CardModel>           getContactCardModels();
	protected abstract int							    getProgressDialogResId();
	protected abstract int							    getLeftButtonResId();
	protected abstract int							    getRightButtonResId();
}
