/*
 * Lets the user reply to a received card with their own default reply card. show() checks the
 * network, then opens a confirm dialog whose content is a preview of that card. Confirming calls
 * replyInThread(), which shows a progress dialog and runs reply() on KhhNetThreadPool. reply()
 * sends by mobile through MyExchangeNewManager for cards of type 2 and through
 * ReceiveCardDataControl.sendBackCard otherwise. The outcome is posted through a Handler to
 * afterReply(), which hides the progress dialog and shows a toast built from the received card's
 * name.
 */
package com.ralbera.cardboo.ui.manager;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.View;
import android.widget.Toast;

import com.ralbera.cardboo.R;
import com.ralbera.cardboo.data.MyCardDataControl;
import com.ralbera.cardboo.data.ReceiveCardDataControl;
import com.ralbera.cardboo.database.model.CardModel;
import com.ralbera.cardboo.ui.module.CardWithSlideIconsModule;
import com.ralbera.cardboo.util.AlertDialogUtil;
import com.ralbera.cardboo.util.ProgressDialogUtil;
import com.ralbera.cardboo.util.ToastUtil;
import com.ralbera.middleware.threads.KhhNetThreadPool;
import com.ralbera.middleware.util.NetworkUtil;

public class MyReplyMnanger {

	private Context mContext = null; //Current activity context
	/**
	 * Filled by initContentView when the dialog is built, and read later by reply() on the pool
	 * thread.
	 */
	private CardModel mReplyCardModel = null;
	/**
	 * The card being answered. It is set in show() and cleared in afterReply(), so a second show()
	 * before the first reply finishes replaces it.
	 */
	private CardModel mRecivedCardModel = null;
	/**
	 * A Handler built with no looper argument posts to the looper of the constructing thread, so
	 * the manager must be created on the UI thread for afterReply to run there.
	 */
	private Handler mHandler = null;

	public MyReplyMnanger( Context context )
	{
		mContext = context;
		mHandler = new Handler();
	}
	
	/**
	 * Also loads the default reply card into mReplyCardModel as a side effect. It returns a null
	 * view when the context, card or params are missing, and show() passes that null on to the
	 * dialog.
	 */
	private View initContentView()
	{
		View view = null;
		
		do 
		{
			if( mContext == null )
			{
				break;
			}
			
			mReplyCardModel = getDefaultReplyCard();
			if( mReplyCardModel == null )
			{
				break;
			}
			
			CardWithSlideIconsModule cardWithSlideIconsModule = new CardWithSlideIconsModule( mContext );
			CardWithSlideIconsModule.CardWithSlideIconsModuleParams cardWithSlideIconsModuleParams = new CardWithSlideIconsModule.CardWithSlideIconsModuleParams();
			
			if( cardWithSlideIconsModuleParams == null )
			{
				break;
			}
			
			cardWithSlideIconsModuleParams.mCardModel = mReplyCardModel;
			cardWithSlideIconsModuleParams.mFocusSlideIndex = 0;
			cardWithSlideIconsModuleParams.mIshowDefalultBg = true;
			cardWithSlideIconsModuleParams.mIsShowCardModuleProgressBar = false;
			cardWithSlideIconsModuleParams.mIsPreview =  false;
			cardWithSlideIconsModuleParams.mIsShowSlideButton = true;
			
			view = cardWithSlideIconsModule.create( cardWithSlideIconsModuleParams );
			
		} while ( false );
		
		return view;
	}
	
	private CardModel getDefaultReplyCard()
	{
		CardModel model = null;
		
		do 
		{
			if ( mContext == null)
			{
				break;
			}
			
			MyCardDataControl dataControl = MyCardDataControl.getInstance( mContext );
			if( dataControl == null )
			{
				break;
			}
			
			model = dataControl.getDefaultReplyCard();
			
		} while ( false );
		
		return model;
	}
	
