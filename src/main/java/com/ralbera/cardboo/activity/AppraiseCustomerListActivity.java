/*
 * Lists the customer cards for one appraisal value, taken from intent extras, under either the
 * customer-value or the relation-degree dimension, optionally within one group. onCreate first
 * reads the extras, then loads mCardList from CustomerAppraiseDataControl, and only then builds
 * the ContactListModule, so the adapter and the empty-notice check both see the loaded list.
 * Typing in the search bar filters mCardList through ContactQuickSearchTable, while quick actions
 * and taps open detail, visit-plan, map, call, SMS or email handling for a card. Each onResume
 * after the first reloads the list from the data control.
 */
package com.ralbera.cardboo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.ralbera.cardboo.R;
import com.ralbera.cardboo.data.CustomerAppraiseDataControl;
import com.ralbera.cardboo.database.model.CardModel;
import com.ralbera.cardboo.ui.adapter.BaseCardListAdapter;
import com.ralbera.cardboo.ui.adapter.ContactCardListAdapter;
import com.ralbera.cardboo.ui.callback.ContactListModuleCallBack;
import com.ralbera.cardboo.ui.callback.QuickActionCallback;
import com.ralbera.cardboo.ui.callback.SearchbarModuleCallback;
import com.ralbera.cardboo.ui.manager.MyCallManager;
import com.ralbera.cardboo.ui.manager.MyEmailManager;
import com.ralbera.cardboo.ui.manager.MySMSManager;
import com.ralbera.cardboo.ui.module.ContactListModule;
import com.ralbera.cardboo.ui.search.ContactQuickSearchTable;
import com.ralbera.cardboo.util.AlertDialogUtil;

import java.util.List;

public class AppraiseCustomerListActivity extends CardbooBaseActivity{

	public static final int KHH_CARDBOOK_REQUEST_CODE_CARD_CLIENT_DETAIL = 11;
	
	private ContactListModule mContactListModule = null;
	/**
	 * Holds the latest search result, and is null whenever the search text is empty.
	 */
	private List<CardModel> mFilteredCardList = null;
	/**
	 * Holds the unfiltered list from the data control; it stays null when no customer_value extra
	 * was given.
	 */
	private List<CardModel> mCardList = null;
	private EditText mSeardhEditText = null;// 搜索框
	
	private ContactQuickSearchTable mContactQuickSearchTable = null;

	private int mGroupID = -1;//所属群组;
	/**
	 * -1 means no value was passed, which makes the load return early; 1 to 5 also select the
	 * title string.
	 */
	private int mValue = -1;//价值
	private CustomerAppraiseDataControl mCustomerAppraiseDataControl = null;
	private boolean mIsCustomerDegree = false;//是否是客户关系维度
	
