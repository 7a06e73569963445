/*
 * Saves business cards into the phone's contacts from a single shared instance. The public
 * addToContact either saves every card directly, when auto-save is enabled, or asks the user to
 * pick among the new cards in a multi-choice dialog. The dialog records the choices in mCheckArr,
 * which is index-aligned with mCardModelList. Confirming the dialog starts a background thread
 * that adds each chosen card through ContactsUtil and collects the names of failed cards. The
 * thread then posts a success toast or a failure dialog through the Handler.
 */
package com.ralbera.cardboo.ui.manager;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.Toast;

import com.ralbera.cardboo.R;
import com.ralbera.cardboo.database.model.CardModel;
import com.ralbera.cardboo.util.AlertDialogUtil;
import com.ralbera.cardboo.util.ContactsUtil;
import com.ralbera.cardboo.util.ToastUtil;
import com.ralbera.cardboo.util.UserPreferences;

import java.util.ArrayList;
import java.util.List;

public class MyAddContactManager {

	public static final int KHH_REQUEST_CODE_SET_DEFAULT_CARD = 100;
	
	
	/**
	 * Created lazily on the first getInstance call and then reused by every caller.
	 */
	private static MyAddContactManager mInstance = null;
	private MyAddContactManager() {
		// new Handler() binds to the looper of the thread that first calls getInstance, so result
		// messages run on that thread.
		mHandler = new Handler();
	}
	
	public static MyAddContactManager getInstance() {
		if(null == mInstance) {
			mInstance = new MyAddContactManager();
		}
		return mInstance;
	}

