/*
 * Creates a new card or edits an existing one. The card comes from the launching intent's "card"
 * extra; without one, a new self-built card is made with the default template and the last
 * logged-in user. Edit sections and a card preview are built from that one shared model. Saving
 * first has each section validate itself, then copies the section values into the model, checks
 * the required fields and writes to the database on a worker thread. The result is posted back to
 * the UI thread, and a successful save returns the card to the caller. Tapping the preview opens a
 * template gallery, and the chosen template replaces the card's template and rebuilds the preview.
 */
package com.ralbera.cardboo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.ralbera.cardboo.R;
import com.ralbera.cardboo.data.MyCardDataControl;
import com.ralbera.cardboo.data.SelfBuildCardDataControl;
import com.ralbera.cardboo.data.TemplateDataControl;
import com.ralbera.cardboo.database.model.CardModel;
import com.ralbera.cardboo.database.model.SelfBuiltCardModel;
import com.ralbera.cardboo.database.model.TemplateModel;
import com.ralbera.cardboo.ui.callback.CardModuleCallback;
import com.ralbera.cardboo.ui.manager.MyTimeManager;
import com.ralbera.cardboo.ui.modifycardpart.ModifyCardCoPart;
import com.ralbera.cardboo.ui.modifycardpart.ModifyCardGroupPart;
import com.ralbera.cardboo.ui.modifycardpart.ModifyCardLogoPart;
import com.ralbera.cardboo.ui.modifycardpart.ModifyCardMorePart;
import com.ralbera.cardboo.ui.modifycardpart.ModifyCardPartInterface;
import com.ralbera.cardboo.ui.modifycardpart.ModifyCardTelPart;
import com.ralbera.cardboo.ui.module.CardWithSlideIconsModule;
import com.ralbera.cardboo.util.AlertDialogUtil;
import com.ralbera.cardboo.util.ToastUtil;
import com.ralbera.cardboo.util.UiWidgetUtil;
import com.ralbera.middleware.threads.KhhNetThreadPool;

import java.util.ArrayList;
import java.util.List;

/**
 * 新增/编辑名片
 */
public class ModifyCardActivity extends CardbooBaseActivity {
	/**
	 * The card being edited. Sections read it in init and write into it in getCardValue, and the
	 * preview renders it.
	 */
	private CardModel mCardModel = null;
	private CardWithSlideIconsModule mCardWithSlideIconsModule = null;
	/**
	 * Filled in on-screen order by the add*Part methods, so checkValidity and getCardValue visit
	 * the sections top to bottom.
	 */
	List<ModifyCardPartInterface> mModifyPart = null;
	private EditText mNameEditText = null;
	private  MyTimeManager mTimeManager = null;
	/**
	 * Request code for the template gallery, matched again in onActivityResult.
	 */
	private final int KHH_CARDBOOK_REQUESTCODE_CHANGE_TEMPLATE = 104;
	private LinearLayout mCardContainer = null;
	/**
	 * Height in pixels of each spacer view added by addBlank.
	 */
	private final int KHH_MODIFY_ACTIVITY_BLANK = 10;
	/**
	 * Static, so the value is shared by every instance of this activity; afterSaveCard sets it to
	 * -2 when the saved card's ID matches it.
	 */
	public static int mCardStatic = 0;
	
	@Override
	protected int getTitleViewResId() {
		return R.id.activity_modify_title;
	}

