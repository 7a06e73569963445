package com.ralbera.cardboo.ui.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.ralbera.cardboo.R;
import com.ralbera.cardboo.data.MessageDataControl;
import com.ralbera.cardboo.data.ReceiveCardDataControl;
import com.ralbera.cardboo.database.model.CardModel;
import com.ralbera.cardboo.database.model.CardSlideModel;
import com.ralbera.cardboo.database.model.MessageModel;
import com.ralbera.cardboo.http.HttpNormalImage;
import com.ralbera.cardboo.http.company.SendHangMessageAPI;
import com.ralbera.cardboo.ui.MyImageView;
import com.ralbera.cardboo.util.CardBookNotifyUtil;
import com.ralbera.cardboo.util.PhoneWindowViewUtil;
import com.ralbera.cardboo.util.PhoneWindowViewUtil.PhoneWindowViewUtilParams;
import com.ralbera.cardboo.util.UiWidgetUtil;
import com.ralbera.middleware.threads.KhhNetThreadPool;
import com.ralbera.middleware.util.CommonUtil;

/**
 * phone incoming receiver
 *
 */
public class PhoneStateReceiver extends BroadcastReceiver {
	
	// call state
	private final static int KHH_XCARD_PHONE_STATE_CALL_DEFAULT = 0;
	private final static int KHH_XCARD_PHONE_STATE_CALL_OUT = 1;
	private final static int KHH_XCARD_PHONE_STATE_CALL_IN = 2;
	
	// card height/width
	private static final double KHH_CARD_HEIGHT_DIVIDE_WIDTH = 0.6;
	
    /**
     * These are static so their state is shared by every receiver instance. Android creates a new
     * receiver object for each broadcast.
     */
    private static Context mContext = null;
    
    // call number
    private static String mCallOutNumber = null ;
    private static String mIncomingNumber = null;  
    private static int mCurrentState = KHH_XCARD_PHONE_STATE_CALL_DEFAULT;  

	// phone manager
    private static TelephonyManager mTelephonyManager = null;
    
    // send message api
    private static SendHangMessageAPI mSendHangMessageAPI = null;
    
    // message data control
    private static MessageDataControl mMessageDataControl = null;
    
    // receivecard data control
    private static ReceiveCardDataControl mReceiveCardDataControl = null;
    
    // handler
	private static Handler mHandler = null;    
	
	// phone window view util
	private static PhoneWindowViewUtil mPhoneWindowViewUtil = null;
	
	// call in id view
	private static View mCallInIDView = null;
	
    @Override  
    public void onReceive(Context context, Intent intent) {
    	if(null == context || null == intent) {
    		return;
    	}
    	mContext = context;
    	
    	// call out: show the call id of the called number
    	if(Intent.ACTION_NEW_OUTGOING_CALL.equals(intent.getAction())) {
    		mCurrentState = KHH_XCARD_PHONE_STATE_CALL_OUT;
    		mCallOutNumber = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
    		mIncomingNumber = mCallOutNumber;
    		showCallID();
    		return;
    	}
    	
    	// init phone manager
    	if(null == mTelephonyManager) {
    		mTelephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    		if(null == mTelephonyManager) {
    			return;
    		}
    	}
    	
    	switch(mTelephonyManager.getCallState()) {
    	case TelephonyManager.CALL_STATE_RINGING:
    		// call in: show the call id of the calling number
    		mCurrentState = KHH_XCARD_PHONE_STATE_CALL_IN;
    		mIncomingNumber = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
    		showCallID();
    		break;
    	case TelephonyManager.CALL_STATE_IDLE:
    		// call end: remove call id, send hang message and sync message
    		if(KHH_XCARD_PHONE_STATE_CALL_DEFAULT != mCurrentState) {
    			checkAndRemoveViewForPhoneWindow(mCallInIDView);
    			sendMessageByPhoneNumber(KHH_XCARD_PHONE_STATE_CALL_OUT == mCurrentState ? mCallOutNumber : mIncomingNumber);
    			syncMessage(mCurrentState);
    			mCurrentState = KHH_XCARD_PHONE_STATE_CALL_DEFAULT;
    		}
    		break;
    	default:
    		break;
    	}
    }  
    
