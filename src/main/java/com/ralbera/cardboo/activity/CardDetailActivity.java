/*
 * Shows one card passed in through the intent: a swipeable card preview at the top, then logo,
 * group, phone, company and "more" sections, plus add-to-contacts, delete and edit actions whose
 * visibility depends on the card's type and the user's permission. onCreate reads the intent
 * (getIntentValues also fills in a missing template and, for type 1 cards, the slide list), and
 * initUI builds the views only if a card was obtained. mCardModel is the state shared by every
 * builder and handler. Deletion runs on a pool thread and posts its result back through mHandler
 * to afterDeleteCard. Editing opens the modify screen and rebuilds the sections from the card it
 * returns in onActivityResult.
 */
package com.ralbera.cardboo.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.ralbera.cardboo.R;
import com.ralbera.cardboo.data.MyCardDataControl;
import com.ralbera.cardboo.data.ReceiveCardDataControl;
import com.ralbera.cardboo.data.SelfBuildCardDataControl;
import com.ralbera.cardboo.data.TemplateDataControl;
import com.ralbera.cardboo.database.model.CardModel;
import com.ralbera.cardboo.database.model.TemplateModel;
import com.ralbera.cardboo.database.model.UserModel;
import com.ralbera.cardboo.ui.MyImageView;
import com.ralbera.cardboo.ui.MyScrollView;
import com.ralbera.cardboo.ui.callback.MyScrollViewCallBack;
import com.ralbera.cardboo.ui.manager.MyAddContactManager;
import com.ralbera.cardboo.ui.modifycardpart.ModifyCardCoPart;
import com.ralbera.cardboo.ui.modifycardpart.ModifyCardGroupPart;
import com.ralbera.cardboo.ui.modifycardpart.ModifyCardLogoPart;
import com.ralbera.cardboo.ui.modifycardpart.ModifyCardMorePart;
import com.ralbera.cardboo.ui.modifycardpart.ModifyCardTelPart;
import com.ralbera.cardboo.ui.module.CardWithSlideIconsModule;
import com.ralbera.cardboo.util.AlertDialogUtil;
import com.ralbera.cardboo.util.UiWidgetUtil;
import com.ralbera.middleware.threads.KhhNetThreadPool;
import com.ralbera.middleware.util.NetworkUtil;

/**
 * CardDetailActivity class
 * 
 * description:删除 编辑 显示名片详细信息
 * 
 */
public class CardDetailActivity extends CardbooBaseActivity {

	// 空白的高度
	private static final int KHH_MODIFY_ACTIVITY_BLANK = 10;

	// 修改名片
	private static final int KHH_REQUESTCODE_MODIFYCARD = 1;

	// 名片项目
	private CardModel mCardModel = null;

	// 带slide 的 card 布局
	private CardWithSlideIconsModule mCardWithSlideIconsModule = null;

	// 是否需要隐藏操作按钮（当前、名片在客户信息模块中）
	private boolean mIsRemoveEdit = false;

	/**
	 * Returning 0 makes the base initTitle skip the title bar, so the two button hooks below are
	 * never called and can stay empty.
	 */
	@Override
	protected int getTitleViewResId() {
		return 0;// 隐藏title
	}

	@Override
	protected int getTitleNameResId() {
		return 0;
	}

	@Override
	protected void initTitleLeftButton() {

	}