	public void show( CardModel needReplyCardModel ){
		
		do 
		{
			if( needReplyCardModel == null )
			{
				break;
			}
			
			// Stored before the network check, so the field holds this card even when only the
			// error dialog appears.
			mRecivedCardModel = null;
			mRecivedCardModel = needReplyCardModel;
			
			// 先判断网络是否连接，没有连接，提示网络未连接，请检查网络
			if( ! NetworkUtil.IsNetworkAvailable( mContext ) )
			{
				AlertDialogUtil.showErrorDialog(  mContext, R.string.network_error );
				break;
			}
			
			//构造对话框参数对象
			AlertDialogUtil.AlertDialogParams params = new AlertDialogUtil.AlertDialogParams();
			
			// 对话框标题资源ID
			params.mTitleResId = R.string.replyTitle;
			
			// 对话框肯定按钮资源ID 
			params.mPositiveButtonResId = R.string.reply;
			
			// 对话框点击肯定按钮监听器对象
			params.mPositiveButtonClickListener = new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick( DialogInterface dialog , int btn ) {
					// 结束Alert对话框
					if(dialog !=null) 
					{	
						dialog.dismiss();
					}
					
					// 反馈!
					replyInThread();
				}		
			};
			
			// 对话框否定按钮资源ID 
			params.mNegativeButtonResId = android.R.string.cancel;
			
			// 对话框否定按钮监听器对象
			params.mNegativeButtonClickListener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					
					// 结束Alert对话框
					if (dialog != null) {	
						dialog.dismiss();
					}
				}
				
			};
			
			// 对话框取消监听器对象
			params.mOnCancelListener = new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					// 结束对话框
					if (dialog != null) {	
						dialog.dismiss();
					}
				}
				
			};
			
			// 显示Alert对话框
			AlertDialogUtil.showAlertDialog( mContext, initContentView()
					, params );
			
		} while ( false );
	}
	
	private void replyInThread()
	{
		do 
		{
			if( mRecivedCardModel == null )
			{
				break;
			}
			
			String message =  getReplyingString();
			
			// The progress dialog opens before the pool is fetched and is hidden again when no
			// pool exists, so a missing pool does not leave it open.
			showProgressBar( message );
			
			KhhNetThreadPool mKhhNetThreadPool = KhhNetThreadPool.getInstance();
			if( mKhhNetThreadPool == null )
			{
				hideProgressBar();
				break; 
			}
			
			mKhhNetThreadPool.runInThread( new Runnable() {	// 开启并发送线程
				public void run() 
				{
					// reply() runs on the pool thread; its boolean selects one of two result
					// strings, which afterReply appends to the toast text.
					int resultResID  = reply() ? R.string.reply_result_message2 : R.string.reply_result_message3;
			
					final int result = resultResID;
					
					// 回到主线程处理反馈结果
					if (mHandler != null) 
					{			
						// Dismissing the progress dialog and showing the toast are UI work, so
						// they go back through the handler instead of running on the pool thread.
						mHandler.post(new Runnable(){
							public void run(){ 
								afterReply( result ); }
						});
					}
				}
			} );
			
		} while ( false );
	}
	
	private boolean reply()
	{
		boolean result = false;
		
		do 
		{	
			if( mContext == null || mReplyCardModel == null || mRecivedCardModel == null )
			{
				break;
			}
			
			if (mRecivedCardModel.mCardType == 2) {
				// 用户交换过来的名片
				MyExchangeNewManager exchangeManager = MyExchangeNewManager.getInstance( mContext );
				// Exchanged cards are answered by sending to their first mobile number; a missing,
				// null or blank first number fails the reply.
				if( exchangeManager == null || mRecivedCardModel.mMoblieList == null || mRecivedCardModel.mMoblieList.isEmpty()
						|| mRecivedCardModel.mMoblieList.get(0) == null
						|| mRecivedCardModel.mMoblieList.get(0).trim().length() <= 0 )
				{
					break;
				}
				
				int resultInt = exchangeManager.sendCardByMobile( mRecivedCardModel.mMoblieList.get(0), mReplyCardModel.mID, mReplyCardModel.mVersion );
				// Codes 0 and 1 from sendCardByMobile both count as success; -1 and any other code
				// count as failure.
				switch( resultInt )
				{
				case 0:
				case 1:
					result = true;
					break;
				default:
					result = false;
					break;
				}
			} else {
				// 反馈名片
				ReceiveCardDataControl dataControl = ReceiveCardDataControl.getInstance( mContext );
				if( dataControl == null )
				{
					break;
				}

				// The sender is identified by mCardUserID converted to a string.
				result = dataControl.sendBackCard( String.valueOf( mRecivedCardModel.mCardUserID ), mReplyCardModel );
			}

		} while ( false );
			
		return result ;
	}
	
	private void afterReply( int resultResID )
	{
		if( mContext == null )
		{
			return ;
		}
		
		// 停止显示进度条
		hideProgressBar();
		
		String resultString = getReplyResult( resultResID );
		if( resultString != null )
		{
			ToastUtil.showToast( mContext, Toast.LENGTH_LONG, resultString );
		}
		// Cleared only after the message is built, because getReplyResult reads the name from this
		// field.
		mRecivedCardModel = null;
	}
	
	private void showProgressBar( String message )
	{
		do 
		{
			if( message == null || mContext == null )
			{
				break;
			}
			
			ProgressDialogUtil.ProgressDialogParams params = new ProgressDialogUtil.ProgressDialogParams();
			
			params.mMessageString = message;
			ProgressDialogUtil.showProgressDialog( mContext , params );
			
		} while ( false );
	}
	
	private void hideProgressBar()
	{
		ProgressDialogUtil.hideProgressDialog();
	}
	
	private String getReplyingString(){
		
		String message = null;
		
		do 
		{
			if( mRecivedCardModel == null || mContext == null )
			{
				break;
			}
			
			StringBuilder stringBuilder = new StringBuilder();
			if (stringBuilder == null) {
				break;
			}

			stringBuilder.append(mContext
					.getString(R.string.replying_message1));
			
			// A missing or blank name falls back to the generic contact string; for example, a
			// name of two spaces trims to length 0, so the contact string is used.
			if (mRecivedCardModel.mName != null
					&& mRecivedCardModel.mName.trim().length() > 0) {
				stringBuilder.append(mRecivedCardModel.mName);
			} else {
				stringBuilder.append(mContext
						.getString(R.string.contact));
			}
			
			message = stringBuilder.toString();
					
		} while ( false );
		
		return message ;
	}

	private String getReplyResult( int resultResID )
	{
		String s = null;
		
		do 
		{
			// A zero or negative resource id gives a null string, and afterReply then skips the
			// toast.
			if( resultResID <= 0 || mContext == null )
			{
				break;
			}
			
			StringBuilder stringBuilder = new StringBuilder();
			
			if (stringBuilder == null) {
				break;
			}

			stringBuilder.append(mContext
					.getString(R.string.reply_result_message1));
			// Still set at this point, because afterReply clears the field only after this call
			// returns.
			CardModel cModel = mRecivedCardModel;
			if (cModel.mName != null
					&& cModel.mName.trim().length() > 0) {
				stringBuilder.append(cModel.mName);
			} else {
				stringBuilder.append(mContext
						.getString(R.string.contact));
			}
			// The final text is the first result string, then the name, then the success or
			// failure string chosen in replyInThread.
			stringBuilder.append(mContext.getString(resultResID));
		
			s = stringBuilder.toString();
			
		} while ( false );
		
		return s ;
	}
}
