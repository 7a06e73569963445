/*
 * Shows the contacts passed in through the launching intent under "local_contact_list", lets the
 * user tick entries, and hands the ticked cards back to the caller. onCreate builds the search
 * bar, then loads and indexes the cards, then builds the list view through ContactDialogList from
 * mCardList, and only then wires the letter index and the bottom buttons. Checkbox callbacks add
 * or remove cards in mListPhoneList and refresh the count on the select button. Typing in the
 * search bar swaps the list contents for ContactQuickSearchTable results, or for the full list
 * when the text is empty. Pressing select puts the ticked cards into the launching intent and
 * returns it with RESULT_OK.
 */
package com.ralbera.cardboo.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.ralbera.cardboo.R;
import com.ralbera.cardboo.database.model.CardModel;
import com.ralbera.cardboo.ui.MyQuickSearchView;
import com.ralbera.cardboo.ui.callback.FriendCallBack;
import com.ralbera.cardboo.ui.callback.SearchbarModuleCallback;
import com.ralbera.cardboo.ui.module.ContactDialogList;
import com.ralbera.cardboo.ui.module.SearchBarModule;
import com.ralbera.cardboo.ui.search.ContactQuickSearchTable;
import com.ralbera.cardboo.util.ChineseSpellUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** 本地通讯录选择界面
 * 
 * 功能描述:
 *   本地通讯录选择界面
 */
public class LocalContactsSelectActivity extends CardbooBaseActivity
{
	private Context                         mContext = null;
	private ContactQuickSearchTable         mQuickSearchTbl = null;
	/**
	 * Full list from the intent; it stays unfiltered so every search and an empty query start from
	 * all cards.
	 */
	private List<CardModel>                 mCardList = null;
	private ListView                        mListView = null;
	private ContactDialogList               mContactDialogList = null;
	/**
	 * Maps a first-letter key, or "#", to the index in mCardList where a run of cards with that
	 * key begins.
	 */
	private HashMap<String,Integer>         mSortMap = null;
	/**
	 * Ticked cards in tick order; it stays null until the first checkbox event.
	 */
	private List<CardModel>                 mListPhoneList = null;
	private Button                          mSelectBtn = null;
	/**
	 * Label prefix; the count in parentheses is appended to it.
	 */
	private String                          mSelectBtnString = null;
	