	private Handler mHandler = null;
	private ProgressDialog mProgressDialog = null;
	private Thread mThread = null;
	/**
	 * Reset to false when a save run starts. The loop and both result methods test it to stop
	 * early or skip reporting.
	 */
	private boolean theThreadNotRunning = false;
	/**
	 * One flag per card in mCardModelList at the same index, set by the list dialog's checkboxes.
	 */
	private boolean[] mCheckArr = null;
	private List<CardModel> mCardModelList = null;
	/**
	 * Holds the failure text from the latest save run, written by the worker thread and read by
	 * the posted failure dialog.
	 */
	private String mContactSaveFailList = "";
	/**
	 * Kept so that opening a new list dialog dismisses one that is still showing.
	 */
	private AlertDialog mAlertDialog = null;
	
	
	/**
	 * Asks about one card without a selection list. Confirming saves that card at once, while
	 * declining or cancelling stops a running save thread.
	 */
	public void alertSaveCardDialog(final Context context, 
										final CardModel card) {
		if (context == null || card == null) {
			return;
		}
		AlertDialogUtil.AlertDialogParams params  = new AlertDialogUtil.AlertDialogParams();
		if (params != null) {
			params.mIconResId= R.drawable.notification;
			params.mTitleResId = R.string.rec_card_comfirm_add_to_contacts_title;
			params.mMessageResId = R.string.rec_card_comfirm_add_to_contacts_message;
			params.mPositiveButtonResId = R.string.add_item;
			params.mPositiveButtonClickListener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					List<CardModel> cardList = new ArrayList<CardModel>();
					if (cardList != null) {
						cardList.add(card);
						//保存联系人到通讯录
						addToContact(context, cardList, true);
					}
				}
			};
			params.mNegativeButtonResId = R.string.rec_card_comfirm_no_add_to_contacts;
			params.mNegativeButtonClickListener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					stopSaveThrad();
				}
			};
			
			//取消对话框时停止保存
			params.mOnCancelListener = new DialogInterface.OnCancelListener() {
				
				@Override
				public void onCancel(DialogInterface dialog) {
					stopSaveThrad();
				}
			};
			
			AlertDialogUtil.textAlert(context, params);

		}
	}
	/**
	 * Does nothing when no save thread has been started or the last one has already finished.
	 */
	protected void stopSaveThrad() {
		if (mThread != null) {
			if (mThread.isAlive()) {
				mThread.interrupt();
			}
		}
	}
	/**
	 * 弹出对话框，询问是否添加没有保存到手机通讯录的名片
	 * @param context
	 * @param cardList
	 */
	public void alertSaveCardDialog(final Context context, 
									final List<CardModel> cardList) 
	{
		// A null or empty list shows no dialog. This happens when auto-save is off and none of the
		// cards is new.
		if (context == null || cardList == null || cardList.size() <= 0) {
			return;
		}
		// Kept so that confirming the dialog can map checked indices back to cards.
		mCardModelList = cardList;
		AlertDialogUtil.AlertDialogParams params  = new AlertDialogUtil.AlertDialogParams();
		if (params != null) {
			params.mIconResId= R.drawable.notification;
			params.mTitleResId = R.string.rec_card_comfirm_add_to_contacts_title;
			params.mMessageResId = R.string.rec_card_comfirm_add_to_contacts_message;
			//列表
			String[] nameArr = new String[cardList.size()];
			// All entries start unchecked, so the Add button starts disabled until something is
			// ticked.
			mCheckArr = new boolean[cardList.size()];
			if (nameArr != null && mCheckArr != null) {
				int nIndex = 0;
				for (CardModel card : cardList) {
					nameArr[nIndex] = card.mName;
					mCheckArr[nIndex] = false;
					nIndex++;
				}
				params.mItems = nameArr;
				params.mMultiCheckedItems = mCheckArr;
				
			}
			
			//每一项是否打勾回调
			params.mMultiClickListener = new DialogInterface.OnMultiChoiceClickListener() {
				private Button positiveButton;
			
				@Override
				public void onClick(DialogInterface dialog, int which, boolean isChecked) {
					// The button is looked up on the first click, because only then does the
					// listener receive the dialog.
					if (positiveButton == null) {
						positiveButton = ((AlertDialog)dialog).getButton(AlertDialog.BUTTON_POSITIVE);
					}
					setCardModelCheckState(which, isChecked);
					boolean isEnable = false;
					// Enables Add when at least one item is checked. Ticking item 1 enables it,
					// and unticking it again disables it.
					for(int i=0; i < mCheckArr.length; i ++) {
						if(mCheckArr[i]) {
							isEnable = true;
							break;
						}
					}
					if(null != positiveButton) {
						positiveButton.setEnabled(isEnable); 
					}
				}
			};
			params.mPositiveButtonResId = R.string.add_item;
			params.mPositiveButtonClickListener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					addToContact(context);
				}
				
			};
			params.mNegativeButtonResId = R.string.rec_card_comfirm_no_add_to_contacts;
			params.mNegativeButtonClickListener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					stopSaveThrad();
				}
			};
			
			//取消对话框时停止保存
			params.mOnCancelListener = new DialogInterface.OnCancelListener() {
				
				@Override
				public void onCancel(DialogInterface dialog) {
					stopSaveThrad();
				}
			};
			
			// Replaces any list dialog still on screen so that only one dialog reflects mCheckArr.
			if(mAlertDialog != null && mAlertDialog.isShowing()) {
				mAlertDialog.dismiss();
			}
			mAlertDialog = null;
			mAlertDialog = AlertDialogUtil.multiChoseAlert(context, params);
			
			if( mAlertDialog != null ) {
				//通过对话框获得positiveButton
				Button positiveButton = mAlertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
				if(positiveButton != null) {
					boolean isEnable = false;
					if(null != mCheckArr) {
						for(int i=0; i < mCheckArr.length; i ++) {
							if(mCheckArr[i]) {
								isEnable = true;
								break;
							}
						}
					}
					positiveButton.setEnabled(isEnable); 
				}
			}
		}
	}
	/**
	 * which is the dialog's item index, which matches the index into mCardModelList.
	 */
	private void setCardModelCheckState(int which, boolean isChecked) {
		if (mCheckArr != null) {
			mCheckArr[which] = isChecked;
		}
	}
	/**
	 *  判断是否是需要保存到本地通讯录
	 * @param context
	 * @param cardList
	 */
	public void addToContact(final Context context, 
								final List<CardModel> cardList) 
	{
		// Returns without any dialog or thread when there are no cards.
		if (cardList == null || cardList.size() <= 0) {
			return;
		}
		// With auto-save on, every card in cardList is saved.
		// With auto-save off, only new cards are offered in the dialog.
		UserPreferences userPreferences = UserPreferences.getInstance(context);
		if (userPreferences != null) {
			boolean bAutoSave = userPreferences.GetAutoSaveToPhonebook();
			if (bAutoSave) {
				addToContact(context, cardList, true);
			}
			else {
				List<CardModel> newCardList = new ArrayList<CardModel>();
				if (newCardList != null) {
					// With auto-save off, cards whose mIsNewCard flag is false are dropped and
					// never offered.
					for (CardModel card : cardList) {
						if (card.mIsNewCard) {
							newCardList.add(card);
						}
					}
					alertSaveCardDialog(context, newCardList);
				}
			}
		}
	}
	
	/**
	 * 保存名片联系人到本地通讯录
	 * @param context
	 * @param card 联系人名片
	 */
	private void addToContact(final Context context, 
								final List<CardModel> card, 
								boolean isEnd) 
	{
		// The progress spinner appears only when auto-save is off, so automatic saves report only
		// through the result toast or dialog.
		UserPreferences userPreferences = UserPreferences.getInstance(context.getApplicationContext());
		if (userPreferences != null) {
			boolean bAutoSave = userPreferences.GetAutoSaveToPhonebook();
			if (!bAutoSave) {
				displayProgressDialog(context);
			}
			AddToContactRunnable runnable = new AddToContactRunnable();
			if (runnable != null) {
				runnable.initParams(context, card, isEnd);
				// Replaces the stored thread, so stopSaveThrad can reach only the most recently
				// started save.
				mThread = new Thread(runnable);
				if(null != mThread) {
					mThread.start();
				}
			}
		}
	}
	
	/**
	 * Collects the checked cards in index order. For example, flags [false,true,true] select cards
	 * 1 and 2.
	 */
	private void addToContact(final Context context) {
		if (mCheckArr != null && mCardModelList != null) {
			if (mCardModelList.size() <= 0) {
				return;
			}
			List<CardModel> cardList = null;
			for(int i=0; i < mCheckArr.length; i ++) {
				if(mCheckArr[i]) {
					// The list is created only on the first checked item. With nothing checked it
					// stays null, and the worker returns early after closing the spinner.
					if (cardList == null) {
						cardList = new ArrayList<CardModel>();
					}
					cardList.add(mCardModelList.get(i));
				}
			}
			addToContact(context, cardList, true);
		}
	}
	
	private void displayProgressDialog(Context context) {
		mProgressDialog = new ProgressDialog(context);
		if(null != mProgressDialog) {
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mProgressDialog.setMessage(context.getResources().getString(R.string.is_saveing_card));	
			// Returns false for every key, so the back key and all other keys keep their default
			// dialog handling.
			mProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) 
				{
					switch (keyCode) {
					case KeyEvent.KEYCODE_BACK:
						return false;
					default:
						return false;
					}
				}
			});
			mProgressDialog.show();
		}
	}
	private void showAddToContactSuccess(final Context context) {
		// Skipped when there is no context or Handler, or when the run was marked as stopped.
		if(null != context && null != mHandler && !theThreadNotRunning) {
			//在mHandler上显示自定义信息提示框，避免在子线程弹出对话框失败
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					ToastUtil.showToast(context, Toast.LENGTH_LONG, R.string.rec_card_comfirm_add_to_contacts_message_success);
				}
			});
		}
	}
	private void showAddToContactFail(final Context context) {
		if(null != context && null != mHandler && !theThreadNotRunning) {
			//在mHandler上显示自定义信息提示框，避免在子线程弹出对话框失败
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					// Shows the failure text assembled by the worker thread, reading the shared
					// field when the posted runnable runs.
					AlertDialogUtil.showAlertDialog(context, R.string.hint, mContactSaveFailList);
				}
			});
		}	
	}
	/**
	 * Does the contact writes off the calling thread, then closes the spinner and reports the
	 * outcome.
	 */
	private class AddToContactRunnable implements Runnable {
		private Context mContext = null;
		private List<CardModel> mCardList = null;
		
		public void initParams(Context context, List<CardModel> card, boolean isEnd) {
			mContext = context;
			mCardList = card;
		}
		@Override
		public void run() {
			theThreadNotRunning = false;
			// With no cards or no context, it still closes a spinner that addToContact may have
			// opened, so the spinner is not left on screen.
			if(mCardList == null || mCardList.size() < 1 || mContext == null) 
			{
				if (mProgressDialog != null && mProgressDialog.isShowing()) {
					mProgressDialog.cancel(); 
				}
				return;
			}
			// 每次保存只报告本次失败的名片
			mContactSaveFailList = "";
			for(CardModel cardModel : mCardList) {
				// Stops between cards without closing the spinner or reporting anything.
				if(theThreadNotRunning) {
					return;
				}
				boolean isSucess = ContactsUtil.addLocalContact(mContext, cardModel);
				if (isSucess == false) {//保存错误
					// The heading is added once, before the first failed name. Two failures A and
					// B give the heading, then "\nA", then "\nB".
					if ("".equalsIgnoreCase(mContactSaveFailList)) {
						mContactSaveFailList += mContext.getString(R.string.rec_card_comfirm_add_to_contacts_message_failed);
					}					
					mContactSaveFailList +=  "\n" + cardModel.mName;
				}
			}
			if (mProgressDialog != null && mProgressDialog.isShowing()) {
				mProgressDialog.cancel(); 
			}
			// An empty failure text means every card was added, so a toast is shown. Otherwise the
			// dialog lists the failed names.
			if ("".equalsIgnoreCase(mContactSaveFailList)) {
				showAddToContactSuccess(mContext);
			}
			else {
				showAddToContactFail(mContext);
			}
		}
	}
}
