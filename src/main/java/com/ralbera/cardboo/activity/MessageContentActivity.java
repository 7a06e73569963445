/*
 * Shows one message received as a serialized MessageModel under the extra "message": its send
 * time, its text, and one image for each comma-separated path in its image link. onCreate posts
 * init to mHandler, so the views are filled after onCreate returns. The left title button closes
 * with RESULT_CANCELED. The right one, when the network is available, asks for confirmation and
 * deletes the message through MessageDataControl. A successful delete closes with RESULT_OK and
 * the model; a failed one shows an error dialog.
 */
package com.ralbera.cardboo.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralbera.cardboo.R;
import com.ralbera.cardboo.data.MessageDataControl;
import com.ralbera.cardboo.database.model.MessageModel;
import com.ralbera.cardboo.ui.MyImageView;
import com.ralbera.cardboo.util.AlertDialogUtil;
import com.ralbera.cardboo.util.ToastUtil;
import com.ralbera.middleware.util.NetworkUtil;

public class MessageContentActivity extends CardbooBaseActivity {
	/**
	 * Passed to String.split, so it is read as a regular expression, in which a comma matches
	 * itself.
	 */
	private final String 						KHH_MESSAGE_IMAGEPATH_SPLIT			= ",";

	private final float							KHH_MESSAGE_IMAGEPATH_SCALE			= 0.6f;