    /**
     * send message to phone_number
     * @param phoneNumber
     */
    private void sendMessageByPhoneNumber(final String phoneNumber) {
    	// check param
    	if(null == phoneNumber
    			|| 0 >= phoneNumber.trim().length()
    			|| null == mContext) {
    		return;
    	}
    	
    	// create new SendHangMessageAPI
    	if(null == mSendHangMessageAPI) {
    		// get instance
    		mSendHangMessageAPI = SendHangMessageAPI.getInstance(mContext);
    		if(null == mSendHangMessageAPI) {
        		return;
			}
		}
    	
    	// create send message thread
    	KhhNetThreadPool myThreadPool = KhhNetThreadPool.getInstance();
    	if(null != myThreadPool) {
    		myThreadPool.runInThread(new Runnable() {
    			@Override
    			public void run() {
    				// send message by phone_number
    				mSendHangMessageAPI.sendMessage(phoneNumber);	
    			}
    		});
    	}
    }    
    
    /**
     * sync message
     */
    private void syncMessage(final int state) {
    	if(null == mContext) {
    		return;
    	}
    	
    	// init message data control
    	if(null == mMessageDataControl) {
    		// get message data control instance
    		mMessageDataControl = MessageDataControl.getInstance(mContext);
    		
    		if(null == mMessageDataControl) {
    			return;
    		}
    	}    	
    	
    	// init handler
    	if(null == mHandler) {
    		// new Handler() binds to the looper of the thread that first calls syncMessage. Later
    		// calls reuse it, so every result is delivered on that thread.
    		mHandler = new Handler() {
    			@Override
    			public void handleMessage(Message msg) {
    				if(null == msg) {
    					return;
    				} else {
    					// msg.what carries the call state passed to syncMessage. Only CALL_IN also
    					// downloads the message image.
    					if(KHH_XCARD_PHONE_STATE_CALL_IN == msg.what) {
	    					// download messagge image
	    					downloadMessageImage();
    					}
    					
    					boolean isVibrate = true;
    					// During an incoming call the notification is posted without vibration.
    					if(KHH_XCARD_PHONE_STATE_CALL_IN == msg.what) {
    						isVibrate = false;
    					}
    					
    					// notify new message
						notifyHasNewMesssge(isVibrate);    					
    					
    					// super
    					super.handleMessage(msg);
    				}
    			}
    		};
    		
    		if(null == mHandler) {
    			return;
    		}
    	}
    	
    	// create sync message thread
    	KhhNetThreadPool myThreadPool = KhhNetThreadPool.getInstance();
    	if(null != myThreadPool) {
    		myThreadPool.runInThread(new Runnable() {
    			@Override
    			public void run() {
    				
    				// sync message
    				boolean hasNewMessgae = mMessageDataControl.syncMessageList(false, true);    				
    				
    				// check sync result
    				if(hasNewMessgae) {
    					// The handler is only signalled when the sync reports new messages.
    					// Otherwise nothing is notified.
    					mHandler.sendEmptyMessage(state);
    				}
    			}
    		});
    	}
    }    
    