	@Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_local_contacts_select_activity);
        
        mContext = this;
        
        mQuickSearchTbl = new ContactQuickSearchTable();
        
        mContactDialogList = ContactDialogList.getInstance();
        
        mSelectBtnString = getResources().getString(R.string.select);
        
        initTitle();
        // initCardList must run before initListView, because the list view is built from mCardList
        // and mSortMap.
        init();
    }
	
	private void init()
	{
		initSearch();
		
		initCardList();
		
		initListView();
		
		initQuickSearch();
		
		initBottomButton();
	}
	
	private void initBottomButton()
	{
		initOkBtn();
		
		initCancelBtn();
	}

	private void initCancelBtn()
	{
		Button cancelBtn = (Button) findViewById(R.id.local_contacts_select_activity_bottom_cancel_button);
		
		if(cancelBtn != null)
		{
			cancelBtn.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					((Activity)mContext).finish();
				}
			});
		}
	}

	private void initOkBtn()
	{
		if(mSelectBtn == null)
		{
			mSelectBtn = (Button) findViewById(R.id.local_contacts_select_activity_bottom_add_button);
		}
		
		if(mSelectBtn != null)
		{
			// Starts at a count of zero, e.g. "label(0)", before anything is ticked.
			mSelectBtn.setText(mSelectBtnString + "(" + 0 + ")");
			
			final Intent intent = ((Activity)mContext).getIntent();
			
			if(intent != null)
			{
			mSelectBtn.setOnClickListener(new View.OnClickListener()
			{
				// Key counter for the result extras, held by this listener instance and advanced
				// once per card stored.
				int iKey = 0;
				
				@Override
				public void onClick(View v)
				{
					// No checkbox was ever touched, so the screen closes without setResult and the
					// caller gets the default cancelled result.
					if(mListPhoneList == null)
					{
						((Activity)mContext).finish();
					}
					else
					{
							Bundle data = new Bundle();
							if(data != null)
							{
								for(CardModel card : mListPhoneList)
								{
									if(card == null)
									{
										// Stops at the first null entry; saveCard is only called
										// with non-null cards.
										break;
									}
									// Keys are decimal strings, so three ticked cards are stored
									// under "0", "1" and "2".
									data.putSerializable(iKey++ + "", card);
								}
								
								// The result reuses the launching intent, so its existing extras,
								// including the original contact list, come back along with the
								// ticked cards.
								intent.putExtras(data);
								((Activity)mContext).setResult(Activity.RESULT_OK,intent);
								((Activity)mContext).finish();
							}
							else
							{
								((Activity)mContext).finish();
							}
					}
				}
			});
			}
		}
	}

	private void initListView()
	{
		LinearLayout listLayout = (LinearLayout) findViewById(R.id.local_contacts_select_activity_listView_linearLayout);
		
		if(listLayout != null)
    	{
    		if(listLayout.getChildCount() > 0)
		    {
			    // Clears earlier children so that a repeated call does not stack a second list
			    // view.
			    listLayout.removeAllViews();
		    }
    		
    		mListView = getContactListView();
    		
    		if(mListView != null)
    		{
    			mListView.setCacheColorHint(Color.TRANSPARENT);
    			mListView.setBackgroundColor(0xFFFAFAFA);
    			mListView.setDivider(getResources().getDrawable(R.color.line_color));
    			mListView.setDividerHeight(1);
    			mListView.setVerticalScrollBarEnabled(false);
    			mListView.setFastScrollEnabled(false);
    			
    			listLayout.addView(mListView);
    		}
    	}
	}

    private ListView getContactListView()
    {
    	ListView contactsListView = null;
    	
    	// Without a ContactDialogList this returns null, and initListView adds nothing.
    	if(mContactDialogList != null)
    	{
    		FriendCallBack callBack = getCallBack();
    		
    		if(callBack != null)
    		{
    			contactsListView = mContactDialogList.create(mContext,mCardList,callBack);
    		}
    	}
    	
        return contactsListView;
    }
    
    private FriendCallBack getCallBack()
    {
    	return new FriendCallBack() 
    	{
			
			@Override
			public void onItemClick(CardModel card)
			{
				
			}

			// Updates the list before the label, so the count shown is the new size.
			@Override
			public void onCheckBoxClick(CardModel model, boolean bChecked)
			{
				if(model != null)
				{
					saveCard(model,bChecked);
					
					changeOkText();
				}
			}

			@Override
			public void onButtonClick(CardModel card)
			{
				
			}
		};
    }
    
	protected void changeOkText()
    {
		if(mSelectBtn != null && mListPhoneList != null)
		{
			// Two ticked cards give "label(2)".
			mSelectBtn.setText(mSelectBtnString + "(" + mListPhoneList.size() + ")");
		}
    }

	/**
	 * Checking appends the card and unchecking removes its first equal entry. If the same card is
	 * checked twice without an uncheck, it is held twice.
	 */
	protected void saveCard(CardModel model, boolean bChecked)
    {
		if(mListPhoneList == null)
		{
			// Created lazily here, which is why the select button treats null as "nothing chosen".
			mListPhoneList = new ArrayList<CardModel>();
			
			if(mListPhoneList == null)
			{
				return;
			}
		}
		
		if(bChecked)
		{
			mListPhoneList.add(model);
		}
		else
		{
			if(mListPhoneList.contains(model))
			{
				mListPhoneList.remove(model);
			}
		}
    }

	private void initSearch()
    {
    	LinearLayout searchLayout = (LinearLayout) findViewById(R.id.local_contacts_select_activity_linearLayout_searchbar_container);
    	
    	if(searchLayout != null)
    	{
    		SearchBarModule searchBarModule = new SearchBarModule(this);
    		
    		if(searchBarModule != null)
    		{
    			View view = searchBarModule.create(new SearchbarModuleCallback()
				{
					
					@Override
					public void onTextChanged(String s)
					{
						// Runs on every text change, so the list follows each keystroke.
						doFilter(s);
					}
					
					@Override
					public void onButtonSingleClick(View view)
					{
						// do nothing
					}
				});
    			
    			searchLayout.addView(view);
    		}
    	}
    }
	
    private void initQuickSearch()
    {
    	MyQuickSearchView myQuickSearchLayout = (MyQuickSearchView) findViewById(R.id.local_contacts_select_activity_quick_search);
    	
    	if(myQuickSearchLayout != null)
    	{
    		myQuickSearchLayout.setOnTouchingLetterChangedListener(new MyQuickSearchView.OnTouchingLetterChangedListener()
            {
				@Override
                public void onTouchingLetterChanged(String s)
                {
				    // Touching a letter on the side index scrolls the list to the first card with
				    // that initial.
				    refreshListView(s);
                }
            });
    	}
    }
    
    protected void refreshListView(String s)
    {
	    if(mSortMap != null)
	    {
			// Letters with no entry in the map are ignored.
			if(mSortMap.get(s) != null)
			{
			    int selection = mSortMap.get(s);
			    
				// The position comes from the order of mCardList, the unfiltered list.
				mListView.setSelection(selection);
			}
	    }
    }

	private void initCardList()
	{
		if(mCardList != null)
		{
			mCardList.clear();
		}
		
		Intent intent = getIntent();
		
		if(intent != null)
		{
			// Unchecked cast of the serialized extra; a missing extra leaves mCardList null, and
			// search and indexing then do nothing.
			mCardList = (List<CardModel>) intent.getSerializableExtra("local_contact_list");
			
			sortListAndInitMap(mCardList);
		}
    }
	
	/**
	 * Records where each run of equal initials starts. For first letters A, A, B and none, the
	 * keys are A, A, B and "#", giving A→0, B→2 and #→3. Index 0 is compared with "#", so a first
	 * card keyed "#" gets no entry. If a letter appears in more than one run, the start of the
	 * last run wins.
	 */
	private void sortListAndInitMap(List<CardModel> list)
	{
		if(list != null)
		{
			if(mSortMap == null)
			{
				mSortMap = new HashMap<String,Integer>();
			}
			
			if(mSortMap != null)
			{
				// Reads mCardList, the same list that initCardList passes in as list.
				int listSize = mCardList.size();
				
				// 记录每个首字母第一次出现的位置
				for(int index = 0;index<listSize;index++)
				{
					String key = ChineseSpellUtil.converterToFirstSpell(mCardList.get(index).mName);
					
					if(key != null && key.length() > 0)
					{
						// Only the first character of the spelled initials is kept, so a
						// multi-character name yields a one-letter key.
						key = key.charAt(0) + "";
					}
					else
					{
						key = "#";
					}
					
					String firstSecondKey = "#";
					
					if(index >= 1)
					{
						firstSecondKey = ChineseSpellUtil.converterToFirstSpell(mCardList.get(index - 1).mName);
						
						if(firstSecondKey != null && firstSecondKey.length() > 0)
						{
							firstSecondKey = firstSecondKey.charAt(0) + "";
						}
						else
						{
							firstSecondKey = "#";
						}
					}
					
					if(!firstSecondKey.equals(key))
					{
						mSortMap.put(key, index);
					}
				}
			}
		}
	}
    
	private void doFilter(String s)
    {
		if(mQuickSearchTbl != null && mCardList != null)
		{
			try
			{
				// An empty or null query restores the full list instead of searching.
				if(s == null || s.length() <= 0)
				{
					updateListView(mCardList);

					return;
				}
				
				List<CardModel> filterList = mQuickSearchTbl.search(mCardList, s);
				
				updateListView(filterList);
			}
			catch (Exception e)
			{
				// A failing search is printed, and the list keeps its previous contents.
				e.printStackTrace();
			}
		}
    }
	
	protected void updateListView(List<CardModel> list)
    {
		if(list != null && mListView != null && mContactDialogList != null)
		{
			mContactDialogList.updateCardList(mListView, list);
		}
    }
    //////////////////////////////////////////////////////////////////////////////////////////
    //                           title related method
    //////////////////////////////////////////////////////////////////////////////////////////
    @Override
    protected int getTitleViewResId()
    {
        return R.id.activity_local_contacts_select_title;
    }

    @Override
    protected void initTitleLeftButton()
    {
    	setTitleButton(true,false,-1,null);

    }

    @Override
    protected int getTitleNameResId()
    {
        return R.string.local_contacts;
    }

	@Override
	protected void initTitleRightButton()
	{
		setTitleButton(false,false,-1,null);
	}


}