	@Override
	protected void initTitleLeftButton() {
		View.OnClickListener oListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Passing true makes goBack report RESULT_CANCELED without returning the card.
				goBack(true);
			}
		};
		setTitleButton(true, true, android.R.string.cancel, oListener);
	}

	@Override
	protected void initTitleRightButton() {
		View.OnClickListener oListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				perpareSaveCard();
			}
		};
		setTitleButton(false, true, R.string.save, oListener);
	}
	
	/**
	 * The steps run in order: section validation, then getCardValue, then checkCardModel.
	 * checkCardModel inspects fields that only getCardValue fills in. The progress text depends on
	 * mID: an mID of 0 or less means a new card.
	 */
	protected void perpareSaveCard() {
		if (!checkValidity()) {
			AlertDialogUtil.showErrorDialog(ModifyCardActivity.this, R.string.check_input_validity);
		} else {
			getCardValue();
			if (checkCardModel()) {
				if (mCardModel.mID <= 0) {
					showProgressBar(R.string.modify_card_adding_card);
				} else {
					showProgressBar(R.string.modify_card_update_card);
				}
				// Starts the timeout timer before the background save; afterSaveCard cancels it.
				initTimmer();
				KhhNetThreadPool NETWORK_THREAD_POOL = KhhNetThreadPool
						.getInstance();
				// If no thread pool is available, the progress bar is hidden and no save runs.
				if (NETWORK_THREAD_POOL == null) {
					hideProgressBar();
				} else {
					NETWORK_THREAD_POOL.runInThread(new Runnable() {
						@Override
						public void run() {
							// saveCard runs on the pool thread. afterSaveCard touches views, so it
							// is posted to the UI thread through mHandler; when mHandler is null
							// the result is dropped.
							final boolean result = saveCard();
							if (mHandler != null) {
								mHandler.post(new Runnable() {
									@Override
									public void run() {
										afterSaveCard(result);
									}
								});
							}
						}
					});
				}
			}
		}
	}

	@Override
	protected int getTitleNameResId() {
		return R.string.card_edit;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify_card);
		mCardWithSlideIconsModule = new CardWithSlideIconsModule(this);
		mModifyPart = new ArrayList<ModifyCardPartInterface>();
		// Must run before initUI, because the preview and every section are built from mCardModel.
		getIntentValues();
		initUI();
		scrollToTop();
	}

	/**
	 * 界面滚动到开头
	 */
	private void scrollToTop() {
		// Moves focus to the name field and clears the scroll view's own focus. The scroll is
		// posted so that it runs after layout.
		final ScrollView scrollView = (ScrollView)findViewById(R.id.modify_card_activity_scrollview);
		if(scrollView != null) {
			if(mNameEditText != null) {
				mNameEditText.requestFocus();
			}			
			scrollView.clearFocus();
			scrollView.post(new Runnable() {  
				         @Override  
				         public void run() {             
				        	 scrollView.scrollTo(-100, 0);             
				         }  
			});  
		}
	}
	
	
	private void getIntentValues() {
		Intent intent = this.getIntent();
		if (intent != null) {
			mCardModel = (CardModel)intent.getSerializableExtra("card");
			if (mCardModel == null) {
				// createSlefBuildCard casts new cards to SelfBuiltCardModel, and this construction
				// meets that requirement for cards created here.
				mCardModel = new SelfBuiltCardModel();
				mCardModel.mTemplate = getDefaultTemplate();
				if(mCardModel.mTemplate != null) {
					// mTemplateID is set only when a default template was found; otherwise it
					// keeps the model's initial value.
					mCardModel.mTemplateID = mCardModel.mTemplate.mID; 
				}				
				mCardModel.mCardUserID = mUserPreferences.GetLastLoginRealUserId();
			}			
		}
	}
	
	private TemplateModel getDefaultTemplate() {
		TemplateDataControl dataControl = TemplateDataControl.getInstance(getApplicationContext());
		if(dataControl == null) {
			return null;
		}
		return dataControl.getDefaultTemplateModel();
	}
	
	/**
	 * Sections are added only when the container exists. The blank views space the sections apart,
	 * and each section is also registered in mModifyPart.
	 */
	private void initUI() {
		initTitle();
		LinearLayout linearLayout = (LinearLayout)findViewById(R.id.modify_card_activity_part_one_name);
		if (linearLayout != null) {
			addCardView();
			addLogoPart(linearLayout);
			addBlank(linearLayout);
			addBlank(linearLayout);
			addTelPart(linearLayout);
			addBlank(linearLayout);
			addCoPart(linearLayout);
			addBlank(linearLayout);
			addMore(linearLayout);
			addBlank(linearLayout);
		}
	}

	/**
	 * Clears the container before adding, so a later call after a template change replaces the
	 * preview instead of adding a second one.
	 */
	private void addCardView() {
		if(mCardModel == null ||mCardWithSlideIconsModule == null) {
			return;
		}
		if(mCardContainer == null) {
			mCardContainer = (LinearLayout)findViewById(R.id.modify_card_activity_card_container);
			if(mCardContainer == null) {
				return;
			}		
		}
		mCardContainer.removeAllViews();
		CardWithSlideIconsModule.CardWithSlideIconsModuleParams params = new CardWithSlideIconsModule.CardWithSlideIconsModuleParams();
		if (params != null) {
			params.mCardModel = mCardModel;
			params.mFocusSlideIndex = 0;
			params.mIshowDefalultBg = true;
			params.mIsShowCardModuleProgressBar = true;
			params.mIsPreview = false;
			params.mIsShowSlideButton = true;
			// Vertical templates use the vertical card layout; otherwise the module's default
			// layout applies.
			if (mCardModel.mTemplate != null && mCardModel.mTemplate.mIsVertical) {
				params.mCardViewResID = R.layout.module_card_vertical;
			}
			params.mCallback = new CardModuleCallback() {
				@Override
				public void onFling(int newSlideIndex) {
				}

				@Override
				public void onClick(CardModel mCardModel, int mFoucusSlideIndex) {
					gotoChangeTemplate();
				}
			};
			View view = mCardWithSlideIconsModule.create(params);
			if (view != null) {
				mCardContainer.addView(view);
			}
		}
	}
	            
	
	private void addLogoPart(LinearLayout linearLayout) {
		if (linearLayout == null || mModifyPart == null) {
			return;
		}
		ModifyCardLogoPart modifyCardLogoPart = new ModifyCardLogoPart(this,
				null);
		if (modifyCardLogoPart != null) {
			modifyCardLogoPart.init(true, true, mCardModel);
			// Kept so that scrollToTop can focus the name field and goBack can hide the soft
			// keyboard.
			mNameEditText = modifyCardLogoPart.getNameEditText();
			mModifyPart.add(modifyCardLogoPart);
			linearLayout.addView(modifyCardLogoPart);
		}
	}

	/**
	 * 分类部分，目前界面中未使用
	 * @param linearLayout
	 */
	private void addGroup(LinearLayout linearLayout) {
		if (linearLayout == null || mModifyPart == null) {
			return;
		}
		ModifyCardGroupPart modifyCardGroupPart = new ModifyCardGroupPart(this,
				null);
		if (modifyCardGroupPart != null) {
			modifyCardGroupPart.init(true, true, mCardModel);
			mModifyPart.add(modifyCardGroupPart);
			linearLayout.addView(modifyCardGroupPart);
		}
	}
	
	/**
	 * An mID of 0 or less creates a self-built card. For existing cards, mCardType 0 updates
	 * through MyCardDataControl and 2 through SelfBuildCardDataControl. Any other type returns
	 * false, which afterSaveCard reports as a failure.
	 */
	protected boolean saveCard() {
		if (mCardModel == null) {
			hideProgressBar();
			return false;
		}
		boolean bRet = false;
		if(mCardModel.mID <= 0) {//新增
			bRet = createSlefBuildCard();
		} else {
			switch(mCardModel.mCardType) {
			case 0:
				bRet = updaeMyCard();
				break;
			case 2:
				bRet = updateSelfBuildCard();
				break;
			default:
				break;
			}
		}
		return bRet;
	}
	
	private boolean updateSelfBuildCard() {
		if(mCardModel == null) {
			return false;
		}
		SelfBuildCardDataControl dataControl = SelfBuildCardDataControl.getInstance(this);
		if(dataControl == null) {
			return false;
		} else {
			return dataControl.updateSelfBuildCard(mCardModel);
		}
	}

	private boolean updaeMyCard() {
		MyCardDataControl dataControl = MyCardDataControl.getInstance(this);
		if(dataControl == null) {
			return false;
		}
		return dataControl.updateCard(mCardModel);
	}
	
	private boolean createSlefBuildCard() {
		if(mCardModel == null) {
			return false;
		}
		// Type 2 makes later edits of this card take the updateSelfBuildCard branch of saveCard.
		mCardModel.mCardType = 2;
		SelfBuildCardDataControl dataControl = SelfBuildCardDataControl.getInstance(this);
		if(dataControl == null) {
			return false;
		} else {
			// A card with an mID of 0 or less must be a SelfBuiltCardModel; any other class throws
			// ClassCastException here.
			SelfBuiltCardModel selfBuildCardModel = (SelfBuiltCardModel)mCardModel;
			return dataControl.addSelfBuildCard(selfBuildCardModel);
		}
	}
	
	/**
	 * Runs on the UI thread. It stops the timer and progress bar first, so both end whether the
	 * save succeeded or failed.
	 */
	private void afterSaveCard(boolean result) {
		cancelTimer();
		hideProgressBar();
		if (result) {
			if(mCardModel != null) {
				// For example, if mCardStatic is 5 and the saved card's mID is 5, mCardStatic
				// becomes -2; any other mID leaves it unchanged.
				if(mCardModel.mID == mCardStatic) {
					mCardStatic = -2;
				}
			}
			goBack(false);
		} else {
			ToastUtil.showToast(ModifyCardActivity.this, 0, R.string.modify_failed);
		}
	}
	
	protected void goBack(boolean bIsCancle) {
		if(bIsCancle) {
			setResult(RESULT_CANCELED);
		} else {
			// Reuses the launching intent and overwrites its "card" extra, so the caller receives
			// the edited model under the key it supplied.
			Intent intent = getIntent();
			if (intent == null) {
				setResult(RESULT_OK);
			} else {
				intent.putExtra("card", mCardModel);
				setResult(RESULT_OK, intent);
			}
		}
		if (mNameEditText != null) {
			UiWidgetUtil.hideSoftInput(this, mNameEditText);
		}
		finish();
	}
	
	/**
	 * Each section writes its fields into the same model. If no model exists, a plain CardModel is
	 * created first.
	 */
	protected void getCardValue() {
		if (mModifyPart == null) {
			return;
		}
		if (mCardModel == null) {
			mCardModel = new CardModel();
			if (mCardModel == null) {
				return;
			}
		}
		for (ModifyCardPartInterface modifyCardPartInterface : mModifyPart) {
			modifyCardPartInterface.getValues(mCardModel);
		}
	}

	private void addMore(LinearLayout linearLayout) {
		if (linearLayout == null || mModifyPart == null) {
			return;
		}
		ModifyCardMorePart modifyCardMorePart = new ModifyCardMorePart(this,
				null);
		if (modifyCardMorePart != null) {
			modifyCardMorePart.init(true, true, mCardModel);
			mModifyPart.add(modifyCardMorePart);
			linearLayout.addView(modifyCardMorePart);
		}
	}

	private void addBlank(LinearLayout linearLayout) {
		if (linearLayout == null) {
			return;
		}
		View view = new View(this);
		if (view != null) {
			view.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, KHH_MODIFY_ACTIVITY_BLANK));
			linearLayout.addView(view);
		}
	}

	private void addCoPart(LinearLayout linearLayout) {
		if (linearLayout == null || mModifyPart == null) {
			return;
		}
		ModifyCardCoPart modifyCardCoPart = new ModifyCardCoPart(this,
				null);
		if (modifyCardCoPart != null) {
			modifyCardCoPart.init(true, true, mCardModel);
			mModifyPart.add(modifyCardCoPart);
			linearLayout.addView(modifyCardCoPart);
		}
	}

	private void addTelPart(LinearLayout linearLayout) {
		if (linearLayout == null || mModifyPart == null) {
			return;
		}
		ModifyCardTelPart modifyCardTelPart = new ModifyCardTelPart(this,
				null);
		if (modifyCardTelPart != null) {
			modifyCardTelPart.init(true, true, mCardModel);
			mModifyPart.add(modifyCardTelPart);
			linearLayout.addView(modifyCardTelPart);
		}
	}

	/**
	 * check输入的有效性
	 * 
	 * @return false 无效
	 */
	private boolean checkValidity() {
		// A null section list counts as valid input.
		if (mModifyPart == null || mModifyPart.size() < 0) {
			return true;
		}
		// Stops at the first section whose check fails.
		for (ModifyCardPartInterface baseEditItem : mModifyPart) {
			if (!baseEditItem.check()) {
				return false;
			}
		}
		return true;
	}
	

	    /**
	     * The rules are checked in order, and only the first failing one shows its dialog. The
	     * name must be non-blank after trimming, there must be at least one mobile or telephone
	     * entry, and the company name or the detail address must be non-blank. For example, a name
	     * of "  " trims to length 0 and fails even when phones are present.
	     */
	    private boolean checkCardModel() {
		boolean bIsRight = false;
		if (mCardModel == null) {
			AlertDialogUtil.showErrorDialog(this, R.string.modify_check_cardmodel_is_null);
		} else {
			if ( mCardModel.mName == null || mCardModel.mName.trim().length() <= 0) {
				AlertDialogUtil.showErrorDialog(this, R.string.modify_check_cardmodel_name_is_null);
			}else if((mCardModel.mMoblieList == null || mCardModel.mMoblieList.size() <= 0)
					&&   (mCardModel.mTelephoneList == null ||mCardModel.mTelephoneList.size() <= 0) ){
			    AlertDialogUtil.showErrorDialog(this, R.string.modify_check_cardmodel_mobilelist_null);
			} else if ((mCardModel.mCompanyName == null|| mCardModel.mCompanyName.trim().length() <= 0)
					&& (mCardModel.mDetailAddress == null|| mCardModel.mDetailAddress.trim().length() <= 0)) {
				AlertDialogUtil.showErrorDialog(this, R.string.modify_check_cardmodel_companyinfo_null);
			} else {
				bIsRight = true;
			}
		}
		return bIsRight;
	}
		
		/**
		 * The timer is created lazily and reused for later saves in this activity.
		 */
		private void initTimmer() {
			if(mTimeManager == null) {
				mTimeManager = new MyTimeManager(this);
				if(mTimeManager == null) {
					return;
				}
			}
			mTimeManager.startTimeOutTimer();
		}
		
		private void cancelTimer() {
			if(mTimeManager != null) {
				mTimeManager.cancelTimer();
			}
		}
		
		private void gotoChangeTemplate() {
			Intent galleryIntent = new Intent(this, GallerySelectorActivity.class);
			if(galleryIntent != null) {
				startActivityForResult(galleryIntent, KHH_CARDBOOK_REQUESTCODE_CHANGE_TEMPLATE);
			}
		}
		
		/**
		 * Reads the gallery's "select_template_model" extra. If the extra is missing, the card and
		 * preview are left unchanged.
		 */
		private void updateTemplate(Intent intent) {
			if(intent == null || mCardModel == null) {
				return;
			}
			TemplateModel templateModel = (TemplateModel)intent.getSerializableExtra("select_template_model");			
			if(templateModel != null) {
				changeTemplate(templateModel);
				updateCardView();
			}
		}
		
		private void updateCardView() {
			addCardView();
		}
		
		@Override
		protected void onActivityResult(int requestCode, int resultCode,
				Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
			// A cancelled gallery result is ignored, so the current template stays in place.
			if (RESULT_OK == resultCode) {
				switch (requestCode) {
				case KHH_CARDBOOK_REQUESTCODE_CHANGE_TEMPLATE:
					updateTemplate(data);
					break;
				default:
					break;
				}
			}
		}
		
		/**
		 * Sets both the template object and its ID so that the saved card and the preview agree.
		 */
		private void changeTemplate(TemplateModel templateModel) {
			if(templateModel == null ||mCardModel == null) {
				return;
			}
			mCardModel.mTemplate = templateModel;
			mCardModel.mTemplateID = templateModel.mID;
		}
}