	/**
	 * Stays true until the first onResume, so that resume does not repeat the load onCreate has
	 * just done.
	 */
	private boolean mIsInitail = true;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_appraise_custom_list);	
		
		// Must run before the load, because getCardByValueAndGroupID reads mValue, mGroupID and
		// mIsCustomerDegree.
		initIntentParams();
		
		mCustomerAppraiseDataControl = CustomerAppraiseDataControl.getInstance(this);
		// The return value is not used; the result is kept in mCardList for initElement to use.
		getCardByValueAndGroupID();
		
		mContactQuickSearchTable = new ContactQuickSearchTable();
		
		initElement();
	}
	
	/**
	 * checkContactListState runs last because it needs the module created by initContactCardList;
	 * if the container view is missing, the module stays null and the check does nothing.
	 */
	private void initElement() {
		initTitle();
		updateTitleName();
		initContactCardList();
		
		checkContactListState();
	}
	
	@Override
	protected void initTitleLeftButton() {
		
		View.OnClickListener onClickListener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				goBack();
			}
		};
		
		setTitleButton(true
						, true
						, R.string.back
						, onClickListener);
	}
	
	/**
	 * Assembles the adapter parameters, including callbacks and the card list, and creates the
	 * module view from them. It then adds that view to the container and keeps the module's search
	 * field.
	 */
	private void initContactCardList() {
		final LinearLayout contactListContainer
		 = (LinearLayout)findViewById(getContactListContainerResId());
		if (contactListContainer != null) {
			
			mContactListModule = new ContactListModule(this);
			
			if (mContactListModule != null) {
				ContactListModule.ContactListModuleParams<CardModel> params
				 = mContactListModule.new ContactListModuleParams<CardModel>();
				if (params != null) {
					BaseCardListAdapter.BaseCardListAdapterParams<CardModel> adapterParams = new BaseCardListAdapter.BaseCardListAdapterParams<CardModel>();
					if (adapterParams != null) {
						
						// 添加快捷操作菜单按钮点击的监听器
						adapterParams.mQuickActionMarginLeft = 1.0f;
						adapterParams.mQuickActionCallback = new QuickActionCallback() {
							
							@Override
							public <T> void onItemClick(int actionID, T model) {
								if (model != null) {
									CardModel card = (CardModel)model;
									switch (actionID) {
									case 11:// 查看详情
										gotoCustomDetail(card);
										break;
									case 12:// 添加客户活动
										gotoVisitPlan(card, false);
										break;
									case 13:
										callContact(card);
										break;
									case 14:
										smsContact(card);
										break;
									case 15:// 发送邮件
										emailContact(card);
										break;
									case 16:
										showAddressInMap(card);
										break;
									case 17:
										gotoVisitPlan(card, true);
										break;
									default:
										break;
									}
								}
							}
						};
						
						adapterParams.mCallback = new ContactListModuleCallBack() {
							
							@Override
							public void onListSingleClick(View view, CardModel model) {
								gotoCustomDetail(model);
							}
							
							@Override
							public void onListLongPress(View view, CardModel model) {
								
							}

							@Override
							public void onCheckedChanged(boolean isChecked, CardModel model) {
								
							}
						}
						;
						
						// An empty or null list is not assigned, so the adapter parameter keeps
						// its initial value.
						if (mCardList != null 
								&& mCardList.size() > 0) {
							 adapterParams.mCardList = mCardList;
						}
						
						params.mAdapter = new ContactCardListAdapter(this, adapterParams);
						
						params.mSearchbarModuleCallback = new SearchbarModuleCallback() {
							
							@Override
							public void onTextChanged(String text) {
								doFilter(text);
							}							
							
							@Override
							public void onButtonSingleClick(View view) {
								
							}
						};
						
						// The search bar button is hidden, which is why onButtonSingleClick is
						// left empty.
						params.isHideButton = true;
						
						final View view = mContactListModule.create(params);
						if (view != null) {
							initSearchEditView(view);
							contactListContainer.addView(view);
						}
					}
				}
			}
		}
	}
	
	/**
	 * With text such as "wa", the search result becomes mFilteredCardList and is shown in the
	 * module; with empty or null text, the filter is cleared and the full mCardList is shown
	 * again. Nothing happens while mCardList is null, and exceptions from the search or the update
	 * are only printed.
	 */
	private void doFilter(String text) {
		if (mContactQuickSearchTable != null
				&& mCardList != null) {
			try {
				if (text != null 
						&& text.length() > 0) {
					mFilteredCardList = mContactQuickSearchTable.search(mCardList, text);
					updateCardListEX(mFilteredCardList);
				} else {
					mFilteredCardList = null;
					updateCardListEX(mCardList);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Shows an error dialog for a null card or an empty detail address. Otherwise it passes the
	 * province, city, detail address and company name to BMapMapActivity.
	 */
	private void showAddressInMap(CardModel model) {
		if (model == null) {
			AlertDialogUtil.showErrorDialog(this, R.string.no_address_to_locaion);
		} else {
			String address = model.mDetailAddress;
			if (address != null && address.length() > 0) {
				Intent it = new Intent(this, BMapMapActivity.class);
				if (it != null) {
					it.putExtra("province", model.mProvince);
					it.putExtra("city", model.mCity);
					it.putExtra("detail_addr", model.mDetailAddress);
					it.putExtra("name", model.mCompanyName);
					startActivity(it);
				}
			} else {
				AlertDialogUtil.showErrorDialog(this, R.string.no_address_to_locaion);
			}
		}
	}
	
	/**
	 * The card goes in as "card" and the photo flag as "is_take_photo"; quick actions 12 and 17
	 * differ only in this flag.
	 */
	protected void gotoVisitPlan(CardModel model, boolean isTakePhoto) {
		if (model != null) {
			final Intent intent = new Intent(this, VisitPlanEditActivity.class);
			intent.putExtra("card", model);
			intent.putExtra("is_take_photo", isTakePhoto);
			if (intent != null) {
				startActivity(intent);
			}
		}
	}
	
	/**
	 * ClientDetailActivity receives the whole card under the "card" extra.
	 */
	private void gotoCustomDetail(CardModel model) {
		if (model != null) {
			Intent cardDetailIntent = new Intent(this, ClientDetailActivity.class);
			if (cardDetailIntent != null) {
				cardDetailIntent.putExtra("card", model);
				startActivity(cardDetailIntent);
			}
		}
	}
	
	/**
	 * Hands the card to the MySMSManager singleton, and ignores a null card, as callContact and
	 * emailContact do with their own managers.
	 */
	protected void smsContact(CardModel model) {

			if (model != null) {
				
				MySMSManager smsManager = MySMSManager.getInstance();
				if (smsManager != null) {
					smsManager.sms(this, model);
				}

			}	
	}
	
	protected void callContact(CardModel contact) {		
			
			if (contact != null) {
				
				MyCallManager callManager = MyCallManager.getInstance();
				
				if (callManager != null) {
					callManager.call(this, contact);
				}
			}	
	}
	
	protected void emailContact(CardModel model) {
		
		if (model != null) {
			MyEmailManager myEmailManager = MyEmailManager.getInstance();
			if (myEmailManager != null) {
				myEmailManager.email(this, model);
			}
		}
	}
	
	/**
	 * Looks the search field up inside the module's view; a failure is printed and leaves the
	 * field null.
	 */
	private void initSearchEditView(View view) {
		try {
			mSeardhEditText = (EditText)view.findViewById(R.id.search_bar_module_editText_search);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private int getContactListContainerResId() {		
		return R.id.activity_appraise_customer_list_cardlist_container;
	}
	
	@Override
	protected int getTitleViewResId() {
		return R.id.activity_appraise_customer_list_title;
	}
	
	@Override
	protected void initTitleRightButton() {
		setTitleButton(false, false, null, null);
	}
	
	/**
	 * Returns 0 because the title text is chosen at runtime by updateTitleName from mValue and the
	 * dimension.
	 */
	@Override
	protected int getTitleNameResId() {
		return 0;
	}
	
	public void refreshContactCard() {
	
	}
	
	private void updateCardListEX(List<CardModel> list) {
		mContactListModule.updateCardList(list);
	}
	
	/**
	 * Defaults: group -1 means all groups, value -1 means nothing is loaded, and a missing degree
	 * flag selects the customer-value dimension.
	 */
	private void initIntentParams() {
		Intent intent = getIntent();
		if (intent != null) {
			mGroupID = intent.getIntExtra("group_id", -1);
			mValue = intent.getIntExtra("customer_value", -1);
			mIsCustomerDegree = intent.getBooleanExtra("is_customer_degree", false);
		}
	}
	
	/**
	 * Reloads from the data control and pushes the fresh list into the module; onResume calls it
	 * on every resume after the first.
	 */
	private void updateCardList() {
		getCardByValueAndGroupID();
		updateCardListEX(mCardList);
	}
	
	/**
	 * Picks one of four queries from the dimension and the presence of a group. For example,
	 * is_customer_degree true with customer_value 3 and group_id -1 calls
	 * getDegreeAppraiseCardModelsByValue(3). When mValue is -1 it returns null and leaves
	 * mCardList as it was, and it also returns null when the data control is null.
	 */
	private List<CardModel> getCardByValueAndGroupID() {
		if (mCustomerAppraiseDataControl != null) {
			if (mIsCustomerDegree) {
				if (mValue == -1) {
					// nothing to do.
					return null;
				}
				if (mGroupID != -1) {
					mCardList = mCustomerAppraiseDataControl.getDegreeAppraiseCardModelsByValueAndGroupID(mValue, mGroupID);
				} else {
					mCardList = mCustomerAppraiseDataControl.getDegreeAppraiseCardModelsByValue(mValue);
				}
			} else {
				if (mValue == -1) {
					// nothing to do.
					return null;
				}
				if (mGroupID != -1) {
					mCardList = mCustomerAppraiseDataControl.getValueAppraiseCardModelsByValueAndGroupID(mValue, mGroupID);
				} else {
					mCardList = mCustomerAppraiseDataControl.getValueAppraiseCardModelsByValue(mValue);
				}
			}
			return mCardList;
		}
		return null;
	}

	protected void goBack() {
		setResult(RESULT_CANCELED);
		finish();
	}
	
	/**
	 * Each value from 1 to 5 maps to one string per dimension; for example, 2 under the degree
	 * dimension gives relation_degree_expand. Any other value leaves the title text untouched.
	 */
	private void updateTitleName() {
		String titleStr = null;
		if (mTitleNameView != null) {
			switch (mValue) {
			case 1:
				if (!mIsCustomerDegree) {
					titleStr = getString(R.string.customer_value_one);
				} else {
					titleStr = getString(R.string.relation_degree_potential);
				}
				break;
			case 2:
				if (!mIsCustomerDegree) {
					titleStr = getString(R.string.customer_value_two);
				} else {
					titleStr = getString(R.string.relation_degree_expand);
				}
				break;
			case 3:
				if (!mIsCustomerDegree) {
					titleStr = getString(R.string.customer_value_three);
				} else {
					titleStr = getString(R.string.relation_degree_general);
				}
				break;
			case 4:
				if (!mIsCustomerDegree) {
					titleStr = getString(R.string.customer_value_four);
				} else {
					titleStr = getString(R.string.relation_degree_good);
				}
				break;
			case 5:
				if (!mIsCustomerDegree) {
					titleStr = getString(R.string.customer_value_five);
				} else {
					titleStr = getString(R.string.relation_degree_close);
				}
				break;
			default:
				break;
			}
			
			if (titleStr != null) {
				mTitleNameView.setText(titleStr);
			}
		}
	}
	
	private void checkContactListState() {		
		if (mContactListModule != null) {
			// The empty notice is shown when mCardList is null or has no cards.
			boolean isHide = mCardList == null || mCardList.size() <= 0;
			mContactListModule.setEmptyNoticeLayoutVisible(isHide, false);
		}
	}	
	
	@Override
	protected void onResume() {
		// The first resume only clears the flag; later ones reload before super.onResume, so
		// changes made in screens opened from this list show up here.
		if (mIsInitail) {
			mIsInitail = false;
		} else {
			updateCardList();
		}
		super.onResume();
	}
}
