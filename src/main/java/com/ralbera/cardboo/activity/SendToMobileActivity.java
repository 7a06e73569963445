/*
 * Lets the user build a list of phone numbers and send one card, read from the launching intent
 * under "card", to all of them through MyExchangeNewManager. Numbers arrive either as typed text,
 * which is committed as a token when it reaches 11 digits or when a title or add button is
 * pressed, or as contacts picked in LocalContactsSelectActivity. Each token is shown as a
 * MyContactTokenTextView in width-limited horizontal rows inside mViewLayout, and its number is
 * appended to mReceiverNum. mReceiverNum is the single source used for duplicate checks,
 * validation in checkRight and the send itself. Sending runs on KhhNetThreadPool, and results come
 * back to the UI through mHandler as toasts.
 */
package com.ralbera.cardboo.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.ralbera.cardboo.R;
import com.ralbera.cardboo.database.model.CardModel;
import com.ralbera.cardboo.ui.MyContactTokenTextView;
import com.ralbera.cardboo.ui.manager.MyExchangeNewManager;
import com.ralbera.cardboo.util.AnimationStoreUtil;
import com.ralbera.cardboo.util.ContactsUtil;
import com.ralbera.cardboo.util.ProgressDialogUtil;
import com.ralbera.cardboo.util.ToastUtil;
import com.ralbera.cardboo.util.UiWidgetUtil;
import com.ralbera.middleware.threads.KhhNetThreadPool;
import com.ralbera.middleware.util.CheckValidUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SendToMobileActivity extends CardbooBaseActivity {
	
	/**
	 * Sentinel returned by getReceiverNum when any typed number fails validation; addInfos
	 * compares against it with equals.
	 */
	private static final String KHH_PHONE_NUMBER_IS_NOT_VALID = "the_number_isnot_valid";
	private static final int KHH_XCARD_REQUEST_CODE = 100;
	public  static final String CARD_LIST_INFO = "card_list_infor_key";
	
	/**
	 * Singleton manager that performs the network send and reports how many numbers were already
	 * sent.
	 */
	private MyExchangeNewManager mExchangeManager = null;
	
	private EditText mEditText = null;
	private Context mContext = null;
	/**
	 * Concatenation of every token's getTelSuffix() in display order; removeLastChildView trims it
	 * assuming each suffix ends in ';'.
	 */
	private String mReceiverNum = "";
	private ProgressDialog mProgressDialog = null;
	/**
	 * Set when the user presses Back on the progress dialog; the next result handler consumes it
	 * and skips its toast.
	 */
	private boolean mThreadIsStop = false;	
	/**
	 * Set by the key listener or onKeyDown on a delete key, and cleared by the next onTextChanged
	 * so a deletion never auto-commits a number.
	 */
	boolean  mIsKeyBoardDelete = false;
	
	private CardModel mSendCard = null;
	private LinearLayout mViewLayout = null;
	/**
	 * Count of valid numbers from the last checkRight call, used by sendIsExist to work out how
	 * many were newly sent.
	 */
	private int mTotalPhoneNum = 0;
	
	/*************title setting************************/
	@Override
	protected int getTitleViewResId() {
		return R.id.activity_sendcard_title;
	}

	@Override
	protected int getTitleNameResId() {
		return R.string.send_to_moble;
	}

	@Override
	protected void initTitleLeftButton() {
		View.OnClickListener btnLeftListener = new View.OnClickListener() {		
			@Override
			public void onClick(View v) {			
				finish();
			}
		};
		setTitleButton(true, true, android.R.string.cancel, btnLeftListener);	
	}

	@Override
	protected void initTitleRightButton() {
		View.OnClickListener btnRightListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {				
				// addInfos(true) validates pending text and adds it as a token. The accumulated
				// numbers are then checked before sending.
				if(addInfos(true)){
					String errorNum = checkRight(mReceiverNum);
					// A non-empty result lists the 1-based positions of the bad numbers, which are
					// appended to the error text.
					if(errorNum != null && errorNum.length() >0){
						mEditText.setAnimation(AnimationStoreUtil.Shake(mContext));
						UiWidgetUtil.setEditTextErrorWithColor(mEditText, Color.BLACK, getResources().getString(R.string.account_check_error)+errorNum);
					}else{
						sendCardToMobile();
					}	
				}			
			}
		};
		setTitleButton(false, true, R.string.send, btnRightListener);
	}
	/*************title setting************************/

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_send_to_mobile);
		// mContext must be set before initElemet, because initEditText and addView build views
		// with it.
		mContext = this;
		mExchangeManager = MyExchangeNewManager.getInstance(getApplicationContext());
		getInfoFromIntent();		
		initElemet();
	}
	
	/*
	 * 检查所添加的手机号的合法性,并记录合法个数
	 * */
	protected String checkRight(String receiverNum) {
		// Returns null for null or empty input; otherwise returns "" when every number is valid,
		// or the 1-based positions of the bad ones joined by ';'. String.split drops trailing
		// empty parts, so "123;13800000000;" splits into two entries and yields "1;".
		String resullt = null;
		if (receiverNum != null && !"".equals(receiverNum)) {
			String[] numbers = receiverNum.split(";");
			if (numbers != null && numbers.length > 0) {
				int count = numbers.length;
				resullt = "";
				int errorNumCount = 0;
				for (int i = 0; i < count; i++) {
					// Numbers starting with "8888" are rejected even when CheckValidUtil accepts
					// them.
					if (!CheckValidUtil.isValidPhoneNum(numbers[i]) || numbers[i].startsWith("8888")) {
						resullt = resullt + (i + 1) + ";";
						errorNumCount++;
					}
				}
				
				// Side effect: stores the valid count, e.g. 3 numbers with 1 bad gives 2.
				mTotalPhoneNum = count - errorNumCount;
				return resullt;
			}
		}
		
		return resullt;
	}

	private void getInfoFromIntent() {
		// 得到名片实例
		Intent intent = getIntent();
		if (intent != null) {
			mSendCard = (CardModel) intent.getSerializableExtra("card");
		}	
	}	
	
	/*
	 * 初始化界面元素
	 * */
	private void initElemet() {
		initTitle();
		initAddBtn();
		initView();
	}
	
	/*
	 * 文件编辑框的初化
	 * */
	private void initView() {
		// The container is looked up only once; if it is missing the edit text is never created.
		if(null ==mViewLayout){
			mViewLayout = (LinearLayout)findViewById(R.id.sendcard_activity_view_container);
			if(mViewLayout == null){
				return;
			}
		}
		initEditText();
	}

	/*
	 * 联系人的添加按钮的初始化
	 * */
	private void initAddBtn() {	
		final Button addTelphoneBtn = (Button) findViewById(R.id.sendcard_activity_button_add);
		if(addTelphoneBtn != null){
			addTelphoneBtn.setOnTouchListener(new View.OnTouchListener(){
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Returning false below lets the button's normal touch handling continue after
					// the background swap.
					switch(event.getAction()){
					case MotionEvent.ACTION_DOWN:
						{
							addTelphoneBtn.setBackgroundResource(R.drawable.searchbar_button_selected);
						}
						break;
					case MotionEvent.ACTION_UP:
						{
							addTelphoneBtn.setBackgroundResource(R.drawable.searchbar_button_normal);
							// Pending text is committed first, and the contact picker opens only
							// if that succeeded or nothing was typed.
							if(addInfos(false)){
								goToContact();
							}	
						}	
						break;
					case MotionEvent.ACTION_CANCEL:
						{
							addTelphoneBtn.setBackgroundResource(R.drawable.searchbar_button_normal);
						}
						break;						
					}
					return false;
				}		
			});
		}	
	}
	
	/*
	 * 跳转到联系人列表中
	 * */
	protected void goToContact() {
		Intent intent = new Intent();
		if (intent != null) {			
			intent.setClass(this, LocalContactsSelectActivity.class);
			ProgressDialogUtil.ProgressDialogParams params = new ProgressDialogUtil.ProgressDialogParams();
			params.mMessageResId = R.string.loading_local_contact;
			// Contacts that have mobile numbers are loaded synchronously on the UI thread between
			// showing and hiding the progress dialog.
			ProgressDialogUtil.showProgressDialog(this, params);
			List<CardModel> list = ContactsUtil.getLocalContactsOnlyMobile(mContext);
			// The extra is only attached when at least one contact was found.
			if (list != null && list.size() > 0) {
				intent.putExtra("local_contact_list", (Serializable) list);
			}
			ProgressDialogUtil.hideProgressDialog();
			startActivityForResult(intent, KHH_XCARD_REQUEST_CODE);
		}
	}
	
	/*
	 * 文件编辑框初始化
	 * */
	private void initEditText() {
		if(null == mEditText){
			mEditText = new EditText(mContext);
			if(mEditText == null){
				return;
			}
		}
		
		// The edit text is created in code rather than inflated, then added to
		// sendcard_activity_edittext_container below.
		mEditText.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));  
		mEditText.setSingleLine(true);
		mEditText.setBackgroundResource(0);
		mEditText.setInputType(InputType.TYPE_CLASS_PHONE);
		
		mEditText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if(mIsKeyBoardDelete){	
				    mIsKeyBoardDelete = false;	
				}else{
					// getLastString returns null when the text ends with ';', so only an
					// unfinished last segment is checked.
					String text = getLastString();		
					if(text != null){
						int nLenth = text.length();				
						// Over 12 characters only shows an error; exactly 11 auto-commits the
						// number as a token, and 12 does nothing.
						if(nLenth > 12){					
							UiWidgetUtil.setEditTextErrorWithColor(mEditText, Color.BLACK, getResources().getString(R.string.account_check));
							return;
						}else if(11 == nLenth){
							if(!mIsKeyBoardDelete){
								addInfos(false);
							}
						}
					}
				}
			}	
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {	
			}	
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		
		mEditText.setOnKeyListener(new View.OnKeyListener(){
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// The delete flag is set on every delete key event while the field has focus,
				// before the action is examined.
				if(KeyEvent.KEYCODE_DEL == event.getKeyCode()){
					if(mEditText != null && mEditText.isFocused()){
						mIsKeyBoardDelete = true;
					}	
				}
				switch(event.getAction()){
				case KeyEvent.ACTION_DOWN:
					{
						if(KeyEvent.KEYCODE_DEL == event.getKeyCode()){
							// Deleting with the cursor at position 0 removes the last token
							// instead of text.
							if(mEditText.getSelectionStart() == 0 && mEditText.getSelectionEnd() == 0){
								removeLastChildView(mViewLayout);
							}
						}
					}
					break;
				default:
					break;
				}
				return false;
			}		
		});
		
		LinearLayout layout = (LinearLayout)findViewById(R.id.sendcard_activity_edittext_container);
		if(layout != null){
			layout.addView(mEditText);	
			
			if(mEditText != null){
				// Focus and the soft keyboard are requested on the main thread 100 ms after the field
				// is added to the layout.
				mEditText.postDelayed(new Runnable(){
					public void run() {
						mEditText.requestFocus();
						UiWidgetUtil.showSoftInput(SendToMobileActivity.this, mEditText);
					}					
				}, 100);
			}				
		}
	}
	
	/**
	 * 删除最后一个联系人及其号码
	 * */
	protected void removeLastChildView(LinearLayout viewLayout) {
		// Removes the last token of the last row and drops that row if it becomes empty, then
		// trims the matching number from mReceiverNum.
		if(viewLayout == null){
			return;
		}
		int count = viewLayout.getChildCount();
		if(1 <= count){
			try{
				LinearLayout childLayout = (LinearLayout)viewLayout.getChildAt(count -1);
				if(childLayout != null){
					int childCount = childLayout.getChildCount();
					if(childCount > 0){
						childLayout.removeViewAt(childCount-1);
						if(childLayout.getChildCount() == 0){
							viewLayout.removeView(childLayout);
						}				
						
						// Drops the final separator, then cuts back to just after the previous
						// ';'. For example, "13800000000;13900000000;" becomes
						// "13800000000;13900000000" and then "13800000000;". With a single entry,
						// lastIndexOf gives -1 and the string becomes empty.
						mReceiverNum = mReceiverNum.substring(0,mReceiverNum.length()-1);
						int index = mReceiverNum.lastIndexOf(";");								
						mReceiverNum = mReceiverNum.substring(0,index+1);
					}
				}
			}catch(Exception  e){
				e.printStackTrace();
			}		
		}		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// -5: 软键盘的删除键
		if (-5 == keyCode) {	
			if(mEditText != null && mEditText.isFocused()){
				mIsKeyBoardDelete = true;
			}
		} 
		// The event still goes to the default handling after the flag is set.
		return super.onKeyDown(keyCode, event);
	}
				
	/*
	 * 发送名片到手机
	 * */
	protected void sendCardToMobile() {
		displayProgressDialog(mContext);
		KhhNetThreadPool khhThreadPool = KhhNetThreadPool.getInstance();
		if (null != khhThreadPool) {
			khhThreadPool.runInThread(new Runnable() {
				@Override
				public void run() {
					// Clears any stale Back-press flag before this send's result is handled.
					mThreadIsStop = false;
					// 0 means sent, 1 means some numbers were already sent, and any other value,
					// including -1 from a missing manager, card or number list, is treated as a
					// failure.
					switch (sendCardByMobile(mReceiverNum)) {
					case 0:
						sendSuccess();
						break;
					case 1:
						sendIsExist();
						break;
					default:
						sendFailed();
						break;
					}
					if(mProgressDialog != null && mProgressDialog.isShowing()){
						mProgressDialog.cancel();
					}						
				}
			});
		}
	}	
	
    /*
     * 通过手机号发送名片
     * */
	protected int sendCardByMobile(String receiverNum) {
		// Defaults to -1 so missing inputs fall into the failure branch of sendCardToMobile.
		int result = -1;
		if (mExchangeManager != null && receiverNum != null && mSendCard !=null) {
			result = mExchangeManager.sendCardByMobile(receiverNum, mSendCard.mID,  mSendCard.mVersion);
		}
		return result;
	}
	
	
	/*
	 * 发送失败
	 */
	public void sendFailed() {
		// Runs on the worker thread, so the toast is posted to mHandler.
		if (mContext != null && mHandler != null) {
			if (mThreadIsStop) {
				mThreadIsStop = false;
			} else {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						ToastUtil.showToast(mContext, Toast.LENGTH_LONG,
								R.string.send_to_moble_failed);
					}
				});
			}
		}
	}
	
	/*
	 * 发送成功
	 */
	public void sendSuccess() {
		if (mContext != null && mHandler != null) {
			if (mThreadIsStop) {
				mThreadIsStop = false;
			} else {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						ToastUtil.showToast(mContext, Toast.LENGTH_LONG,
								R.string.send_to_moble_success);
					}
				});
			}

		}
	}
	
	/*
	 * 名片已经存在
	 */
	public void sendIsExist() {
		if (mContext != null && mHandler != null) {
			if (mThreadIsStop) {
				mThreadIsStop = false;
			} else {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						// Example: mTotalPhoneNum 3 and 1 already-sent number gives a message that
						// 2 were sent; when none are new, the plain exists message is shown.
						int existNumCount = mExchangeManager.getExistPhoneNumCount();
						if (mTotalPhoneNum > existNumCount) {
							Toast.makeText(mContext, "成功发送" + (mTotalPhoneNum - existNumCount) + "条，已发送的号码不可重复发送", Toast.LENGTH_LONG).show();
						} else {
							ToastUtil.showToast(mContext, Toast.LENGTH_LONG, R.string.send_to_moble_isexist);
						}
					}
				});
			}
		}
	} 
	
	private void displayProgressDialog(Context context) {
		mProgressDialog = new ProgressDialog(context);
		if (mProgressDialog != null) {
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mProgressDialog.setMessage(context.getResources().getString(
					R.string.is_sending_card));
			// The dialog stays cancelable, and the key listener below only records Back so the
			// pending result suppresses its toast.
			mProgressDialog.setCancelable(true);

			mProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					switch (keyCode) {
					case KeyEvent.KEYCODE_BACK: {
						mThreadIsStop = true;
					}
					break;
					default:
						break;
					}
					// Returning false keeps the default Back handling, which cancels the dialog.
					return false;
				}
			});
			mProgressDialog.show();
		}
	}
	
	/*
     * 联系人信息的添加
     * @param	isSendNotAdd即是发送按钮不是添加按钮
     * */
	protected boolean addInfos(boolean isSendNotAdd) {
		boolean result = false;
		// Three outcomes follow: nothing typed, invalid text, or a number that is a duplicate or
		// new.
		String numberTemp = getReceiverNum();
		if(numberTemp == null){
			// With empty text, Send fails only when no tokens exist either, while the add button
			// always proceeds.
			if (isSendNotAdd && (mReceiverNum == null || "".equals(mReceiverNum))) {
				mEditText.setAnimation(AnimationStoreUtil.Shake(mContext));
				UiWidgetUtil.setEditTextErrorWithColor(mEditText, Color.BLACK, getResources().getString(R.string.account_check));
			} else {
				result = true;
			}
		}else if(KHH_PHONE_NUMBER_IS_NOT_VALID.equals(numberTemp)){
			mEditText.setAnimation(AnimationStoreUtil.Shake(mContext));
			UiWidgetUtil.setEditTextErrorWithColor(mEditText, Color.BLACK, getResources().getString(R.string.account_check));
		} else if (isExist(numberTemp)) {
			ToastUtil.showToast(this, Toast.LENGTH_SHORT, R.string.number_exist);
			mEditText.setText("");
		} else {
			MyContactTokenTextView child = createMyContactButton(null, numberTemp);
			if (child != null) {
				addView(child);
			}
			mEditText.setText("");
			result = true;
		}
		
		return result;
	}
	
	/**
	 * 获得接收者的号码
	 * */
	protected String getReceiverNum() {
		// A single trailing ';' is dropped before validating, so "13800000000;" returns
		// "13800000000". The text may still hold several ';'-joined numbers, and each must be
		// valid or the sentinel is returned.
		String strNum = mEditText.getText().toString();
		if (!"".equals(strNum)) {
			if (';' == strNum.charAt(strNum.length() - 1)) {
				strNum = strNum.substring(0, strNum.length() - 1);
			}
			String[] numbers = strNum.split(";");
			for(String number : numbers){
				if(!CheckValidUtil.isValidPhoneNum(number)){
					return KHH_PHONE_NUMBER_IS_NOT_VALID;	
				}
			}
			return strNum;
		}
		return null;
	}
	
	/*
	 * 得到最后输入的字符串
	 * */
	protected String getLastString() {
		// Returns the segment after the last ';' (for example, "138;1390000" gives "1390000"), or
		// null when the text is empty or ends with ';'.
		String lastString = null;
		String tempStr = null;
		String strNum = mEditText.getText().toString();
		if (!"".equals(strNum)) {			
			if (';' != strNum.charAt(strNum.length() - 1)) {
				String[] numbers = strNum.split(";");
				int nCount = numbers.length;
				if (nCount > 0) {
					tempStr = numbers[nCount - 1];					
				} 
			}
			lastString = tempStr;
		} 	
		return lastString;
	}
	  
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {	    	
	     // Only successful results are handled, and only the contact-picker request code adds
	     // tokens.
	     if (resultCode == RESULT_OK)	  { 	    	 
	        switch (requestCode) {
	            case KHH_XCARD_REQUEST_CODE:{
	            	
	            	List<CardModel> listTemp = getListFromIntent(data);		            	
	            	updateViewLayout(listTemp);		            		
	            	break;
	            }
	            default:
	            	{
	            		break;
	            	}
	        }
	        super.onActivityResult(requestCode, resultCode, data);
	      }
     }
	
	/*
	 * 显示所选择的联系人的信息
	 * */
	private void updateViewLayout(List<CardModel> list){
		// Each contact contributes only its first mobile number; contacts without mobiles are
		// skipped, and all duplicates trigger one combined toast at the end.
		boolean hasExist = false;
		for(CardModel cardModel : list){
			if(cardModel == null || cardModel.mMoblieList == null || cardModel.mMoblieList.size() <= 0){
				continue;
			}			
			if(isExist(cardModel.mMoblieList.get(0))){
				hasExist = true;
				continue;
			}
			MyContactTokenTextView child = createMyContactButton(cardModel, null);
			if(child != null){
				addView(child);
			}	
		}
		if(hasExist){
			ToastUtil.showToast(this, Toast.LENGTH_SHORT, R.string.number_exist);
			mEditText.setText("");
		}	
	}
	
	/*
	 * 判断该号码是否已经存在
	 * */
	private boolean isExist(String number) {	
		// Uses substring containment, so a number counts as existing if it appears anywhere inside
		// mReceiverNum.
		return mReceiverNum != null && number != null && number.trim().length() > 0 && mReceiverNum.contains(number);
	}

	/*
	 * 从intent中取出添加的联系人列表
	 */
	private List<CardModel> getListFromIntent(Intent data) {
		if(data ==  null){
			return null;
		}
		Bundle result = data.getExtras();
		if(result == null){
			return null;
		}
		
		List<CardModel> list = new ArrayList<CardModel>();

		if (list == null) {
			return null;	
		}
		
		// The returned extras are read under keys "0", "1", … up to the bundle's size.
		final int size = result.size();	
		for(int i = 0; i < size; i++){
			CardModel card = (CardModel)result.getSerializable(i+"");	
			list.add(card);		
		}
		return list;
	}
	
	/**
	 * 根据联系人或号码创建联系人按钮
	 * */
	private MyContactTokenTextView createMyContactButton(final CardModel cardModel, String number) {
		MyContactTokenTextView resultButton = null;
		// With a card that has mobiles, its first number and name are used and an invalid number
		// yields null; otherwise the raw number is used with no name.
		if (cardModel != null || !"".equals(number) && number != null) {
			String phoneNum = null;
			String name 	= null;
			if(cardModel != null && cardModel.mMoblieList != null && cardModel.mMoblieList.size() > 0){
				phoneNum = cardModel.mMoblieList.get(0);
				name  = cardModel.mName;
				if(!CheckValidUtil.isValidPhoneNum(phoneNum)){
					return null;
				}
			}else{
				phoneNum = number;
			}
			resultButton = new MyContactTokenTextView(mContext);
			if(resultButton == null){
				return null;
			}
			resultButton.setName(name);
			resultButton.setTel(phoneNum);						
			resultButton.setText(null, null);
		}
		return resultButton;
	}
	
	private void addView(final MyContactTokenTextView child) {
		if (mViewLayout == null || mContext == null || child == null || mEditText == null) {
			return;
		}
		// The number is recorded before the layout checks, so it stays in mReceiverNum even if
		// placement below returns early.
		mReceiverNum = mReceiverNum + child.getTelSuffix();
		mEditText.setText("");
		
		// Available row width is the container width in dp minus 70 dp.
		float screenWidth = px2dip(mContext, mViewLayout.getWidth()) - 70;
		if(0.0f >= screenWidth){
			return;
		}
		int count = mViewLayout.getChildCount();
		LinearLayout addLinear = null;
		if (0 == count) {
			addLinear = new LinearLayout(mContext);
			if (addLinear == null || mEditText == null) {
				return;
			}
			addLinear.addView(child);
			mEditText.requestFocus();
			mViewLayout.addView(addLinear);
		} else {
			LinearLayout linearLayout = (LinearLayout) mViewLayout.getChildAt(count - 1);
			if (linearLayout == null || mEditText == null) {
				if(mEditText != null) {
					mEditText.requestFocus();	
				}				
				return ;
			}
			
			float allChildWidth = getAllChileWidth(linearLayout);	
			// A token starts a new row when it would overflow the last one; for example, 250
			// available with 200 used and a 60-wide token gives 260, so a new row is created.
			if(screenWidth < (allChildWidth + child.getMyWidth())){	
				addLinear = new LinearLayout(mContext);
				if (addLinear == null || mEditText == null) {
					if(mEditText != null) {
						mEditText.requestFocus();	
					}				
					return ;
				}
				addLinear.setOrientation(LinearLayout.HORIZONTAL);
				if(addLinear.getChildCount() > 0){
					addLinear.removeAllViews();
				}				
				addLinear.addView(child); 
				mEditText.requestFocus();
				mViewLayout.addView(addLinear);
			} else {			
				linearLayout.addView(child);
				mEditText.requestFocus();				
				linearLayout.invalidate();
			}
		}		
	}
	
	/*
	 * 计算一个横向LinearLayou中的态子View的总长度
	 * @param	linearLayout 横向的LinearLayout
	 * return		该横向LinearLayout中的所有子View的长度
	 * */
	private float getAllChileWidth(LinearLayout linearLayout){
		// Every child is cast to MyContactTokenTextView, so rows must hold only tokens; the
		// getMyWidth values are summed.
		float allViewWidth = 0.0f;
		int count = linearLayout.getChildCount();
		if(count == 0){
			return allViewWidth;
		}
		
		for(int i = 0; i < count; i++){
			MyContactTokenTextView myContactButton = (MyContactTokenTextView)linearLayout.getChildAt(i);
			if(myContactButton != null){
				allViewWidth += myContactButton.getMyWidth();				
			}
		}
		return allViewWidth;
	}
	
	/**
	 * 根据手机的分辨率从dp的单位转成为px(像素)
	 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 rounds to the nearest pixel, so 10 dp at density 1.5 gives 15.
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * 根据手机的分辨率从px(像素)的单位转成为dp
	 */
	public static int px2dip(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Rounds to the nearest dp, so 101 px at density 2.0 gives 50.5 + 0.5, which truncates to
		// 51.
		return (int) (pxValue / scale + 0.5f);
	}
	
}
