/*
 * Company address book: a narrow column of groups beside a searchable list of cards. onCreate
 * builds the card DAO, a CardFilter and the contact cache, then reloadAll builds the title, the
 * group list and the card list in that order. Groups come from the DAO for the current user with
 * an "all" entry put first. Picking a group loads its cards, and search text filters those cards
 * in memory. The static flags let other screens request reloads, and onPostResume and selectGroup
 * consume them. Results from the detail screen (request 11) and request 12 reload the selected
 * group's cards.
 */
package com.ralbera.cardboo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.ralbera.cardboo.R;
import com.ralbera.cardboo.db.CacheManager;
import com.ralbera.cardboo.db.DataCollectManager;
import com.ralbera.cardboo.data.model.CardGroup;
import com.ralbera.cardboo.data.model.CardInfo;
import com.ralbera.cardboo.util.DialogUtil;
import com.ralbera.cardboo.util.KeyboardUtil;
import com.ralbera.cardboo.ui.KhhContextView;
import com.ralbera.cardboo.ui.adapter.CardListAdapter;
import com.ralbera.cardboo.ui.adapter.CardListOptions;
import com.ralbera.cardboo.ui.dialog.ActionSheetManager;
import com.ralbera.cardboo.ui.dialog.CardEmailDialog;
import com.ralbera.cardboo.ui.dialog.CardMessageDialog;
import com.ralbera.cardboo.ui.list.CardListConfig;
import com.ralbera.cardboo.ui.list.CardListView;
import com.ralbera.cardboo.ui.list.GroupListView2;
import com.ralbera.cardboo.ui.search.CardFilter;
import com.ralbera.middleware.net.ApiClient;
import com.ralbera.middleware.util.DisplayUtil;

import java.util.ArrayList;
import java.util.List;

/***
 * 通讯录界面
 *
 */
public class CompanyBookActivity extends CardbooBaseActivity {
	/**
	 * When true, selectGroup reloads even if the same group is already shown with cards; it is
	 * cleared on use.
	 */
	public static boolean needReload = false;
	
	/**
	 * Checked in onPostResume to rebuild the group list from storage, then cleared.
	 */
	public static boolean needGroupReload = false;
	/**
	 * Makes refreshSelection fall back to the first group instead of the current selection;
	 * cleared on use.
	 */
	public static boolean needCardReload = false;
	
    private CardListView cardListView = null;
    
	GroupListView2 groupListView = null;
	
	/**
	 * After initGroupList or reloadGroups, index 0 holds the "all" entry.
	 */
	private List groups = null;
	
	/**
	 * Name shown in the title. selectGroup compares against it, ignoring case, to skip reloading
	 * the same group.
	 */
	private String currentGroupName = null;

	/**
	 * Unfiltered cards of the current group. Search filters this list without replacing it.
	 */
	private List cards = null;
	
	/**
	 * Result of the last non-empty search, or null when the search text is empty.
	 */
	private List filteredCards = null;
	
	/**
	 * Converts itemHeight from dp to pixels and maps itemIndex to its position in filteredGroup
	 * when present there. The count is clamped: 0 for positions up to 1, size-2 near the end.
	 * Example: index 5 at position 3 of a 10-entry list, 40px items, viewHeight 100. itemCount is
	 * 3, so dy = 120 - 100 + 80 = 100. Counts of 0 or 1 return the plain product.
	 */
	private int computeScrollOffset(int itemIndex, int itemHeight, 
			int viewHeight, List filteredGroup,boolean isFilteredContext){
		int exactItemHeight = DisplayUtil.dpToPx(this,itemHeight);
		
		int scrollIndex = itemIndex;
		if(filteredGroup!=null&&filteredGroup.contains(scrollIndex)){
			if(isFilteredContext&&scrollIndex>filteredGroup.size()-1){
				scrollIndex = filteredGroup.indexOf(scrollIndex)-1;
			} else {
			    scrollIndex = filteredGroup.indexOf(scrollIndex);
			}
		}
		
		int itemCount = 0;
		if(scrollIndex<=1){
			itemCount = 0;
		} else if(scrollIndex>=filteredGroup.size()-2){
			itemCount = filteredGroup.size()-2;
		} else {
			itemCount = scrollIndex;
		}
		
		int dy = itemCount*exactItemHeight;
		if(itemCount>1){
			dy-=viewHeight;
			dy+=exactItemHeight*2;
			return dy;
		} else{
			return dy;
		}
	}

	private KhhContextView contextView = null;
	
	boolean searchMode = false;
	EditText searchBar = null;
	private DataCollectManager cardDao = null;
	
	private CardFilter searchHelper = null;
	
	CacheManager contactStore = null;
	