    /**
     * notify user there has new message arrived
     * @param isVibrate
     */
    private void notifyHasNewMesssge(boolean isVibrate) {
    	// check context
    	if(null == mContext) {
    		return;
    	}    	
    	
    	// init message data control
    	if(null == mMessageDataControl) {
    		// get message data control instance
    		mMessageDataControl = MessageDataControl.getInstance(mContext);
    		
    		if(null == mMessageDataControl) {
    			return;
    		}
    	}  
    	
    	// get params for notification
    	int newMessageCount = mMessageDataControl.getNewMessageCount();
    	String newMessageSender = mMessageDataControl.getNewMessageSender();
    	// A notification needs a positive count and a non-blank sender. For example, a count of 3
    	// builds the sender, then message_motify_message2, then "3", then message_motify_message3.
    	if((0 < newMessageCount)
    			&& (null != newMessageSender)
    			&& (0 < newMessageSender.trim().length())) {
    		
			StringBuilder messageBuilder = new StringBuilder();
			if(null != messageBuilder) {
				messageBuilder.append(newMessageSender);
		    	messageBuilder.append(mContext.getString(R.string.message_motify_message2));
		    	messageBuilder.append(newMessageCount);
		    	messageBuilder.append(mContext.getString(R.string.message_motify_message3));

		    	CardBookNotifyUtil.newMeaasgeIncomming(mContext, messageBuilder.toString(), isVibrate);
			}
    	}
    }
    
    /**
     * download message image
     */
    protected void downloadMessageImage() {
    	if(null == mContext) {
    		return;
    	}
    	
    	// get lasest message and sync
    	if(null == mMessageDataControl) {
    		mMessageDataControl = MessageDataControl.getInstance(mContext);
    		if(null == mMessageDataControl) {
    			return;
    		}
    	}
    	
    	// get message model
    	MessageModel messageModel = mMessageDataControl.getLatestMessageModel(false);
    	// Only the latest message is checked, and only when it has a non-blank image link.
    	if((null != messageModel)
    			&& (null != messageModel.mMsgImageLink)
    			&& (0 < messageModel.mMsgImageLink.trim().length())) {
    		
    		// init HttpNormalImage
    		HttpNormalImage httpNormalImage = HttpNormalImage.getInstance(mContext.getApplicationContext());
    		if(null != httpNormalImage) {
    			
    			// address
    			String address = messageModel.mMsgImageLink;
    			
    			// call get method
    			httpNormalImage.get(
    					address, 
    					httpNormalImage.new CallBack() {
    						
							@Override
							public void downloadOk(String structName, final String filePath) {
								// The download callback is handed to mHandler, so the overlay is
								// shown on the handler's thread. If mHandler is null, the image is
								// downloaded but never shown.
								if(null != mHandler) {
									mHandler.post(new Runnable() {
										
										@Override
										public void run() {
											// show PhoneWindowViewUtil
											showFullScreenAD(filePath);
										}
									});	
								}		
							}
							
						}, 
    					null);
    		}
    	}
    }    
    
    /**
     * show full screen ad
     * @param path
     */
	private void showFullScreenAD(String path) {
		if((null == mContext)
				|| null == path
				|| 0 >= path.trim().length()) {
			return;
		}
		
		// get params instance
		PhoneWindowViewUtilParams params = new PhoneWindowViewUtilParams();
		if(null == params) {
			return;
		}
		
		// set values
		params.mHeight = LayoutParams.MATCH_PARENT;
		params.mWidth = LayoutParams.MATCH_PARENT;
		params.mImageLocalPath = path;
		// Unlike the caller ID view, this overlay fills the whole window and is not marked
		// touchable.
		params.mShutDownTime = 3;
		
		// get PhoneWindowViewUtil instance
		if(null == mPhoneWindowViewUtil) {
			mPhoneWindowViewUtil = PhoneWindowViewUtil.getInstance(mContext);
			if(null == mPhoneWindowViewUtil) {
				return;
			}
		}
		
		// add view to PhoneWindow
		mPhoneWindowViewUtil.addADViewToPhoneWindow(params);
	}    
	