	@Override
	protected void initTitleRightButton() {

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_card_detail_info);
		mCardWithSlideIconsModule = new CardWithSlideIconsModule(this);
		// finish() inside getIntentValues does not stop onCreate, so the null check below is what
		// keeps initUI from running when no card arrived.
		getIntentValues();
		if (mCardModel != null) {
			initUI();
		}
	}

	/**
	 * getIntentValues 获取activity 传来的数据
	 * 
	 * 
	 */
	private void getIntentValues() {
		Intent it = getIntent();
		if (it != null) {
			mCardModel = (CardModel) it.getSerializableExtra("card");
			mIsRemoveEdit = it.getBooleanExtra("remove_edit", false);
			if (mCardModel == null) {
				finish();
				return;
			}
			// Template fallback: an id of 0 or less makes getTemplateById return null, and a
			// looked-up template whose mID is 0 is also treated as missing; both cases use the
			// default template, which is itself null if the data control is unavailable.
			if (mCardModel.mTemplate == null) {
				mCardModel.mTemplate = getTemplateById(mCardModel.mTemplateID);
				if (mCardModel.mTemplate == null || mCardModel.mTemplate.mID == 0) {
					mCardModel.mTemplate = getDefaultTemplateModel();
				}
			}
			relateSlideList();
		}
	}

	/**
	 * relateSlideList
	 * 
	 * description:将slide 加入到名片中
	 * 
	 * 
	 */
	private void relateSlideList() {
		// Only received cards (type 1) reload their slides from ReceiveCardDataControl by card id;
		// other types keep whatever mSlideList came with the intent.
		if (mCardModel != null && 1 == mCardModel.mCardType) {
			ReceiveCardDataControl dataControl = ReceiveCardDataControl.getInstance(getApplicationContext());
			if (dataControl != null) {
				mCardModel.mSlideList = dataControl.getCardSlideModels(mCardModel.mID);
			}
		}
	}

	/**
	 * getTemplateById
	 * 
	 * description:根据id获取模板
	 * 
	 * @param templateID
	 *            模板 id
	 * @return
	 */
	private TemplateModel getTemplateById(int templateID) {
		TemplateModel model = null;
		// Non-positive ids skip the lookup and yield null, which the caller treats as "use the
		// default template".
		if (templateID > 0) {
			TemplateDataControl dataControl = TemplateDataControl.getInstance(getApplicationContext());
			if (dataControl != null) {
				model = dataControl.getTemplateById(templateID);
			}
		}
		return model;
	}

	/**
	 * getDefaultTemplateModel
	 * 
	 * description:获取默认模板
	 * 
	 * @return
	 */
	private TemplateModel getDefaultTemplateModel() {
		TemplateDataControl dataControl = TemplateDataControl.getInstance(getApplicationContext());
		return dataControl == null ? null : dataControl.getDefaultTemplateModel();
	}

	/**
	 * initUI void
	 * 
	 * description:初始化页面
	 * 
	 * 
	 */
	private void initUI() {
		initCardInfo();
		initAddtoContactButton();
		initDeleteButton();
		initEditButton();
		initMyScrollView();
	}

	/**
	 * initCardInfo void
	 * 
	 * description:初始化名片的信息
	 * 
	 * 
	 */
	private void initCardInfo() {
		// All four containers must exist or nothing is built; each is cleared first, so this can
		// run again from onActivityResult without duplicating sections. The main container is then
		// filled in order: phone, divider line, company, more.
		LinearLayout cardPreview = (LinearLayout) findViewById(R.id.activity_card_detail_info_cardpreview);
		if (cardPreview != null) {
			cardPreview.removeAllViews();
			LinearLayout layout_logo = (LinearLayout) findViewById(R.id.activity_card_detail_info_logo);
			if (layout_logo != null) {
				LinearLayout layout_group = (LinearLayout) findViewById(R.id.activity_card_detail_info_group);
				if (layout_group != null) {
					LinearLayout layout = (LinearLayout) findViewById(R.id.activity_card_detail_info_all);
					if (layout != null) {
						layout.removeAllViews();
						layout_logo.removeAllViews();
						layout_group.removeAllViews();

						addCardView(cardPreview);
						addLogoPart(layout_logo);
						addGroup(layout_group);
						addTelPart(layout);
						addLine(layout);
						addCoPart(layout);
						addMore(layout);
					}
				}
			}
		}
	}

	/**
	 * initAddtoContactButton void
	 * 
	 * description:初始化添加按钮
	 * 
	 * 
	 */
	private void initAddtoContactButton() {
		Button addToConatcButton = (Button) findViewById(R.id.activity_card_detail_button_add_to_cotact);
		if (addToConatcButton != null) {
			if (mCardModel != null && mCardModel.mCardType == 0) {
				// 自已的名片，不需要添加到通讯录
				addToConatcButton.setVisibility(View.GONE);
			} else {
				addToConatcButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						showAddToContactDialog();
					}
				});
			}
		}
	}

	/**
	 * showAddToContactDialog void
	 * 
	 * description:显示添加对话框
	 * 
	 * 
	 */
	protected void showAddToContactDialog() {
		MyAddContactManager manager = MyAddContactManager.getInstance();
		if (manager != null) {
			manager.alertSaveCardDialog(this, mCardModel);
		}
	}

	/**
	 * initDeleteButton void
	 * 
	 * description:初始化删除按钮
	 * 
	 * 
	 */
	private void initDeleteButton() {
		Button delete = (Button) findViewById(R.id.cactivity_card_detail_button_delete);
		if (delete != null) {
			// Delete is offered only for types other than 0, and for type 1 only when the card's
			// company is not a colleague's; e.g. type 2 shows it, type 1 with a colleague company
			// hides it, type 0 always hides it. Even when allowed, mIsRemoveEdit hides it.
			// mCardModel is dereferenced directly; onCreate calls initUI only when it is non-null.
			if (0 != mCardModel.mCardType
					&& (1 != mCardModel.mCardType || !isMyCompany())) {
				if (mIsRemoveEdit) {
					// 客户信息的删除按钮移除
					delete.setVisibility(View.GONE);
				} else {
					delete.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							prepareDeleteCard();
						}
					});
				}
			} else {
				delete.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * isMyCompany
	 * 
	 * description:是否是我们公司的人
	 * 
	 * @return 是否
	 */
	private boolean isMyCompany() {
		boolean isMyCompany = false;
		if (mCardModel != null) {
			MyCardDataControl dataControl = MyCardDataControl.getInstance(this);
			if (dataControl != null) {
				// The card's company id is compared against the user's own company data through
				// MyCardDataControl.
				isMyCompany = dataControl.isColleague(mCardModel.mCardCompanyID);
			}
		}
		return isMyCompany;
	}

	protected void prepareDeleteCard() {
		if (mCardModel != null) {
			// With no network, an error dialog is shown in place of the confirmation, so the
			// delete flow never starts.
			if (!NetworkUtil.IsNetworkAvailable(this)) {
				// 网络不可用
				AlertDialogUtil.showErrorDialog(this, R.string.network_error);
			} else {
				// 弹出删除确认对话框
				AlertDialogUtil.AlertDialogParams params = new AlertDialogUtil.AlertDialogParams();
				params.mTitleResId = R.string.delete;
				params.mPositiveButtonResId = android.R.string.ok;
				params.mPositiveButtonClickListener = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (dialog != null) {
							dialog.dismiss();
						}
						// The progress dialog opened here is closed in afterDeleteCard, or at once
						// in deleteCard if the card is null.
						showProgressBar(R.string.modify_card_delete_card);
						deleteCard();// 执行删除操作
					}
				};
				params.mNegativeButtonResId = android.R.string.cancel;
				params.mNegativeButtonClickListener = new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (dialog != null) {
							dialog.dismiss();
						}
					}
				};
				params.mOnCancelListener = new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
						if (dialog != null) {
							dialog.dismiss();
						}
					}
				};

				// The dialog body is a second card view from the same module, with its progress
				// bar off. If create returns null, the code falls back to a plain text alert and
				// sets the delete_card_notify message only for that case.
				CardWithSlideIconsModule.CardWithSlideIconsModuleParams cardWithSlideIconsModuleParams = new CardWithSlideIconsModule.CardWithSlideIconsModuleParams();
				if (cardWithSlideIconsModuleParams != null) {
					cardWithSlideIconsModuleParams.mCardModel = mCardModel;
					cardWithSlideIconsModuleParams.mFocusSlideIndex = 0;
					cardWithSlideIconsModuleParams.mIshowDefalultBg = true;// 默认背景
					cardWithSlideIconsModuleParams.mIsShowCardModuleProgressBar = false;
					cardWithSlideIconsModuleParams.mIsPreview = false; // 预览
					cardWithSlideIconsModuleParams.mIsShowSlideButton = true; // 滑动按钮
					View view = mCardWithSlideIconsModule.create(cardWithSlideIconsModuleParams);

					if (view == null) {
						params.mMessageResId = R.string.delete_card_notify;
					}
					if (view != null) {
						AlertDialogUtil.showAlertDialog(this, view, params);
					} else {
						AlertDialogUtil.textAlert(this, params);
					}
				}
			}
		}
	}

	/**
	 * deleteCard
	 * 
	 * description:删除名片
	 * 
	 * 
	 */
	private void deleteCard() {
		if (mCardModel == null) {
			hideProgressBar();
		} else {
			KhhNetThreadPool threadPool = KhhNetThreadPool.getInstance();
			if (threadPool != null) {
				// The data-control delete runs on a pool thread; its result is handed to mHandler
				// so afterDeleteCard, which touches dialogs and finishes the activity, runs
				// through the handler rather than on the worker.
				threadPool.runInThread(new Runnable() {

					@Override
					public void run() {
						boolean isSucess = false;

						// Card type picks the store: 0 MyCardDataControl, 1
						// ReceiveCardDataControl, 2 SelfBuildCardDataControl. Any other type, or a
						// null control, leaves isSucess false and is reported as a failed delete.
						switch (mCardModel.mCardType) {
						case 0: {
							MyCardDataControl myCardDataControl = MyCardDataControl.getInstance(CardDetailActivity.this);
							if (myCardDataControl != null) {
								isSucess = myCardDataControl.delCard(mCardModel.mID);
							}
						}
							break;
						case 1: {
							ReceiveCardDataControl receiveCardDataControl = ReceiveCardDataControl
									.getInstance(CardDetailActivity.this);
							if (receiveCardDataControl != null) {
								isSucess = receiveCardDataControl.deleteCard(mCardModel.mID);
							}
						}
							break;
						case 2: {
							SelfBuildCardDataControl selfBuildCardDataControl = SelfBuildCardDataControl
									.getInstance(CardDetailActivity.this);
							if (selfBuildCardDataControl != null) {
								isSucess = selfBuildCardDataControl.deleteSelfBuildCard(mCardModel.mID);
							}
						}
							break;
						default:
							break;
						}

						// A final copy is needed because the inner Runnable can only capture final
						// locals.
						final boolean result = isSucess;
						if (mHandler != null) {
							mHandler.post(new Runnable() {
								@Override
								public void run() {
									afterDeleteCard(result);
								}
							});
						}
					}
				});
			}
		}
	}

	/**
	 * The progress dialog is hidden in both outcomes; success leaves with RESULT_OK, failure stays
	 * on the page with an error dialog.
	 */
	private void afterDeleteCard(boolean isSucess) {
		hideProgressBar();
		if (isSucess) {
			goBack();
		} else {
			AlertDialogUtil.showErrorDialog(this, R.string.delete_card_failed);
		}
	}

	/**
	 * 返回上一个Activity . goBack
	 */
	protected void goBack() {
		// When this activity is hosted inside a parent activity, the result and finish go to the
		// parent, so the whole host screen closes; otherwise only this activity does.
		if (getParent() == null) {
			setResult(RESULT_OK);
			finish();
		} else {
			getParent().setResult(RESULT_OK);
			getParent().finish();
		}
	}

	/**
	 * addGroup
	 * 
	 * description:添加名片 分组
	 * 
	 * @param layout
	 */
	private void addGroup(LinearLayout layout) {
		if (layout != null) {
			ModifyCardGroupPart groupPart = new ModifyCardGroupPart(this, null);
			if (groupPart != null) {
				groupPart.init(false, true, mCardModel);
				groupPart.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				layout.addView(groupPart);
			}
		}
	}

	/**
	 * addCardView
	 * 
	 * description:添加名片
	 * 
	 * @param layout
	 */
	private void addCardView(LinearLayout layout) {
		if (mCardModel != null && layout != null && mCardWithSlideIconsModule != null) {
			CardWithSlideIconsModule.CardWithSlideIconsModuleParams params = new CardWithSlideIconsModule.CardWithSlideIconsModuleParams();
			if (params != null) {
				params.mCardModel = mCardModel;
				params.mFocusSlideIndex = 0;
				params.mIshowDefalultBg = true;// 默认背景
				params.mIsShowCardModuleProgressBar = true;
				params.mIsPreview = false; // 预览
				params.mIsShowSlideButton = true; // 滑动按钮
				// Vertical templates swap in the vertical card layout; otherwise the module's
				// default card layout is used.
				if (mCardModel.mTemplate != null && mCardModel.mTemplate.mIsVertical) {
					params.mCardViewResID = R.layout.module_card_vertical;
				}
				View view = mCardWithSlideIconsModule.create(params);
				if (view != null) {
					layout.addView(view);
				}
			}
		}
	}

	/**
	 * initEditButton
	 * 
	 * description:初始化编辑按钮
	 * 
	 */
	private void initEditButton() {
		// mUserPreferences is set in the base onCreate before getIntentValues runs; if it is null
		// the edit view is left in its layout state.
		if (mCardModel != null && mUserPreferences != null) {
			MyImageView editView = (MyImageView) findViewById(R.id.activity_card_detail_info_myImageView_edit);
			if (editView != null) {
				int permission = mUserPreferences.getUserPermission();
				// Edit is hidden for received cards (type 1), for own cards (type 0) tied to a
				// company (id above 0) when the user lacks boss permission, and for a card whose
				// id is -1. E.g. type 0 with company 5 and non-boss permission is hidden; type 0
				// with company 0, or type 2, is shown unless mIsRemoveEdit is set.
				if (1 == mCardModel.mCardType
						|| (0 == mCardModel.mCardType && mCardModel.mCardCompanyID > 0 && permission != UserModel.KHH_CARDBOOK_USER_PERMISSION_BOSS)
						|| -1 == mCardModel.mID) {
					// 接受下来的是没有编辑权限的
					editView.setVisibility(View.GONE);
				} else {
					if (mIsRemoveEdit) {
						// 客户信息的身份去掉编辑按钮
						editView.setVisibility(View.GONE);
					} else {
						editView.setVisibility(View.VISIBLE);
						editView.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								gotoModifyCardActivity();
							}
						});
					}
				}
			}
		}
	}

	/**
	 * gotoModifyCardActivity void
	 * 
	 * description: 去修改界面
	 * 
	 * 
	 */
	protected void gotoModifyCardActivity() {
		Intent intent = new Intent(this, ModifyCardActivity.class);

		if (intent != null) {
			intent.putExtra("card", mCardModel);
			// The edited card comes back through onActivityResult under this request code.
			startActivityForResult(intent, KHH_REQUESTCODE_MODIFYCARD);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onActivityResult(int, int,
	 * android.content.Intent)
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results other than RESULT_OK are ignored entirely, including the super call.
		if (RESULT_OK == resultCode) {
			switch (requestCode) {
			case KHH_REQUESTCODE_MODIFYCARD: {
				if (data != null) {
					// Only the detail sections are rebuilt from the returned card; the button
					// visibility and slide list set up in onCreate are not re-evaluated.
					mCardModel = (CardModel) data.getSerializableExtra("card");
					if (mCardModel != null) {
						initCardInfo();
					}

					// A hosting ClientDetailActivity receives the updated card, and for self-built
					// cards (type 2) the home page list is flagged for refresh; a hosting
					// MyDetailActivity is told the card was modified.
					if (getParent() != null) {
						if (ClientDetailActivity.class.isInstance(getParent())) {
							if (2 == mCardModel.mCardType) {
								HomePageActivity.mIsNeedRefreshCardList = true;
							}

							((ClientDetailActivity) getParent()).refreshCardModel(mCardModel);
						} else if (MyDetailActivity.class.isInstance(getParent())) {
							((MyDetailActivity) getParent()).updateModifySign();
						}
					}
				}
			}
				break;
			}

			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	private void addLogoPart(LinearLayout layout) {
		if (layout != null) {
			ModifyCardLogoPart logoPart = new ModifyCardLogoPart(this, null);
			if (logoPart != null) {
				logoPart.init(false, true, mCardModel);
				logoPart.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				layout.addView(logoPart);
			}
		}
	}

	private void addMore(LinearLayout layout) {
		if (layout != null) {
			ModifyCardMorePart morePart = new ModifyCardMorePart(this, null);
			if (morePart != null) {
				morePart.init(false, false, mCardModel);
				morePart.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				layout.addView(morePart);
			}
		}
	}

	/**
	 * addBlank void
	 * 
	 * description:添加空白
	 * 
	 * 
	 * @param layout
	 *            父容器
	 */
	@SuppressWarnings("unused")
	private void addBlank(LinearLayout layout) {
		// Adds a spacer of KHH_MODIFY_ACTIVITY_BLANK in height; LayoutParams sizes are raw pixels,
		// so the spacer is 10 pixels on every screen density.
		if (layout != null) {
			View lineView = new View(this);
			if (lineView != null) {
				lineView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, KHH_MODIFY_ACTIVITY_BLANK));
				layout.addView(lineView);
			}
		}
	}

	private void addCoPart(LinearLayout layout) {
		if (layout != null) {
			ModifyCardCoPart companyPart = new ModifyCardCoPart(this, null);
			if (companyPart != null) {
				companyPart.init(false, false, mCardModel);
				companyPart.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				layout.addView(companyPart);
			}
		}
	}

	private void addTelPart(LinearLayout layout) {
		if (layout != null) {
			ModifyCardTelPart telPart = new ModifyCardTelPart(this, null);
			if (telPart != null) {
				telPart.init(false, false, mCardModel);
				telPart.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				layout.addView(telPart);
			}
		}
	}

	private void addLine(LinearLayout layout) {
		if (layout != null) {
			View lineView = UiWidgetUtil.getLineView(this, 1);
			if (lineView != null) {
				layout.addView(lineView);
			}
		}
	}

	private void initMyScrollView() {
		if (mCardWithSlideIconsModule != null) {
			MyScrollView scrollView = (MyScrollView) findViewById(R.id.activity_card_detail_info_my_scroll_view);
			if (scrollView != null) {
				// Each touch event the scroll view reports through its callback is passed to the
				// card module, and the module's return value is handed back to the scroll view.
				scrollView.setCallBack(new MyScrollViewCallBack() {

					@Override
					public boolean onTouchEvent(MotionEvent event) {
						return mCardWithSlideIconsModule.onTouchEvent(event);
					}
				});
			}
		}
	}
}