	/**
	 * A lookup failure is only printed, leaving searchBar null.
	 */
	private void bindSearchBar(View view) {
		try {
			searchBar = (EditText) view
					.findViewById(R.id.search_bar_module_editText_search);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * If cardDao is null, loadCardsForGroup returns without touching cards, so the previous
	 * group's cards are shown again.
	 */
	private void reloadCardsForGroup (CardGroup group) {
		loadCardsForGroup(group);
		setCardList(this.cards);
	}
	
	private void setCardList(List cards){
		this.cardListView.setCards(cards);
	}
	
 
	/**
	 * Non-empty text shows the CardFilter result; null or empty text clears filteredCards and
	 * restores the full list. Nothing happens without a filter or loaded cards. An exception
	 * leaves the list as it was.
	 */
	private void filterCards (String s) {
		if (searchHelper == null) {
			return;
		}

		if (cards == null) {
			return;
		}

		try {
            if(s!=null && s.length()>0){
            	filteredCards = searchHelper.filter(cards, s);
            	setCardList(filteredCards);
            } else {
            	filteredCards=null;
            	setCardList(cards);
            }
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Group id -1 loads every card of the company by user id; any other id loads that group's
	 * cards. The result is also stored in cards.
	 */
	private List loadCardsForGroup(CardGroup group) {
		if (cardDao == null) {
			return null;
		}
		if(-1==group.id){
		   cards = cardDao.getCardsByCompany((int)accountManager
				   .getUserId());
		} else {
			cards = cardDao.getCardsByGroup(group.id);
		}		
		 
		return cards;
	}
    
    /**
     * The name is stored only when a title view exists, so without one currentGroupName stays as
     * it was.
     */
    private void setGroupName(String name){
    	if(this.titleView!=null){
    		titleView.setText(name);	
    		this.currentGroupName=name;
    	}
    }
    
    /**
     * Skips a null group, and also the same group already showing cards unless needReload is set.
     * For example, selecting "sales" while "Sales" shows 3 cards does nothing.
     */
    private void selectGroup(CardGroup group) {
		if (group == null
				|| 
				(!needReload && 
				  (currentGroupName.compareToIgnoreCase(group.name)==0 && 
				     cardListView.getCards()!=null && 
				     cardListView.getCards().size()>0))) {
			return;
		}
		
		if(needReload){
			needReload = false;
		}
		
		setGroupName(group.name);
		
		reloadCardsForGroup (group);
	}

	/**
	 * Opens the map screen for the card's address, named by the company when non-blank, else by
	 * the person. A null card or empty address shows the no-address message.
	 */
	private void showCardMenu (CardInfo card) {
		if (card == null) {
			DialogUtil.showMessage(this, R.string.no_address_to_locaion);
		} else {
			String addr = card.detailAddress;
			if (addr != null && addr.length() > 0) {
				Intent intent = new Intent(this, BMapMapActivity.class);
				if (intent != null) {
					intent.putExtra("province", card.province);
					intent.putExtra("city", card.city);
					intent.putExtra("detail_addr", card.detailAddress);
					if (card.company != null && card.company.trim().length() > 0) {
						intent.putExtra("name", card.company);
					} else {
						intent.putExtra("name", card.name);
					}
					startActivity(intent);
				}
			} else {
				DialogUtil.showMessage(this, R.string.no_address_to_locaion);
			}
		}
	}
    
    /**
     * Emptiness is judged on the unfiltered cards, so a search with no hits does not count as
     * empty.
     */
    private void updateEmptyState(CardGroup group){
    	if (groupListView == null || cardListView == null||group == null) {
			return;
		}
		boolean empty = (cards == null||cards.size()<=0);

		cardListView.setEmptyState(empty, true);
    	
    }
    
    /**
     * Any needed sync starts before the detail screen opens; request code 11 is handled in
     * onActivityResult.
     */
    final void openClientDetail(CardInfo card){
    	if(card==null)return;
    	
    	this.loadCompanyInfo(card);

		Intent intent = new Intent(this, ClientDetailActivity.class);
		if (intent != null) {
			intent.putExtra("card", card);
			startActivityForResult(intent, 11);
		}
    }
    
    /**
     * A sync runs only for cards flagged needsSync, and only when both the contact cache and
     * ApiClient are available; AppraisalCallback receives this activity and the card.
     */
    private void loadCompanyInfo(CardInfo card){
    	if(card==null)return;
		if (card.needsSync) {
			if (contactStore == null) {
				return;
			}
			ApiClient apiClient = ApiClient.getInstance();
			if (apiClient == null) {
				return;
			}
			apiClient.sync(new AppraisalCallback(
					this, card));
		}
    }
    
	/**
	 * The group list must be built before the card list, because initCardList loads its first
	 * cards from groups.get(0).
	 */
	private void reloadAll(){
		this.initTitle();
		
		initGroupPanel();
		initGroupList();
		initCardList();

		if(groups!=null&&groups.size()>0&&
				groups.get(0)!=null&&((CardGroup)groups.get(0)).name!=null){
			   setGroupName(((CardGroup)groups.get(0)).name);
		    }
	}
	
	/**
	 * Fixes the group column at 72dp wide and full height.
	 */
	private void initGroupPanel(){
		RelativeLayout groupPanel = (RelativeLayout)findViewById(
				this.groupContainerId());
		if(groupPanel!=null){
			LinearLayout.LayoutParams params = 
					new LinearLayout.LayoutParams(
							DisplayUtil.dpToPx(this, 72.0F),
							LinearLayout.LayoutParams.MATCH_PARENT);
		    if(params!=null){
		    	groupPanel.setLayoutParams(params);
		    }
		}
	}
	
	/**
	 * The "all" entry is inserted at index 0 of the stored groups, or is the only entry when none
	 * are stored. The list view starts with it selected.
	 */
	private void initGroupList() {
		
		LinearLayout groupContainer = (LinearLayout) findViewById(groupListId());
		if (groupContainer != null) {
			groupListView = new GroupListView2(
					this);
			if (groupListView != null) {
				groups = cardDao.getGroups((int)accountManager.getUserId());
				if(groups!=null&&groups.size()>0){
					CardGroup group = new CardGroup();
                    group.name = this.getString(R.string.fix_group_all);
                    groups.add(0, group);
				} else {
					groups = new ArrayList<CardGroup> ();
					CardGroup group = new CardGroup();
                    group.name = this.getString(R.string.fix_group_all);
                    groups.add(group);
				}			
				ListView listView = groupListView.createView(
						true,
						groups, 
						((CardGroup)groups.get(0)).name,
						new GroupSelectListener(this));
				if (listView != null) {
					listView.setFastScrollEnabled(false);
					listView.setVerticalScrollBarEnabled(false);
					groupContainer.addView(listView);
				}
			}
		}
	}
	
	final void hideKeyboard(){
		if(this.searchBar!=null){
			KeyboardUtil.hide(this, this.searchBar);
		}
	}
	private void hideContextView(){
		if(contextView!=null&&contextView.getVisibility()==View.VISIBLE){
			contextView.setVisibility(View.GONE);
		}
	}
	
	/**
	 * The computed offset becomes the top padding, which pushes the context view down toward the
	 * touched item. The view is then shown for the group, the container is invalidated and the
	 * keyboard is hidden.
	 */
	protected void showContextView(CardGroup group, int index, 
			List filteredGroup,boolean isFilteredContext) {
		if(contextView!=null&&filteredGroup!=null&&filteredGroup.size()>0&&
				group!=null){
			int height = contextView.getKhhHeight();
			int dy = this.computeScrollOffset(index, contextView.getKhhContextItemHeight(), 
						height,filteredGroup,isFilteredContext);
			contextView.setPadding(0, dy, 0, 0);
			contextView.setVisibility(View.VISIBLE);
			contextView.show(group);
			this.refreshLayout();
		}
	}
	private void refreshLayout () {
		RelativeLayout container = (RelativeLayout) findViewById(R.id.activity_contactcard_relativelayout);
		if (container != null) {
			container.invalidate();
		}
		this.hideKeyboard();
	}


    @Override
    protected int getTitleBarId() {
		return R.id.activity_contactcard_title;
	}

    @Override
    protected void hideTitle(){
    	this.setTitleBar(false, false, -1, null);
    } 
    
    @Override
    protected int getTitleStyle(){
    	return 0;
    }

    /**
     * Shows a back button labelled "back" that goes through BackPressListener.
     */
    @Override
    protected void setupTitle(){
    	this.setTitleBar(true, true,R.string.back,
        		new BackPressListener(this));
    }

    /**
     * The initial cards come from the first group. Sync and pull-to-refresh listeners are set,
     * with automatic refresh off. The search bar is found inside the created list view.
     */
    private void initCardList() {
		LinearLayout cardContainer = (LinearLayout) findViewById(cardListId());
		if (cardContainer != null) {
			 cardListView = new CardListView(this);
			 if(cardListView!=null){
				 CardListConfig cardConfig = 
						 new CardListConfig(cardListView);
				 CardListOptions options = new CardListOptions();
				 options.itemClickListener = new ItemClickListener(this);
			     options.itemLongClickListener = new ItemLongClickListener(this);
			     if(groups!=null&&groups.size()>0){
			    	 options.cards = loadCardsForGroup(
			    			 ((CardGroup)groups.get(0)));
			     }
				 cardConfig.adapter = new CardListAdapter(this, 
						 options);
            	 cardConfig.showSync = true;
            	 cardConfig.syncListener = new SyncListener(this);
				 cardConfig.syncTextId = R.string.sync;
				 cardConfig.autoRefresh = false;
				 cardConfig.refreshListener = new RefreshListener(this);
				 View listView = cardListView.createView(cardConfig);
				 if(listView!=null){
					 this.bindSearchBar(listView);
				     cardContainer.addView(listView);
				} 
			}
		} 
	}
    
    private int groupContainerId() {
		return R.id.activity_contactcard_group_main_container;
	}

	private int groupListId () {
		return R.id.activity_contactcard_grouplist_container;
	}
	
    private int cardListId () {
		return R.id.activity_contactcard_cardlist_container;
	}
	
    /**
     * The DAO, filter and cache must exist before reloadAll, because the group and card lists read
     * them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	this.setContentView(R.layout.activity_company_book);
    	cardDao = DataCollectManager.getInstance(this.getApplicationContext());
    	searchHelper = new CardFilter();
    	contactStore = CacheManager.getInstance(this);
    	reloadAll();  
	}

    @Override
   	public boolean dispatchTouchEvent(MotionEvent ev) {   
   		if(ev == null){
   			return false;
   		}
   	
   		boolean bRet =  super.dispatchTouchEvent(ev);   
   		
   		if(ev.getAction() == MotionEvent.ACTION_DOWN) {
   			hideContextView();
   		}
   		
   		return bRet;   
   	} 
    
    	protected void showCardDialog (CardInfo card) {
		if(card==null)return;
		CardMessageDialog dlg = CardMessageDialog.getInstance();
		if(dlg!=null){
			dlg.show(this, card);
		}
	}

	protected void showCardSheet (CardInfo card) {
		if(card==null)return;
		ActionSheetManager manager = 
				ActionSheetManager.getInstance();
		if(manager==null)return;
		manager.show(CompanyBookActivity.this, 
				card);
	}

	protected void startVisitPlanEdit (CardInfo card, boolean isTaskPhoto) {
		if(card!=null){
			Intent intent = new Intent(this,VisitPlanEditActivity.class);
			intent.putExtra("card", card);
			intent.putExtra("is_take_photo", isTaskPhoto);
			if(intent!=null){
				this.startActivity(intent);
			}
		}
	}

    protected void showCardSheetEmail (CardInfo card) {
		if(card==null)return;
		CardEmailDialog cardSender = CardEmailDialog
				.getInstance();
		if (cardSender == null) {
			return;
		}
		cardSender.show(CompanyBookActivity.this, card);
    }
    
    private void reloadGroups(){
    	// Does nothing until initGroupList has created the group view.
    	if (groupListView == null) {
			return;
		}
    	// The list is replaced by the stored groups, with the "all" entry put at index 0 as in
    	// initGroupList.
    	groups = cardDao.getGroups((int)accountManager.getUserId());
    	if(groups==null||groups.size()<=0){
    		groups = new ArrayList<CardGroup> ();
    	}
    	CardGroup allGroup = new CardGroup();
    	allGroup.name = this.getString(R.string.fix_group_all);
    	groups.add(0, allGroup);
    	groupListView.setGroups(groups); 
    }

    /**
     * Reselects the current group, or the first group when nothing is selected or needCardReload
     * is set.
     */
    private void refreshSelection () {
    	if(groupListView==null)return;
		CardGroup group = groupListView.getSelectedGroup();
		if (group == null || needCardReload) {
			if(needCardReload){
				needCardReload = false;
			}
			
			if (groups != null && groups.size()>0&&
					groups.get(0)!=null) {
				group =  (CardGroup)groups.get(0);
			}
			if (group == null) {
				return;
			}
		}
		
		this.groupListView.selectGroup(group);
	}
  
	/**
	 * Only RESULT_OK results are handled. Request 11 reloads the selected group. Request 12
	 * reloads only when the selected group's name is the "all" or "ungrouped" label.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (RESULT_OK == resultCode) {
			switch (requestCode) {
			case 11:
				CardGroup currentGroup = this.groupListView
						.getSelectedGroup();
				if (currentGroup != null) {
					reloadCardsForGroup(currentGroup);
				}
				break;
			case 12:
				CardGroup group = 
					this.groupListView.getSelectedGroup();
                if((group!=null)&&
                	(group.name.equals(this.getString(R.string.fix_group_all))||
                	 group.name.equals(this.getString(R.string.fix_group_ungroup)))){
                	reloadCardsForGroup(group);
                }
          		break;
			}
		}
	}

	public void refreshGroups(){
		if(this.groupListView!=null){
	    	this.groupListView.refresh();	
		}
	}
    
	/**
	 * Groups are rebuilt first when requested, so the following reselect and refresh act on the
	 * new list.
	 */
	@Override
	protected void onPostResume() {
		super.onPostResume();
		if(needGroupReload){
			reloadGroups();
			needGroupReload =false;
		}
		
		refreshSelection();
		refreshGroups();
	}
}