	/**
	 * show call id
	 */
	private void showCallID() {
		if((null == mContext)
				|| null == mIncomingNumber
				|| 0 >= mIncomingNumber.trim().length()) {
			return;
		}
		
		// get call id data
		CardModel cardModel = getContactByPhoneNumber();
		if(null == cardModel) {
			return;
		}
		
		// check card type
		if((1 == cardModel.mCardType)
				|| (0 < cardModel.mCardCompanyID)) {
		} else {
			// return
			return;
		}
		
		// init call id View
		initCallIDView(cardModel);
		if(null == mCallInIDView) {
			return;
		}
		
		// get params
		PhoneWindowViewUtilParams params = new PhoneWindowViewUtilParams();
		if(null == params) {
			return;
		}
		
		// set values
		params.mIsCouldTouch = true;
		
		// get PhoneWindowViewUtil instance
		if(null == mPhoneWindowViewUtil) {
			mPhoneWindowViewUtil = PhoneWindowViewUtil.getInstance(mContext);
			if(null == mPhoneWindowViewUtil) {
				return;
			}
		}
		
		// add view to PhoneWindow
		mPhoneWindowViewUtil.addViewToPhoneWindow(mCallInIDView, params);
	}

	/**
	 * Looks up the contact card for mIncomingNumber. Only numbers of exactly 11 characters after
	 * trimming are looked up, and the number is passed without trimming.
	 */
	private CardModel getContactByPhoneNumber() {

		CardModel cardModel = null;
		// check phone
		if(null == mContext
				|| null == mIncomingNumber
				|| 11 != mIncomingNumber.trim().length()) {
			return cardModel;
		}

		// get receivecard instance
		if(null == mReceiveCardDataControl) {
			mReceiveCardDataControl = ReceiveCardDataControl.getInstance(mContext);
			if(null == mReceiveCardDataControl) {
				cardModel = null;
				return cardModel;
			}
		}

		// get contact by phonenumber
		cardModel = mReceiveCardDataControl.getContactCardModelByPhoneNumber(mIncomingNumber);
		if(null == cardModel) {
			cardModel = null;
			return cardModel;
		}

		return cardModel;
	}

	/**
	 * Inflates the caller ID view once and reuses it, refilling every field for the new card.
	 */
	private void initCallIDView(CardModel contactCardModel) {
		if((null != mContext)
				&& (null != contactCardModel)) {

			// get LayoutInflater
			LayoutInflater myInflater = LayoutInflater.from(mContext);
			if(null == myInflater) {
				return;
			}

			// inflate layout
			if(null == mCallInIDView) {
				// The view is inflated without a parent, so layout params come from
				// PhoneWindowViewUtil when the view is added.
				mCallInIDView = myInflater.inflate(R.layout.module_call_id, null);
				if(null == mCallInIDView) {
					return;
				}
			}
			// This 108dp top padding must be set before addSecondSlide, which replaces it with
			// 243dp when no slide is shown.
			mCallInIDView.setPadding(0, CommonUtil.dip2px(mContext, 108), 0, 0);

			// add or update logo image
			addOrUpdateLogoImage(contactCardModel);

			// init name
			initName(contactCardModel);

			// init title
			initTitle(contactCardModel);

			// init company
			initCompany(contactCardModel);

			// init card slide container
			LinearLayout cardSlideContainer = (LinearLayout) mCallInIDView.findViewById(R.id.module_call_id_card_slide_container);
			if(null != cardSlideContainer) {
				// add and set slide
				boolean isHasSlide = addSecondSlide(cardSlideContainer, contactCardModel);
				// change basic info background
				changeBasicInfoBackground(isHasSlide);
			}
		}
	}

	/**
	 * change basic info background
	 * @param isHasSlide
	 */
	private void changeBasicInfoBackground(boolean isHasSlide) {
		if(null == mCallInIDView) {
			return;
		}

		// get call in id basic info main container
		LinearLayout basicInfoMainContainer = (LinearLayout) mCallInIDView.findViewById(R.id.module_call_id_basic_info_main_container);
		if(null == basicInfoMainContainer) {
			return;
		}

		// check if show slide
		if(isHasSlide) {
			// The background depends on whether a slide is shown below the basic info.
			basicInfoMainContainer
				.setBackgroundResource(R.drawable.call_bg_top);
		}
		else {
			basicInfoMainContainer
		    	.setBackgroundResource(R.drawable.call_bg);
		}
	}