	private MessageModel						mMessageModel						= null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_content);
		
		if (mHandler != null) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					init();
				}
			});
		}
	}
	
	private void init() {
		// 消息实体
		initMessageModel();
		
		initTitle();
		
		initContentView();
	}
	
	private void initMessageModel() {
		Intent intent = getIntent();
		
		if (intent != null) {
			mMessageModel = (MessageModel)intent.getSerializableExtra("message");
			
			if (mMessageModel == null) {
			}
		}
	}
	
	/**
	 * Fills nothing without a model. Images are added only if both the time and content text views
	 * were found.
	 */
	private void initContentView() {
		if (mMessageModel != null) {
			TextView tvTime = (TextView) findViewById(R.id.message_content_textView_message_sendtime);

			if (tvTime != null) {
				tvTime.setText(mMessageModel.mMsgTime);
				
				TextView tvContent = (TextView) findViewById(R.id.message_content_textView_messsge_content);
				
				if (tvContent != null) {
					tvContent.setText(mMessageModel.mMsgContent);
								
					initMessageImages();
				}
			}
		}
	}

	/**
	 * Example: a link "a.jpg,,b.jpg" splits into three parts; the blank middle part is skipped, so
	 * two image views are added in order to the container.
	 */
	private void initMessageImages() {
		if (mMessageModel != null) {
			// 获取消息图片地址
			if ((mMessageModel.mMsgImageLink != null)
					&& (mMessageModel.mMsgImageLink.trim().length() > 0)) {
				LinearLayout containerLayout = (LinearLayout) findViewById(R.id.message_content_linearLayout_container);

				if (containerLayout != null) {
					String[] imagePaths = mMessageModel.mMsgImageLink
							.split(KHH_MESSAGE_IMAGEPATH_SPLIT);

					if ((imagePaths != null) && (imagePaths.length > 0)) {
						for (String imagePath : imagePaths) {
							if ((imagePath != null)
									&& (imagePath.trim().length() > 0)) {
								createAndAddImageView(imagePath, containerLayout);
							}
						}
					}
				}
			}
		}
	}
	
	/**
	 * Each path gets its own view, sized to its content with a 9-pixel top margin, and is handed
	 * to setImageURI as a parsed Uri.
	 */
	private void createAndAddImageView(String imagePath, LinearLayout containerLayout) {
		if ((imagePath != null) &&  (imagePath.trim().length() > 0)
				&& (containerLayout != null)) {
			MyImageView myImageView = new MyImageView(MessageContentActivity.this);
			
			if (myImageView != null) {
				LinearLayout.LayoutParams params = 
						new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				
				if (params != null) {
					params.topMargin = 9;
					
					myImageView.setScaleType(ImageView.ScaleType.FIT_XY);
					
					myImageView.setImageURI(Uri.parse(imagePath));
					
					containerLayout.addView(myImageView, params);
				}
				
			}
		}
	}

	/**
	 * A cancel returns RESULT_CANCELED with no data. Otherwise the launching intent comes back
	 * with the current model under "message", or a bare RESULT_OK if there is no intent.
	 */
	protected void goBack(boolean isCancle) {
		if (isCancle) {
			setResult(RESULT_CANCELED);
		} else {
			Intent intent = getIntent();
			
			if (intent == null) {
				setResult(RESULT_OK);
			} else {
				intent.putExtra("message", mMessageModel);
				
				setResult(RESULT_OK, intent);
			}
		}	

		finish();
	}
	
	/**
	 * 准备删除消息
	 */
	protected void prepareDeleteMessage() {
		AlertDialogUtil.AlertDialogParams params = new AlertDialogUtil.AlertDialogParams();
		
		if (params != null) {
			// 设置图标
			params.mIconResId = android.R.drawable.stat_notify_error;
			// 设置标题
			params.mTitleResId = R.string.delete;
			// 设置显示消息
			params.mMessageResId = R.string.message_delete_notify;
			// 正面按钮
			params.mPositiveButtonResId = android.R.string.ok;
			params.mPositiveButtonClickListener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					deleteMessage();
				}
			};
			
			// 反面按钮
			params.mNegativeButtonResId = android.R.string.cancel;
			params.mNegativeButtonClickListener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// 取消
					if (dialog != null) {
						dialog.dismiss();
					}
				}
			};
			
			// 取消监听
			params.mOnCancelListener = new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					if (dialog != null) {
						dialog.dismiss();
					}
				}
			};
			
			AlertDialogUtil.textAlert(this, params);
		}
	}
	
	/**
	 * Success finishes with RESULT_OK so the caller gets the model back. Failure keeps the screen
	 * open behind an error dialog, and nothing happens without a model.
	 */
	protected void deleteMessage() {
		if (mMessageModel != null) {			
			boolean isDeleteSuccess = deleteMessageForServer();

			if (!isDeleteSuccess) {
				AlertDialogUtil.showErrorDialog(this, R.string.message_delete_failed);
			} else {
				goBack(false);
			}
		}
	}
	
	/**
	 * Returns false when there is no model or no data control; otherwise it returns the result of
	 * MessageDataControl.deleteMessage.
	 */
	private boolean deleteMessageForServer() {
		boolean isDeleteSuccess = false;
		
		if (mMessageModel != null) {
			MessageDataControl mMessageDataControl = MessageDataControl.getInstance(getApplicationContext());
			
			if (mMessageDataControl == null) {
				return isDeleteSuccess;
			}
			
			isDeleteSuccess = mMessageDataControl.deleteMessage(mMessageModel);
		}
		
		return isDeleteSuccess;
	}
	
	@Override
	protected int getTitleViewResId() {
		return R.id.activity_message_content_title;
	}

	@Override
	protected void initTitleLeftButton() {
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goBack(true);
			}
		};
		
		setTitleButton(true, true, R.string.back, listener);
	}

	@Override
	protected void initTitleRightButton() {
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The network is checked at click time, so the confirmation appears only when
				// online; offline, a short toast is shown instead.
				if (NetworkUtil.IsNetworkAvailable(
						MessageContentActivity.this)) {
					prepareDeleteMessage();
				} else {
					ToastUtil.showToast(MessageContentActivity.this, Toast.LENGTH_SHORT,
							R.string.messgae_network_error_can_not_delete);
				}
			}
		};
		
		setTitleButton(false, true, R.string.delete, listener);
	}

	@Override
	protected int getTitleNameResId() {
		return R.string.message;
	}
}