	/**
	 * When the card has no logo URL, the image already in the reused view is left unchanged.
	 */
	private void addOrUpdateLogoImage(CardModel cardModel) {
		if(null == cardModel
				|| null == cardModel.mLogoURL
				|| 0 >= cardModel.mLogoURL.trim().length()) {
			return;
		}

		// get MyImageView
		MyImageView logoMyImageView = (MyImageView) mCallInIDView.findViewById(R.id.module_call_id_logo_myImageView1);
		if(null != logoMyImageView) {
			logoMyImageView.setImageURI(Uri.parse(cardModel.mLogoURL), false);
		}
	}

	private void initName(CardModel cardModel) {
		if((null == mCallInIDView)
				|| (null == cardModel)) {
			return;
		}

		// find TextView
		TextView nameTextView = (TextView) mCallInIDView.findViewById(R.id.module_call_id_name);
		if(null != nameTextView) {
			// check name
			if((null != cardModel.mName)
					&& (0 < cardModel.mName.trim().length())) {
				nameTextView.setText(cardModel.mName);
			}
			else {
				// Clears the text so the reused view does not keep an earlier caller's name. Title
				// and company do the same.
				nameTextView.setText(null);
			}
		}
	}

	private void initTitle(CardModel cardModel) {
		if((null == mCallInIDView)
				|| (null == cardModel)) {
			return;
		}

		// find TextView
		TextView titleTextView = (TextView) mCallInIDView.findViewById(R.id.module_call_id_title);
		if(null != titleTextView) {
			// check title
			if((null != cardModel.mTitle)
					&& (0 < cardModel.mTitle.trim().length())) {
				titleTextView.setText(cardModel.mTitle);
			}
			else {
				titleTextView.setText(null);
			}
		}
	}

	private void initCompany(CardModel cardModel) {
		if((null == mCallInIDView)
				|| (null == cardModel)) {
			return;
		}

		// find TextView
		TextView companyTextView = (TextView) mCallInIDView.findViewById(R.id.module_call_id_company);
		if(null != companyTextView) {
			// check company
			if((null != cardModel.mCompanyName)
					&& (0 < cardModel.mCompanyName.trim().length())) {
				companyTextView.setText(cardModel.mCompanyName);
			}
			else {
				companyTextView.setText(null);
			}
		}
	}

	/**
	 * add second slide
	 * @param cardSlideContainer
	 * @param cardModel
	 */
	private boolean addSecondSlide(LinearLayout cardSlideContainer,
			CardModel cardModel) {
		boolean isShowSlide = false;
		if((null == cardSlideContainer)
				|| (null == cardModel)
				|| (null == mContext)) {
			return isShowSlide;
		}

		// check whether or not need show slide
		if(!isNeedShowSlide(cardModel)) {
			// With no slide, the container is hidden and the top padding is raised from 108dp to
			// 243dp.
			cardSlideContainer.setVisibility(View.GONE);
			mCallInIDView.setPadding(0, CommonUtil.dip2px(mContext, 243), 0, 0);
			isShowSlide = false;
			return isShowSlide;
		}

		// clear container
		cardSlideContainer.removeAllViews();

		// init layoutParams
		LinearLayout.LayoutParams myParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		if(null == myParams) {
			isShowSlide = false;
			return isShowSlide;
		}

		// create MyImageView
		MyImageView myImageView = new MyImageView(mContext);
		if(null == myImageView) {
			isShowSlide = false;
			return isShowSlide;
		}

		// set default image
		myImageView.setImageResource(R.drawable.default_slide);
		myImageView.setScaleType(ImageView.ScaleType.FIT_XY);

		// set image
		myImageView.setImageURI(Uri.parse(cardModel.mSlideList.get(0).mURL));

		// add imageview to container
		cardSlideContainer.addView(myImageView, myParams);

		cardSlideContainer.setVisibility(View.VISIBLE);
		isShowSlide = true;
		return isShowSlide;
	}

	/**
	 * check whether or not need show slide
	 * @param cardModel
	 * @return
	 */
	private boolean isNeedShowSlide(CardModel cardModel) {
		boolean isShow = false;
		// check param
		if((null == cardModel)
				|| (null == mContext)) {
			return isShow;
		}

		// check slide list
		if((null == cardModel.mSlideList)
				|| (0 >= cardModel.mSlideList.size())) {
			return isShow;
		}

		String address = null;
		CardSlideModel slideModel;

		{
			// get slidemodel
			slideModel = cardModel.mSlideList.get(0);
			if(null == slideModel) {
				return isShow;
			} else {
				address = slideModel.mURL;
				if((null == address)
						|| (0 >= address.trim().length())) {
					return isShow;
				}
			}

			// check whether or not image exist
			if(UiWidgetUtil.checkImageIsDownload(mContext, address)) {
				isShow = true;
			}
			else {
				downloadCallID(address);
			}
		}

		return isShow;
	}

	private void downloadCallID(String address) {

		if((null == address)
				|| (0 >= address.trim().length())
				|| (null == mContext)
				) {
			return;
		}

		// init HttpNormalImage
		HttpNormalImage httpNormalImage = HttpNormalImage.getInstance(mContext.getApplicationContext());
		if(null == httpNormalImage) {
			return;
		}

		// call get method
		httpNormalImage.get(
				address,
				httpNormalImage.new CallBack() {

					// Nothing to do here: the download only fills the cache that
					// checkImageIsDownload reads.
					@Override
					public void downloadOk(String structName, String filePath) {

						// do nothing
						// 	i only want to cache image
					}

				},
				null);

	}

	/**
	 * calculate card width/height
	 * @param cardSlideContainer
	 */
	private LayoutParams calculateCardWidthHeight(LinearLayout cardSlideContainer) {
		LayoutParams params = null;

		// check param
		if((null == mContext)) {
			return params;
		}

		// get WindowManager instance
		WindowManager windowManager = (WindowManager) mContext.getApplicationContext()
														.getSystemService(Context.WINDOW_SERVICE);
		if(null == windowManager) {
			return params;
		}

		// get mDisplay
		Display mDisplay = windowManager.getDefaultDisplay();
		if(null == mDisplay) {
			return params;
		}
		int screenWidth = mDisplay.getWidth();

		// get main container view's LinearLayout.LayoutParams
		LayoutParams mainContainerParams = (LayoutParams)
				cardSlideContainer.getLayoutParams();
		if(null == mainContainerParams) {
			return params;
		}

		// Example: a screen width of 720 with paddings of 10 and 10, margins of 15 and 15, and a
		// further 20 gives a width of 650 and a height of (int)(650 * 0.6) = 390.
		int width =
				screenWidth
				- cardSlideContainer.getPaddingLeft()
				- cardSlideContainer.getPaddingRight()
				- mainContainerParams.leftMargin
				- mainContainerParams.rightMargin
				- 20;

		int height = (int) (width * KHH_CARD_HEIGHT_DIVIDE_WIDTH);

		// init LinearLayout.LayoutParams
		params = new LayoutParams(width, height);
		if(null == params) {
			return params;
		}

		return params;
	}

	/**
	 * check whether is need to remove view for Phone window
	 * @param view
	 */
	private void checkAndRemoveViewForPhoneWindow(View view) {

		if(null == view) {
			return;
		}

		// check PhoneWindowViewUtil instance
		if(null == mPhoneWindowViewUtil) {
			mPhoneWindowViewUtil = PhoneWindowViewUtil.getInstance(mContext);
			if(null == mPhoneWindowViewUtil) {
				return;
			}
		}

		// get view state
		boolean isVisible = mPhoneWindowViewUtil.getViewState(view);
		// The view is only removed when PhoneWindowViewUtil reports it as visible.
		if(isVisible) {
			mPhoneWindowViewUtil.removeView(view);
		}
	}
}
