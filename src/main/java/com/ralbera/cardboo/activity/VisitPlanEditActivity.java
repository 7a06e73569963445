/*
 * Creates or edits a visit plan (customer, date, time, location, reminder, remark, companions and
 * up to four photos) and saves it through VisitPlanDataControl on a background thread. onCreate
 * first copies the launching Intent into fields, and only then do the init methods fill each
 * widget from those fields. Photo and customer picks come back through onActivityResult, which
 * appends to mCropImagePathList and mVisitObjects. prepareSaveVisitPlan later copies widget text
 * and these lists into mVisitPlanModel. Location updates arrive through handleBroadcast while the
 * receiver registered in onResume is active; onPause unregisters it.
 */
package com.ralbera.cardboo.activity;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnKeyListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.ralbera.cardboo.R;
import com.ralbera.cardboo.data.ReceiveCardDataControl;
import com.ralbera.cardboo.data.SelfBuildCardDataControl;
import com.ralbera.cardboo.data.VisitPlanDataControl;
import com.ralbera.cardboo.database.model.CardModel;
import com.ralbera.cardboo.database.model.PhotoAlbumModel;
import com.ralbera.cardboo.database.model.VisitPlanModel;
import com.ralbera.cardboo.ui.MyImageView;
import com.ralbera.cardboo.ui.broadcast.SignInBroadCastReceiver;
import com.ralbera.cardboo.ui.edit.EditItemAddressWithSpinner;
import com.ralbera.cardboo.ui.edit.EditItemRemindWithSpinner;
import com.ralbera.cardboo.ui.manager.MyLocationManager;
import com.ralbera.cardboo.util.AlertDialogUtil;
import com.ralbera.cardboo.util.CardbooCheckValidUtil;
import com.ralbera.cardboo.util.DateFormatUtil;
import com.ralbera.cardboo.util.ExternalStorageUtil;
import com.ralbera.cardboo.util.GetPhotoUtil;
import com.ralbera.cardboo.util.MyLocationUtil;
import com.ralbera.cardboo.util.ToastUtil;
import com.ralbera.cardboo.util.UiWidgetUtil;
import com.ralbera.middleware.threads.KhhNetThreadPool;
import com.ralbera.middleware.util.CheckValidUtil;
import com.ralbera.middleware.util.CommonUtil;
import com.ralbera.middleware.util.FileUtil;
import com.ralbera.middleware.util.ImageUtil;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 
 * 拜访计划编辑界面
 *
 */




public class VisitPlanEditActivity extends CardbooBaseActivity {


	/**
	 * the request code to get photo from camera
	 */

	public static final int KHH_CARDBOOK_REQUESTCODE_TAKE_PHOTO = 1;
	/**
	 * the request code to get photo from gallery
	 */

	public final static int KHH_CARDBOOK_REQUESTCODE_GET_PHOTO=2;
	public final static int KHH_CARDBOOK_REQUESTCODE_SAVE_PHOTO=3;
	/**
	 * Window used by both timeIsSign and timeIsPast, in milliseconds (300000), compared against
	 * differences of Date.getTime() values.
	 */
	public final static int KHH_VISIT_PLAN_SIGN_TIME_LONG= 1000 * 300; //5min

	/**
	 * Target bounds passed to ImageUtil.deflateImage for every photo that is taken or picked,
	 * before the compressed copy is listed for upload.
	 */
	public final static int KHH_SIGNIN_PIC_WIDTH = 640;
	public final static int KHH_SIGNIN_PIC_HEIGHT = 480;

	/**
	 * Request code for SelectVisitCustomerActivity; its result adds a CardModel to mVisitObjects
	 * and appends it to the customer text.
	 */
	private final int  KHH_CARDBOOK_REQUESTCODE_SELECT_CUSTOM= 10;
	private VisitPlanModel mVisitPlanModel = null;
	/**
	 * Set from the "is_edit" extra. When true, the init methods read mVisitPlanModel directly, so
	 * that extra must come with a "visit_plan" model. Saving then calls updateVisitPlan instead of
	 * addVisitPlan.
	 */
	private boolean mIsEdite = false;
	/**
	 * Set from "visit_plan_is_from_check". Date and time are then forced to the current system
	 * values and locked, and saving marks the plan finished.
	 */
	private boolean mIsFromCheck = false;

	private EditText mVisitObjEdit = null;
	private EditItemAddressWithSpinner mModifyAddressWithSpinnerEdit = null;
	private EditItemRemindWithSpinner mModifyRemindWithSpinnerEdit = null;
	/**
	 * Holds the Intent's "date" extra until initVisitDate shows it and clears it; after that only
	 * the date picker writes it.
	 */
	private String mVisitDate = null;
	private String mVisitTime = null;
	private TextView mVisitDateView = null;
	private TextView mVisitTimeView = null;
	private EditText mVisitRemarkEdit = null;
	private EditText mVisitCompanionEdit = null;

	
	private ImageView mAddPictureBtn = null;
	private ImageView mEditPictureBtn = null;
	private LinearLayout mPictureLayout = null;
	private RelativeLayout mAddPicLayout;
	/**
	 * Always refers to the last thumbnail created by showImage or initPhotoLayout; earlier
	 * thumbnails remain only as children of mPictureLayout.
	 */
	private MyImageView mImageView = null;


	/**
	 * Filled from the Intent's card or from SelectVisitCustomerActivity. prepareSaveVisitPlan
	 * turns each entry into an ID and a type, then clears the list.
	 */
	private List<CardModel> mVisitObjects = null; //拜访对象，可以选择多个
	/**
	 * Path buffer handed to GetPhotoUtil before a photo is taken. onActivityResult reads it and
	 * then replaces it with the compressed .jpg path that showImage displays.
	 */
	public StringBuffer mCropImagePath = null;
	/**
	 * Paths of the compressed local photos. They become mPhotoUrList on save, and an entry is
	 * removed when its thumbnail is deleted.
	 */
	private List<String> mCropImagePathList = null;
	private RelativeLayout mEditPicLayout;
	/**
	 * Province, city and address from mUserPreferences, joined without separators by getAddress.
	 */
	private String mDetailAddress = null;
	private ProgressBar mProgressBar;
	private ImageView mRefreshButton;


	private TextView mVisitPostionView;
	/**
	 * IDs of already stored photos that the user deleted; saved as mPhotoDeleteIDList so they can
	 * be removed with the plan update.
	 */
	private List<String> mDeleteImageIDList = null;

	/**
	 * Set from "is_take_photo", which makes onResume open the camera at once. A canceled camera
	 * result closes the screen via goBack. An OK result clears the flag so that later resumes
	 * don't reopen the camera.
	 */
	private boolean mIsFromGetPhoto = false; //control get photo from systems camera;
	/**
	 * Receiver for location broadcasts; registered anew in each onResume and unregistered in
	 * onPause.
	 */
	private SignInBroadCastReceiver mReceiver = null;
	private TextView mVisitObjView;
	/**
	 * Cleared when refreshLocation starts the location service and set again by handleBroadcast.
	 * While it is false, the map button shows a toast instead of opening the map.
	 */
	private boolean mLocationHasFreshed = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_visit_plan_edit);
		initIntentParams();
		initElementItem();
	}

	private void initElementItem() {
		initTitle();// 初始化标题栏，必须在前
		initVisitObject();
		initVisitDate();
		initVisitTime();
		initVisitLocation();
		initVisitRemind();
		initVisitRemark();
		initVisitCompanion();
		initVisitPictures();

		// The progress bar starts hidden; showRefreshProgressBar and hideRefreshProgressBar swap
		// it with the refresh icon wired in initVisitLocation.
		initProgressBar();
		initUploadBtn();
	}
	/**
	 * 如果是从编辑添加跳转，则有MobilesList，NamesList
	 * 如果为空，则显示为空
	 */
	private void initVisitObject() {
		mVisitObjEdit = (EditText) findViewById(R.id.visit_object_edit_edittext);
		mVisitObjView = (TextView) findViewById(R.id.visit_object_value_textview);
		final ImageView visitObjSelect = (ImageView) findViewById(R.id.visit_object_select_img);
		mVisitObjEdit.setOnFocusChangeListener(getCustomerEditFocusChangeListener());

		// A finished plan shows the saved customer name as read-only text and hides the selector;
		// an unfinished plan being edited keeps the field editable with the saved name.
		if(mIsEdite){
			if(mVisitPlanModel.mIsFinished){
				mVisitObjEdit.setVisibility(View.GONE);
				mVisitObjView.setVisibility(View.VISIBLE);
				mVisitObjView.setText(mVisitPlanModel.mCustomerName);
				visitObjSelect.setVisibility(View.GONE);
			}else{
				mVisitObjEdit.setVisibility(View.VISIBLE);
				mVisitObjView.setVisibility(View.GONE);
				mVisitObjEdit.setText(mVisitPlanModel.mCustomerName);
			}

		}else{
			mVisitObjEdit.setVisibility(View.VISIBLE);
			mVisitObjView.setVisibility(View.GONE);
			// A new plan is prefilled from the first visit object only. Its name is used, with the
			// company in parentheses if present; otherwise its first mobile number. For example,
			// name N and company C give "N(C);", and the trailing ";" is the separator
			// updateVisiteCustom expects.
			if(mVisitObjects != null && mVisitObjects.size()>0){
				if(mVisitObjects.get(0) != null){
					if(mVisitObjects.get(0).mName != null && mVisitObjects.get(0).mName.length()>0){
						//如果名字不为空，就取名字；否则取第一个号码
						if(mVisitObjects.get(0).mCompanyName != null && mVisitObjects.get(0).mCompanyName.length()>0){
							mVisitObjEdit.setText(mVisitObjects.get(0).mName + "(" + mVisitObjects.get(0).mCompanyName + ")" + ";");
						}else{
							mVisitObjEdit.setText(mVisitObjects.get(0).mName + ";");		
						}
					}else if(mVisitObjects.get(0).mMoblieList != null && mVisitObjects.get(0).mMoblieList.size()>0){
						if(mVisitObjects.get(0).mCompanyName != null && mVisitObjects.get(0).mCompanyName.length()>0){
							mVisitObjEdit.setText(mVisitObjects.get(0).mMoblieList.get(0) + "(" + mVisitObjects.get(0).mCompanyName + ")"+ ";");								
						}else{
							mVisitObjEdit.setText(mVisitObjects.get(0).mMoblieList.get(0)+ ";");
						}
					}
				}

			}
		}

		//定义edittext的文本改变监听器
		mVisitObjEdit.addTextChangedListener(mTextWatcher);	
		//定义edittext的按键监听器
		mVisitObjEdit.setOnKeyListener(mOnKeyListener);

		// The picked customer comes back through onActivityResult under
		// KHH_CARDBOOK_REQUESTCODE_SELECT_CUSTOM.
		visitObjSelect.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent  = new Intent(VisitPlanEditActivity.this, SelectVisitCustomerActivity.class);
				if(intent != null){
					startActivityForResult(intent, KHH_CARDBOOK_REQUESTCODE_SELECT_CUSTOM);
				}
			}
		});
		//将光标移动到最后面
		mVisitObjEdit.setSelection(mVisitObjEdit.getText().length());

	}


	private void initVisitDate() {
		mVisitDateView = (TextView)findViewById(R.id.visit_date_value_textview);
		// In edit mode the date is the date part of the plan's mVisitTime, or today's date for a
		// check-in. Either a finished plan or a check-in disables the picker.
		if(mIsEdite){
			if(mIsFromCheck){
				//签到更新，直接用当前系统的日期
				mVisitDateView.setText(DateFormatUtil.getCurrentSystemDate());
			}else{
				String []dateString = DateFormatUtil.separateDateAndTime(DateFormatUtil.dateToChineseStr(mVisitPlanModel.mVisitTime));
				if(dateString != null && dateString.length>0){
					mVisitDateView.setText(dateString[0]);
				}else{
					mVisitDateView.setText("");
				}			
			}	

			if(mVisitPlanModel.mIsFinished || mIsFromCheck){
				mVisitDateView.setEnabled(false);
			}
		}else{
			// A new plan uses the Intent's date once and then clears mVisitDate, so the field
			// falls back to today only when no date was passed.
			if(mVisitDate != null){
				mVisitDateView.setText(mVisitDate);
				mVisitDate = null;
			}else{
				mVisitDateView.setText(DateFormatUtil.getCurrentSystemDate());
			}
		}
		mVisitDateView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialogUtil.showDateSetDialog(VisitPlanEditActivity.this, new DatePickerDialog.OnDateSetListener() {

					@Override
					public void onDateSet(DatePicker view, int year, int monthOfYear,
							int dayOfMonth) {
						// The picker's values go unchanged to buildChineseDate; the same string is
						// kept in mVisitDate and shown.
						mVisitDate = DateFormatUtil.buildChineseDate(year, monthOfYear, dayOfMonth);
						mVisitDateView.setError("", null);
						mVisitDateView.setText(mVisitDate);	
					}

				});							
			}
		});	

	}

	private void initVisitTime() {
		mVisitTimeView = (TextView)findViewById(R.id.visit_time_value_textview);

		if(mIsEdite){
			if(mIsFromCheck){
				//签到更新，直接用当前系统的时间
				mVisitTimeView.setText(DateFormatUtil.getCurrentSystemTime(true));
			}else{
				// Index 1 of the split holds the time; when the split yields no second part, the
				// field is left empty.
				mVisitTimeView.setText(DateFormatUtil.separateDateAndTime(mVisitPlanModel.mVisitTime).length > 1? DateFormatUtil.separateDateAndTime(mVisitPlanModel.mVisitTime)[1]:"");		
			}	
			if(mVisitPlanModel.mIsFinished || mIsFromCheck){
				mVisitTimeView.setEnabled(false);
			}
		}else{
			// A new plan defaults to the current system time.
			mVisitTimeView.setText(DateFormatUtil.getCurrentSystemTime(true));
		}
		mVisitTimeView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				AlertDialogUtil.showTimeSetDialog(VisitPlanEditActivity.this, new TimePickerDialog.OnTimeSetListener() {

					@Override
					public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
						// A picked time always has its seconds set to 0.
						mVisitTime = DateFormatUtil.buildTime(hourOfDay, minute, 0, true);
						mVisitTimeView.setError("", null);
						mVisitTimeView.setText(mVisitTime);	
					}
				});

			}
		});	
	}

	private void initVisitLocation() {
		// getAddress must run before mVisitPostionView is filled below, because it builds
		// mDetailAddress from mUserPreferences.
		getAddress();
		RelativeLayout visitAddressValueLayout = (RelativeLayout) findViewById(R.id.visit_address_value_relativeLayout);
		mVisitPostionView = (TextView) findViewById(R.id.visit_address_value_textview);
		LinearLayout layout = (LinearLayout)findViewById(R.id.visit_address_spinner);
		ImageView visitMapBtn = (ImageView)findViewById(R.id.visit_map_icon);
		mRefreshButton =(ImageView)findViewById(R.id.visit_refresh_address_icon);

		visitMapBtn.setOnClickListener(new OnClickListener() {		

			@Override
			public void onClick(View v) {
				if(!mLocationHasFreshed){
					ToastUtil.showToast(VisitPlanEditActivity.this, 0, R.string.btn_map_tips);
				}else{
					showAddressInMap();
				}
			}
		});
		// Refresh hides the icon behind the progress bar and starts the location service.
		// handleBroadcast or onPause hides the bar again.
		mRefreshButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				//next:显示进度精灵
				showRefreshProgressBar();
				refreshLocation();	
			}
		});

		//如果签到了无权限更改
		if(mVisitPlanModel != null && mVisitPlanModel.mIsFinished == true){
			// A finished plan shows its saved province, city and address with only the map button.
			// Otherwise the current location text is shown with the refresh button and without the
			// map button.
			visitAddressValueLayout.setVisibility(View.VISIBLE);	
			mVisitPostionView.setText(mVisitPlanModel.mProvince + mVisitPlanModel.mCity + mVisitPlanModel.mDetailAddress);
			mRefreshButton.setVisibility(View.GONE);
			visitMapBtn.setVisibility(View.VISIBLE);	
		}else{
			visitAddressValueLayout.setVisibility(View.VISIBLE);		
			mVisitPostionView.setText(mDetailAddress);
			visitMapBtn.setVisibility(View.GONE);	
		}



	}

	private void initVisitRemind() {

		LinearLayout visitRemindLayout = (LinearLayout) findViewById(R.id.visit_remind_edit_linearLayout);
		// The reminder spinner is added in either mode; addModifyRemindEdit itself handles
		// preselection in edit mode and locking for finished plans.
		if(mIsEdite){
			addModifyRemindEdit(visitRemindLayout);
		}else{
			addModifyRemindEdit(visitRemindLayout);
		}
	}

	private void initVisitRemark() {
		mVisitRemarkEdit = (EditText) findViewById(R.id.visit_remark_edit_edittext);
		// The remark is validated on focus loss with isHaveSpecialQuotation, whereas the customer
		// and companion fields use isHaveSpecialCharactersEX.
		mVisitRemarkEdit.setOnFocusChangeListener(getVisitContexFocusChangeListener());
		ImageView contextSelect = (ImageView) findViewById(R.id.visit_remark_select_img);
		contextSelect.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showSelectVisitContextDialog();				
			}
		});

		if(mIsEdite){
			mVisitRemarkEdit.setText(mVisitPlanModel.mVisitContext);
		}
	}

	private void initVisitCompanion() {
		mVisitCompanionEdit = (EditText) findViewById(R.id.visit_companion_edit_edittext);
		// The companion field uses the same customer-style check as the visit object field.
		mVisitCompanionEdit.setOnFocusChangeListener(getCustomerEditFocusChangeListener());
		if(mIsEdite){
			mVisitCompanionEdit.setText(mVisitPlanModel.mCoVisitPeople);
		}
	}

	private void initVisitPictures() {
		mAddPictureBtn = (ImageView) findViewById(R.id.visit_picture_add);
		mEditPictureBtn = (ImageView) findViewById(R.id.visit_picture_edit);
		mAddPicLayout = (RelativeLayout) findViewById(R.id.visit_picture_add_relativeLayout);
		mEditPicLayout = (RelativeLayout)findViewById(R.id.visit_picture_edit_relativeLayout);

		mPictureLayout = (LinearLayout)findViewById(R.id.visit_picture_view);	
		TextView visitSetPictureHint = (TextView) findViewById(R.id.visit_set_picture_hint_text);

		// Both the empty-state add area and the edit button open the photo chooser through
		// getPhotoClickListener, which enforces the four-photo limit.
		mAddPicLayout.setOnClickListener(getPhotoClickListener);
		mEditPictureBtn.setOnClickListener(getPhotoClickListener);

		if(mIsEdite){	
			// Stored photos switch the picture area to its edit state and are added as thumbnails
			// by initPhotoLayout; with none, the add area is shown.
			if(mVisitPlanModel != null && mVisitPlanModel.mPhotoAlbumList != null && mVisitPlanModel.mPhotoAlbumList.size()>0){
				mAddPicLayout.setVisibility(View.GONE);
				mEditPicLayout.setVisibility(View.VISIBLE);	

				//如果已经签到，不显示"点击添加缩略图"
				if(mVisitPlanModel.mIsFinished){
					visitSetPictureHint.setVisibility(View.GONE);
				}

				//add photos
				initPhotoLayout();
			}
			else{
				mAddPicLayout.setVisibility(View.VISIBLE);
				mEditPicLayout.setVisibility(View.GONE);
			}
		}else{
			mAddPicLayout.setVisibility(View.VISIBLE);
			mEditPicLayout.setVisibility(View.GONE);					
		}


	}

	private void initProgressBar() {

		mProgressBar = (ProgressBar) findViewById(R.id.visit_activity_edit_location_refresh_progressBar);
		if(mProgressBar != null){
			mProgressBar.setVisibility(View.GONE);
		}
	}
	/**
	 * Returns RESULT_OK to the caller. Used after a successful save and when the camera opened at
	 * launch is canceled.
	 */
	protected void goBack() {
		setResult(RESULT_OK);
		finish();
	}
	/**
	 * Inserts an address spinner at index 0 of the container; nothing is added for a null
	 * container or when create returns null.
	 */
	private void addModifyAddressEdit(LinearLayout editContainer){
		if(editContainer == null){
			return; 
		}
		mModifyAddressWithSpinnerEdit = new EditItemAddressWithSpinner(this);
		if(mModifyAddressWithSpinnerEdit != null){
			View addressView = mModifyAddressWithSpinnerEdit.create(null);
			if(addressView != null){
				editContainer.addView(addressView, 0);
			}
		}
	}
	/**
	 * Builds the reminder spinner and inserts it at index 1, so the container must already hold at
	 * least one child. In edit mode the plan's mRemindTime is preselected, and a finished plan's
	 * spinner is disabled. prepareSaveVisitPlan reads getRemindTime from this spinner, so it must
	 * exist before any save.
	 */
	private void addModifyRemindEdit(LinearLayout editContainer) {
		if(editContainer == null){
			return; 
		}
		mModifyRemindWithSpinnerEdit = new EditItemRemindWithSpinner(this);
		if(mModifyRemindWithSpinnerEdit != null){
			View addressView = mModifyRemindWithSpinnerEdit.create(null);
			if(addressView != null){
				editContainer.addView(addressView, 1);
				if(mIsEdite){
					mModifyRemindWithSpinnerEdit.setSelectRemind(mVisitPlanModel.mRemindTime);
				}
				if(mVisitPlanModel != null && mVisitPlanModel.mIsFinished){
					mModifyRemindWithSpinnerEdit.setSpinnerEnabled(false);
				}
			}
		}
	}

	/**
	 * Reads the launch extras is_edit, visit_plan, visit_plan_is_from_check, is_take_photo, date
	 * and card. A passed card is reloaded by its ID from the store matching its type,
	 * ReceiveCardDataControl for mCardType 1 and SelfBuildCardDataControl for any other, and
	 * becomes the first visit object.
	 */
	private void initIntentParams(){
		Intent intent = getIntent();
		if(intent != null){
			mIsEdite = intent.getBooleanExtra("is_edit", false);
			mVisitPlanModel = (VisitPlanModel) intent.getSerializableExtra("visit_plan"); //因为存在再次修改，所以此处同一界面实现新建编辑功能
			mIsFromCheck = intent.getBooleanExtra("visit_plan_is_from_check", false);
			mIsFromGetPhoto = intent.getBooleanExtra("is_take_photo", false);
			mVisitDate = intent.getStringExtra("date");
			CardModel cardModel = (CardModel) intent.getSerializableExtra("card");
			if(cardModel != null){
				if(cardModel.mCardType == 1){
					ReceiveCardDataControl receiveCardDataControl = ReceiveCardDataControl.getInstance(getApplicationContext());
					if(receiveCardDataControl != null){
						cardModel = receiveCardDataControl.getCardByID(cardModel.mID);
						if(mVisitObjects == null){
							mVisitObjects = new ArrayList<CardModel>();
						}
						mVisitObjects.add(cardModel);
					}
				}else{
					//init data to main customer
					SelfBuildCardDataControl setCardDataControl = SelfBuildCardDataControl.getInstance(getApplicationContext());
					if(setCardDataControl != null){
						cardModel = setCardDataControl.getCardByID(cardModel.mID);	
						if(mVisitObjects == null){
							mVisitObjects = new ArrayList<CardModel>();
						}
						mVisitObjects.add(cardModel);
					}
				}
			}
		}
	}

	/**
	 * Copies the form into mVisitPlanModel, creating one for a new plan, and returns true only if
	 * every check passed. Customer text with forbidden characters returns false at once. An empty
	 * customer or a missing date or time marks the field but the method continues. The remaining
	 * fields are written only when the companion and remark checks pass; otherwise the result
	 * stays false.
	 */
	private boolean prepareSaveVisitPlan() {

		if(mVisitPlanModel == null){
			mVisitPlanModel = new VisitPlanModel();
		}
		//check the error signs
		boolean result = false;
		boolean isPreparePassed = true;

		// The customer may be in the editable field or in the read-only view, depending on whether
		// the plan is finished.
		if(CardbooCheckValidUtil.EditTextNotNull(mVisitObjEdit) || CardbooCheckValidUtil.TextViewNotNull(mVisitObjView)){
			if(!check(mVisitObjEdit, true)){
				return false;
			}
			//set data to model				
			if(CardbooCheckValidUtil.EditTextNotNull(mVisitObjEdit)){
				mVisitPlanModel.mCustomerName = mVisitObjEdit.getText().toString();
			}else{
				mVisitPlanModel.mCustomerName = mVisitObjView.getText().toString();
			}
			// Each selected card adds its ID and a type, "linkman" for mCardType 1 and "me"
			// otherwise, to lists that may already hold the plan's earlier customers.
			if(mVisitObjects != null && mVisitObjects.size() > 0){
				if(mVisitPlanModel.mCustomerType == null){
					mVisitPlanModel.mCustomerType = new ArrayList<String>();
				}
				if(mVisitPlanModel.mCustomerID == null){
					mVisitPlanModel.mCustomerID = new ArrayList<String>();
				}

				for(CardModel item: mVisitObjects){
					mVisitPlanModel.mCustomerID.add(Integer.toString(item.mID));
					if(item.mCardType == 1){
						mVisitPlanModel.mCustomerType.add("linkman");
					}else{
						mVisitPlanModel.mCustomerType.add("me");
					}				
				}
				// 已加入模型，再次保存时不重复添加
				mVisitObjects.clear();
			}

		}else{
			isPreparePassed = false;
			// An empty customer shows the hint as an error and forces a false result, but the
			// fields below are still filled.
			UiWidgetUtil.setEditTextErrorWithColor(mVisitObjEdit, Color.BLACK, getString(R.string.visit_obj_hint));
		}

		// the other fields are only filled in when companion and remark pass
		if(check(mVisitCompanionEdit, true) && check(mVisitRemarkEdit,false)){

			// 访问时间
			if(CardbooCheckValidUtil.TextViewNotNull(mVisitDateView) && CardbooCheckValidUtil.TextViewNotNull(mVisitTimeView)){
				// Date and time are joined into the single mVisitTime string that timeIsPast and
				// timeIsSign later parse.
				mVisitPlanModel.mVisitTime = DateFormatUtil.getFullDateString(mVisitDateView.getText().toString().trim(), mVisitTimeView.getText().toString().trim());			
			}else{
				isPreparePassed = false;
				// The error goes on whichever view is empty: on both, on only the time, or
				// otherwise on the date.
				if(!CardbooCheckValidUtil.TextViewNotNull(mVisitDateView) && !CardbooCheckValidUtil.TextViewNotNull(mVisitTimeView)){
					UiWidgetUtil.setEditTextErrorWithColor(mVisitDateView, Color.BLACK, getString(R.string.visit_date_hint));
					UiWidgetUtil.setEditTextErrorWithColor(mVisitTimeView, Color.BLACK, getString(R.string.visit_time_hint));

				}else if(!CardbooCheckValidUtil.TextViewNotNull(mVisitTimeView)){
					UiWidgetUtil.setEditTextErrorWithColor(mVisitTimeView, Color.BLACK, getString(R.string.visit_time_hint));

				}else{
					UiWidgetUtil.setEditTextErrorWithColor(mVisitDateView, Color.BLACK, getString(R.string.visit_date_hint));

				}
			}

			//set defautl vist context
			if(CardbooCheckValidUtil.TextViewNotNull(mVisitRemarkEdit) ){
				mVisitPlanModel.mVisitContext = mVisitRemarkEdit.getText().toString().trim();
			}else{
				mVisitPlanModel.mVisitContext = "";
			}

			//location
			if(!mVisitPlanModel.mIsFinished){
				// An unfinished plan takes the latest location from mUserPreferences; a finished
				// plan keeps the address it was saved with.
				mVisitPlanModel.mProvince = mUserPreferences.getLocationAddressProvince();
				mVisitPlanModel.mCity = mUserPreferences.getLocationAddressCity();
				mVisitPlanModel.mDetailAddress = mUserPreferences.getLocationAddress();
			}

			//remind
			mVisitPlanModel.mRemindable = mModifyRemindWithSpinnerEdit.getRemindTime()==0?false:true;
			// mRemindable, set just above, is false exactly when this reminder time is 0.
			mVisitPlanModel.mRemindTime = mModifyRemindWithSpinnerEdit.getRemindTime();
			

			mVisitPlanModel.mCoVisitPeople = mVisitCompanionEdit.getText().toString().trim();
			// The model takes these list objects themselves, so photos added or deleted later on
			// this screen also change what the model holds.
			mVisitPlanModel.mPhotoUrList = mCropImagePathList;
			mVisitPlanModel.mPhotoDeleteIDList = mDeleteImageIDList;

			result = isPreparePassed;
		}
		return result;
	}	


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		String uriPath = null;

		// Any non-OK result is ignored, except that a camera opened at launch (mIsFromGetPhoto)
		// closes the screen with goBack.
		if (RESULT_OK != resultCode) {
			if(mIsFromGetPhoto == true){
				goBack();
			}
			return;
		}
		
		//if the acitvity is from get photo, will be set the boolean
		if(mIsFromGetPhoto == true){
			mIsFromGetPhoto = false;
		}
		switch (requestCode) {
		case KHH_CARDBOOK_REQUESTCODE_TAKE_PHOTO:
			// The camera file path comes from mCropImagePath, or from GetPhotoUtil.mCropImagePath
			// when this field is null.
			if (mCropImagePath != null){
				uriPath = mCropImagePath.toString();
			}else if(GetPhotoUtil.mCropImagePath != null){
				uriPath = GetPhotoUtil.mCropImagePath;
			}
			if (null == uriPath)
				break;

			// compress the picture to a .jpg and show it
			StringBuffer buffer = new StringBuffer();
			buffer.append(uriPath);
			// The last four characters are replaced by ".jpg", so "dir/img.png" becomes
			// "dir/img.jpg". The compressed copy is written there and the file at uriPath is
			// deleted.
			buffer.replace(uriPath.length() - 4, uriPath.length(), ".jpg");
			String path = buffer.toString();
			ImageUtil.deflateImage(uriPath, path, KHH_SIGNIN_PIC_WIDTH, KHH_SIGNIN_PIC_HEIGHT);
			FileUtil.deleteFileExternal(uriPath);
			if (mCropImagePathList == null) {
				mCropImagePathList = new ArrayList<String>();
			}
			mCropImagePathList.add(path);
			if (mCropImagePath == null) {
				mCropImagePath = new StringBuffer();
			}
			// mCropImagePath now holds the compressed path, which showImage displays and binds to
			// the new thumbnail's listeners.
			mCropImagePath = buffer;
			showImage();
			break;
		case KHH_CARDBOOK_REQUESTCODE_GET_PHOTO:
			if (null == data)
				return;
			uriPath = null;
			Uri uri = data.getData();
			if (null == uri) 
				return;

			if (uri.toString().indexOf("file://") >= 0) {
				uriPath = uri.toString();
				uriPath = uriPath.replace("file://", "");
			}
			String img_path = null;
			//the default gallerys
			if(FileUtil.isFileExist(uriPath)){	
				img_path = uriPath;
			}else{
				img_path = GetPhotoUtil.getImagePathFromGallery(this, uri);
			}

			// If neither route yields an existing file, a toast is shown and no path is listed.
			if(!FileUtil.isFileExist(img_path)){
				ToastUtil.showToast(this, 0, R.string.picture_not_exsit);
				break;
			}
			StringBuffer savePath = new StringBuffer();
			// The compressed copy goes to a fresh path from ExternalStorageUtil, with its last
			// four characters replaced by ".jpg". A path of four characters or fewer gets no copy
			// and no list entry.
			savePath.append(ExternalStorageUtil.getInstance().genSavePath());
			mCropImagePath = savePath;
			String cropImagePath = mCropImagePath.toString();
			if (cropImagePath != null && img_path != null) {
				StringBuffer cropBuffer = new StringBuffer();
				cropBuffer.append(cropImagePath);
				if (cropImagePath.length() > 4) {
					cropBuffer.replace(cropImagePath.length() - 4, cropImagePath.length(), ".jpg");
					String cropPath = cropBuffer.toString();
					ImageUtil.deflateImage(img_path, cropPath, KHH_SIGNIN_PIC_WIDTH, KHH_SIGNIN_PIC_HEIGHT);
					if (mCropImagePathList == null) {
						mCropImagePathList = new ArrayList<String>();
					}
					mCropImagePathList.add(cropPath);
					if (mCropImagePath == null) {
						mCropImagePath = new StringBuffer();
					}
					mCropImagePath = cropBuffer;
				}
			}
			showImage();
			break;
		case KHH_CARDBOOK_REQUESTCODE_SELECT_CUSTOM:
			//send the add custom
			if(data != null){
				// A card whose ID is already in mVisitObjects ends the method early. Only cards
				// with an ID other than -1 and either a non-blank name or at least one mobile
				// number are added and appended to the text.
				CardModel cardModel = (CardModel) data.getSerializableExtra("card");
				if(cardModel != null){

					if(mVisitObjects == null){
						mVisitObjects = new ArrayList<CardModel>();
					}else{
						if(cardModel.mID != -1){
							for(CardModel item : mVisitObjects){
								if(cardModel.mID == item.mID){
									return;
								}
							}
						}
					}
					//meeting the condition to send the custom
					if(( (cardModel.mID != -1) ) && ((cardModel.mName != null && cardModel.mName.trim().length()>0) || (cardModel.mMoblieList != null && cardModel.mMoblieList.size()>0 )) ){
						mVisitObjects.add(cardModel);
						//预览客户列表界面显示,这里先用供应商名称
						updateVisiteCustom(cardModel);
					}
					break;
				}

			}
			// Without data or a card, the method returns without calling super.
			return;
		default:
			break;
		}

		super.onActivityResult(requestCode, resultCode, data);
	}
	/**
	 * add a new custom to visit custom list
	 * @param card
	 */
	private void updateVisiteCustom(CardModel card){
		if(mVisitObjEdit != null && card != null){
			// A ";" is added after existing text when it is missing, then the new entry follows
			// with its own ";". For example, text "A(B)" plus a card named C with no company gives
			// "A(B);C;". The caller passes only cards with a name or a mobile number, so newObj is
			// set.
			String obj = mVisitObjEdit.getText().toString();
			if(obj.length()>0 && !obj.substring(obj.length()-1, obj.length()).equals(";")){
				obj = obj + ";";
			}
			String newObj = null;
			String name = card.mName != null ? card.mName.trim() : "";
			if(card.mName != null && name.length()>0){
				if(card.mCompanyName != null && card.mCompanyName.length()>0){
					newObj = card.mName+ "(" + card.mCompanyName + ")";
				}else{
					newObj = card.mName;
				}
			}else if(card.mMoblieList != null && card.mMoblieList.size()>0){
				if(card.mCompanyName != null && card.mCompanyName.length()>0){
					newObj = card.mMoblieList.get(0)+ "(" + card.mCompanyName + ")";

				}else{
					newObj = card.mMoblieList.get(0);
				}
			}
			if(obj != null && obj.length()>0){
				mVisitObjEdit.setText(obj + newObj + ";");
			}else {
				mVisitObjEdit.setText(newObj + ";");
			}
			//将光标移动到最后面
			mVisitObjEdit.setSelection(mVisitObjEdit.getText().length());
		}
	}
	
	@Override
	protected int getTitleViewResId() {
		return R.id.activity_visit_plan_title;
	}

	@Override
	protected void initTitleLeftButton() {

		// Cancel closes the screen without setting a result.
		final OnClickListener listener = new OnClickListener() {
			@Override
			public void onClick(View view) {
				VisitPlanEditActivity.this.finish();
			}
		};

		setTitleButton(true,true, R.string.cancel, listener);
	}

	@Override
	protected void initTitleRightButton() {

		// Save runs the same sequence as the upload button. It validates, rejects an unfinished
		// plan more than five minutes in the past, and marks the plan finished for a check-in or
		// when its time is within five minutes of now. It then saves in the background.
		final OnClickListener listener = new OnClickListener() {
			@Override
			public void onClick(View view) {
				//save the data
				if(prepareSaveVisitPlan()){
					// Finished plans skip both time checks, so they can be saved with a past time.
					if(mVisitPlanModel.mIsFinished != true){
						//check the model is finished or not 
						if(timeIsPast(mVisitPlanModel.mVisitTime)){
							//need warn the user
							AlertDialogUtil.showErrorDialog(VisitPlanEditActivity.this, R.string.check_visit_time_is_past);
							return;
						}
						if(mIsFromCheck){
							//签到更改的
							mVisitPlanModel.mIsFinished = true;
						}else if(timeIsSign(mVisitPlanModel.mVisitTime)){
							//自己修改时间符合要求为签到模型
							mVisitPlanModel.mIsFinished = true;
						}
					}					
					// The progress message differs for update and add; afterSaveVisitPlan hides
					// it.
					if(mIsEdite){
						showProgressBar(R.string.modify_update_visit_plan);
					}else{
						showProgressBar(R.string.modify_adding_visit_plan);
					}

					saveVisitPlan();

				}else{
					AlertDialogUtil.showErrorDialog(VisitPlanEditActivity.this, R.string.check_input_validity);
				}
			}
		};

		setTitleButton(false, false, R.string.save, listener);
	}

	@Override
	protected int getTitleNameResId() {
		return R.string.visit_calendar;
	}

	/**
	 * Runs add or update on a KhhNetThreadPool thread and posts the outcome to mHandler, so that
	 * afterSaveVisitPlan changes views from the handler's thread rather than the worker.
	 */
	private void saveVisitPlan(){
		final KhhNetThreadPool threadPool = KhhNetThreadPool.getInstance();
		if(threadPool != null){
			threadPool.runInThread(new Runnable() {				
				@Override
				public void run() {
					boolean result = false;
					if(mIsEdite){//edit
						result = VisitPlanDataControl.getInstance(VisitPlanEditActivity.this).updateVisitPlan(mVisitPlanModel);
					}else{
						// addVisitPlan is used for a new plan and updateVisitPlan when the screen
						// was opened with is_edit.
						result = VisitPlanDataControl.getInstance(VisitPlanEditActivity.this).addVisitPlan(mVisitPlanModel);
					}
					final boolean isSucess = result;
					if(mHandler != null){
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								afterSaveVisitPlan(isSucess);
							}
						});
					}
				}
			});
		}
	}

	/**
	 * On success, the screen returns RESULT_OK and closes; on failure, a toast is shown and the
	 * form stays open for another attempt.
	 */
	private void afterSaveVisitPlan(boolean result) {
		hideProgressBar();
		if(result){
			goBack();
		}else{
			ToastUtil.showToast(this, 0, R.string.modify_failed);
		}
	}

	
	

	/**
	 * Adds a new 71×51 dp thumbnail for the current mCropImagePath to mPictureLayout. A fourth
	 * thumbnail hides the edit button; with fewer, the layout is switched to its edit state.
	 */
	private void showImage() {
		if(mImageView == null){		
			mImageView = new MyImageView(this);
		}else{
			mImageView = null;
			mImageView = new MyImageView(this);
		}
		
		if(mImageView == null){
			return;	
		}
		
		mImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		mImageView.setLayoutParams(new ViewGroup.LayoutParams(CommonUtil.dip2px(this, 71f), CommonUtil.dip2px(this, 51f)));
		mImageView.setPadding(10, 0, 10, 0);
		ViewGroup.LayoutParams layoutParams = mImageView.getLayoutParams();
		
		if(layoutParams == null){
			return;
		}
		
		if (mCropImagePath != null && mCropImagePath.length() > 0) {
			if (mImageView == null || mPictureLayout == null) {
				return;
			}
			mImageView.setImageURI(Uri.parse(mCropImagePath.toString()));	
			if(mEditPicLayout.getVisibility() == View.GONE){
				mEditPicLayout.setVisibility(View.VISIBLE);
			}		
			mPictureLayout.addView(mImageView);
			// The limit of 4 here matches the checks in getPhotoClickListener and
			// showDeleteDialog.
			if(mPictureLayout.getChildCount() == 4){
				mEditPictureBtn.setVisibility(View.GONE);
			}else{
				mEditPicLayout.setVisibility(View.VISIBLE);
				mAddPicLayout.setVisibility(View.GONE);
			}	
			mImageView.setOnClickListener(new OnClickListener() {
				// The path is captured when the listener is created, so each thumbnail keeps its
				// own file even after mCropImagePath changes for the next photo.
				String url = mCropImagePath.toString();
				@Override
				public void onClick(View v) {
					// 查看
					Intent intent = new Intent(VisitPlanEditActivity.this, PreviewImgAcitivty.class);
					if (intent != null) {
						intent.putExtra("slide_index", url);					
						startActivity(intent);
					}
				}
			});
			// A long-press deletes this thumbnail as a local photo (isOnServer false), which
			// removes its path from mCropImagePathList.
			mImageView.setOnLongClickListener(new OnLongClickListener() {
				String url = mCropImagePath.toString();
				@Override
				public boolean onLongClick(View v) {
					// 删除图片提示框
					showDeleteDialog(v, url, false);		
					return true;
				}
			});
		}
	}

	/**
	 * Opens BMapMapActivity with province, city and detail_addr extras. A finished plan uses its
	 * saved address; otherwise the current preference address is used, and when that is empty an
	 * error dialog is shown instead.
	 */
	private void showAddressInMap() {
		if(mUserPreferences == null){
			//1、没经纬度，都没地址
			showErrorDialog(R.string.cardcase_detail_no_locationadd_to_locaion);
		}else{
			Intent it = new Intent();
			if(mVisitPlanModel != null && mVisitPlanModel.mIsFinished == true){
				it.putExtra("province", mVisitPlanModel.mProvince);
				it.putExtra("city", mVisitPlanModel.mCity);
				it.putExtra("detail_addr", mVisitPlanModel.mDetailAddress);	
			}else{
				//有地址
				String address= mUserPreferences.getLocationAddress();
				if (address != null && address.length() >0) {
					it.putExtra("province", mUserPreferences.getLocationAddressProvince());
					it.putExtra("city", mUserPreferences.getLocationAddressCity());
					it.putExtra("detail_addr", mUserPreferences.getLocationAddress());	

				} else {
					//没有地址
					showErrorDialog(R.string.cardcase_detail_no_locationadd_to_locaion);
					return;
				}
			}	
			it.setClass(this, BMapMapActivity.class);
			this.startActivity(it);				
		}
	}

	/**
	 * Message IDs of 0 or less show nothing.
	 */
	private void showErrorDialog(int message) {
		if (message > 0) {
			AlertDialogUtil.AlertDialogParams dialogParams = new AlertDialogUtil.AlertDialogParams();
			if (dialogParams == null) {
				return;
			}
			dialogParams.mTitleResId = R.string.tips_attention;
			dialogParams.mMessageResId = message;
			dialogParams.mPositiveButtonResId = android.R.string.ok;
			dialogParams.mPositiveButtonClickListener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialogInterface, int i) {
					if (dialogInterface != null) {
						dialogInterface.dismiss();
					}
				}
			};
			AlertDialogUtil.textAlert(this, dialogParams);
		}
	}

	/**
	 * Null parts become empty strings; for example, province P, a null city and address A give
	 * "PA". mDetailAddress keeps its old value when mUserPreferences is null.
	 */
	private void getAddress() {
		if(mUserPreferences != null){
			String province = mUserPreferences.getLocationAddressProvince();
			if (province == null){
				province = "";
			}
			String city =  mUserPreferences.getLocationAddressCity();
			if (city == null){
				city = "";
			}
			String address =  mUserPreferences.getLocationAddress();
			if (address == null){
				address = "";
			}
			mDetailAddress = province + city + address;				
		}	
	}

	/**
	 * The outcome arrives later as a broadcast handled in handleBroadcast.
	 */
	private void refreshLocation() {

		MyLocationManager locationManager = MyLocationManager.getInstance(this);		

		if(locationManager != null){
			//now will call back; one more again the button will not work
			mLocationHasFreshed = false;
			locationManager.startLocationService();
		}
	}

	/**
	 * Offers six preset remark texts; picking one replaces the whole remark.
	 */
	private void showSelectVisitContextDialog() {
		AlertDialogUtil.AlertDialogParams dialogParams = new AlertDialogUtil.AlertDialogParams();
		if (dialogParams == null) {
			return;
		}
		dialogParams.mTitleResId = R.string.visit_plan_context_add_remark;

		final String[] nameArr = {getString(R.string.visit_plan_context_first_meet),getString(R.string.visit_plan_context_business_meet), getString(R.string.visit_plan_context_dinner_together),getString(R.string.visit_plan_context_tea_together),getString(R.string.visit_plan_context_twice_visit), getString(R.string.visit_plan_context_signed_contract)};								 

		dialogParams.mItems = nameArr;
		dialogParams.mItemClickListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// which indexes the same array that the dialog lists.
				mVisitRemarkEdit.setText(nameArr[which]);				
				dialog.dismiss();
			}
		};

		dialogParams.mNegativeButtonResId = android.R.string.cancel;
		dialogParams.mNegativeButtonClickListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				if (dialogInterface != null) {
					dialogInterface.dismiss();
				}
			}
		};

		dialogParams.mOnCancelListener = new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				if (dialog != null) {
					dialog.dismiss();
				}		
			}
		};

		AlertDialogUtil.singleChoseAlert(this, dialogParams);		
	}

	/**
	 * Adds a 71×51 dp thumbnail for each photo already stored with the plan, using the same
	 * four-photo layout rules as showImage. The loop ends at the first photo whose URL is null or
	 * empty.
	 */
	private void initPhotoLayout() {
		if(mVisitPlanModel.mPhotoAlbumList == null || mVisitPlanModel.mPhotoAlbumList.size() <= 0){
			return;
		}
		for(final PhotoAlbumModel photoAlbumModel: mVisitPlanModel.mPhotoAlbumList){

			if(mImageView == null){		
				mImageView = new MyImageView(this);
			}else{
				mImageView = null;
				mImageView = new MyImageView(this);
			}

			if(mImageView == null){
				return;	
			}

			mImageView.setScaleType(ImageView.ScaleType.FIT_XY);
			mImageView.setLayoutParams(new ViewGroup.LayoutParams(CommonUtil.dip2px(this, 71f), CommonUtil.dip2px(this, 51f)));
			mImageView.setPadding(10, 0, 10, 0);
			ViewGroup.LayoutParams layoutParams = mImageView.getLayoutParams();

			if(layoutParams == null || photoAlbumModel.mFileUrl == null || photoAlbumModel.mFileUrl.length() <= 0){
				return;
			}

			if (mImageView != null && mPictureLayout != null) {
				mImageView.setImageURI(Uri.parse(photoAlbumModel.mFileUrl));					
				mPictureLayout.addView(mImageView);
				if(mPictureLayout.getChildCount() == 4){
					mEditPictureBtn.setVisibility(View.GONE);
				}else{
					mEditPicLayout.setVisibility(View.VISIBLE);
					mAddPicLayout.setVisibility(View.GONE);
				}	

				mImageView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// 查看
						Intent intent = new Intent(VisitPlanEditActivity.this, PreviewImgAcitivty.class);
						if (intent != null) {
							intent.putExtra("slide_index", photoAlbumModel.mFileUrl);					
							startActivity(intent);
						}
					}
				});

				// Only unfinished plans allow deletion. The long-press passes the photo's ID as
				// text with isOnServer true, so the ID is recorded for removal on save.
				if(!mVisitPlanModel.mIsFinished){
					mImageView.setOnLongClickListener(new OnLongClickListener() {
						int id = photoAlbumModel.mID;
						@Override
						public boolean onLongClick(View v) {
							//  删除图片提示框
							showDeleteDialog(v, Integer.toString(id), true);	
							return true;
						}
					});						
				}
			}
		}			
	}

	/**
	 * On confirm, removes view v from the layout and records the deletion. imagePath is a stored
	 * photo ID when isOnServer is true, and otherwise a local path that is removed from
	 * mCropImagePathList. Below four thumbnails the edit button returns, and at zero the empty add
	 * area comes back. A file at imagePath is deleted when one exists.
	 */
	private void showDeleteDialog(final View v, final String imagePath, final boolean isOnServer) {
		AlertDialogUtil.AlertDialogParams params = new AlertDialogUtil.AlertDialogParams();
		params.mTitleResId = R.string.delete;
		params.mPositiveButtonResId = android.R.string.ok;
		params.mPositiveButtonClickListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {								
				if (dialogInterface != null) {
					dialogInterface.dismiss();
				}
				//remove views 
				mPictureLayout.removeView(v);
				if(isOnServer){
					//在服务器上了
					if(mDeleteImageIDList == null){
						mDeleteImageIDList = new ArrayList<String>();
					}
					mDeleteImageIDList.add(imagePath);
				}else{
					if(mCropImagePathList != null){
						mCropImagePathList.remove(imagePath);
					}
				}				
				if(mPictureLayout.getChildCount()<4){
					mEditPictureBtn.setVisibility(View.VISIBLE);
				}
				if(mPictureLayout.getChildCount() == 0){
					mEditPicLayout.setVisibility(View.GONE);
					mAddPicLayout.setVisibility(View.VISIBLE);
				}
				if (FileUtil.isFileExist(imagePath)) {
					FileUtil.deleteFileExternal(imagePath);
				}
			}
		};
		params.mNegativeButtonResId = android.R.string.cancel;
		params.mNegativeButtonClickListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				if (dialogInterface != null) {
					dialogInterface.dismiss();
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

		params.mMessageResId = R.string.delete_photo_notify;
		AlertDialogUtil.textAlert(this, params);
	}

	/**
	 * Swaps the refresh icon for the progress bar while a location update is pending.
	 */
	private void showRefreshProgressBar(){
		if(mRefreshButton == null || mProgressBar == null){
			return;
		}
		mProgressBar.setVisibility(View.VISIBLE);
		mProgressBar.bringToFront();
		mRefreshButton.setVisibility(View.GONE);
	}

	private void hideRefreshProgressBar(){
		if(mRefreshButton == null || mProgressBar == null){
			return;
		}
		// A finished plan's views are left unchanged, since initVisitLocation hides its refresh
		// button.
		if(mVisitPlanModel != null && mVisitPlanModel.mIsFinished == true){
			//如果签到
		}else{
			mProgressBar.setVisibility(View.GONE);
			mRefreshButton.setVisibility(View.VISIBLE);
			mRefreshButton.bringToFront();
		}
	}

	/**
	 * Refuses a fifth photo with a toast. Otherwise it gives GetPhotoUtil a fresh mCropImagePath
	 * buffer for the camera path; the chosen source reports back through onActivityResult.
	 */
	private OnClickListener getPhotoClickListener= new OnClickListener() {
		@Override
		public void onClick(View v) {
			if(mPictureLayout.getChildCount()>=4){
				ToastUtil.showToast(VisitPlanEditActivity.this, 0, R.string.add_picture_tips);
				return;
			}
			//all album to choose the photo
			mCropImagePath = new StringBuffer();
			//隐藏软件键盘
			UiWidgetUtil.hideSoftInput(VisitPlanEditActivity.this, v);

			GetPhotoUtil.showGetPhotoDialog(VisitPlanEditActivity.this,
					mCropImagePath);


		}
	};

	/**
	 * Message 20 refreshes the shown location from mUserPreferences, hides the progress bar and
	 * re-enables the map button; any other message is ignored.
	 */
	public void handleBroadcast(Intent intent) {
		if(intent != null){
			int message = SignInBroadCastReceiver.getMessage(intent);
			switch(message){
			case 20:
				//update the view
				hideRefreshProgressBar();
				getAddress();
				mVisitPostionView.setText(mDetailAddress);
				mLocationHasFreshed = true; //receiver location data
				break;
			default:
				break;
			}
		}
	}

	@Override
	protected void onPause() {
		// Stops location work and unregisters the receiver from onResume, so broadcasts are
		// handled only while this screen is in front.
		hideRefreshProgressBar();

		MyLocationUtil locationUtil = MyLocationUtil.getInstance(getApplicationContext());
		if(locationUtil != null){
			locationUtil.stopBMapManager();
		}

		if(mReceiver != null){
			SignInBroadCastReceiver.unRegister(this, mReceiver);
		}

		super.onPause();
	}



	@Override
	protected void onResume() {		
		super.onResume();
		// The camera is opened from onResume. The flag is cleared only when an OK result comes
		// back, and a canceled result closes the screen, so the camera is not reopened on the next
		// resume.
		if(mIsFromGetPhoto){
			//means activity first enter this page
			//get photo from system camera
			if (mCropImagePath == null) {
				mCropImagePath = new StringBuffer();
			}
			Intent intent = GetPhotoUtil.getCameraIntent(VisitPlanEditActivity.this, mCropImagePath);
			startActivityForResult(intent,
					KHH_CARDBOOK_REQUESTCODE_TAKE_PHOTO);


		}
		// A receiver is registered on every resume to match the unregister in onPause.
		mReceiver = SignInBroadCastReceiver.register(this);
	}

	/*
	 * 判断签到时间与计划时间相差小于等于5分钟，允许签到，为签到模式，默认状态，自己可以完成签到
	 */
	private boolean timeIsSign(String time){
		// Returns true when the plan time is within 300000 ms of now in either direction. For a
		// plan at 10:00, 09:56 or 10:04 gives a difference of 240000 ms and returns true, while
		// 10:06 gives 360000 ms and returns false. A parse failure returns false.
		Calendar c = Calendar.getInstance();
		long nowTime = c.getTime().getTime(); //获取当前时间 
		long visitTime = 0;

		try {
			Date visitDate = DateFormatUtil.parseStringToDate(time);
			if(visitDate != null){
				visitTime = visitDate.getTime();
			}

			if(Math.abs(visitTime - nowTime) <= KHH_VISIT_PLAN_SIGN_TIME_LONG){
				return true;
			}

		} catch (ParseException e) {
			e.printStackTrace();
		}
		return false;	

	}
	/*
	 * 判断签到时间已经大于5分钟，不允许签到，要签到得重新修改时间，自己只能补签
	 */
	private boolean timeIsPast(String time){
		// Returns true when now is more than 300000 ms after the plan time, so a future time is
		// never past. A null parsed date leaves visitTime at 0, which counts as past; a parse
		// failure returns false.
		Calendar c = Calendar.getInstance();
		long nowTime = c.getTime().getTime(); //获取当前时间 
		long visitTime = 0;

		try {
			Date visitDate = DateFormatUtil.parseStringToDate(time);
			if(visitDate != null){
				visitTime = visitDate.getTime();
			}

			if(nowTime - visitTime > KHH_VISIT_PLAN_SIGN_TIME_LONG){
				return true;
			}

		} catch (ParseException e) {
			e.printStackTrace();
		}
		return false;	

	}
	/**
	 * Wires the bottom upload button to the same validate, time-check and save sequence as the
	 * title's save button, so both must be changed together.
	 */
	private void initUploadBtn(){
		final Button btnUpload = (Button)findViewById(R.id.visit_edit_activity_button_upload_data);
		btnUpload.setOnClickListener(new OnClickListener() {				
			@Override
			public void onClick(View v) {
				//save the data
				if(prepareSaveVisitPlan()){
					if(mVisitPlanModel.mIsFinished != true){
						//check the model is finished or not 
						if(timeIsPast(mVisitPlanModel.mVisitTime)){
							//need warn the user
							AlertDialogUtil.showErrorDialog(VisitPlanEditActivity.this, R.string.check_visit_time_is_past);
							return;
						}
						if(mIsFromCheck){
							//签到更改的
							mVisitPlanModel.mIsFinished = true;
						}else if(timeIsSign(mVisitPlanModel.mVisitTime)){
							//自己修改时间符合要求为签到模型
							mVisitPlanModel.mIsFinished = true;
						}
					}					
					if(mIsEdite){
						showProgressBar(R.string.modify_update_visit_plan);
					}else{
						showProgressBar(R.string.modify_adding_visit_plan);
					}

					saveVisitPlan();

				}else{
					AlertDialogUtil.showErrorDialog(VisitPlanEditActivity.this, R.string.check_input_validity);
				}
			}
		});	
	
	}
	/**
	 * Returns false for a null field, or for text that fails its check, in which case it also sets
	 * an error on the field. checkcustomer selects isHaveSpecialCharactersEX; otherwise
	 * isHaveSpecialQuotation is used.
	 */
	public boolean check(EditText edittext, boolean checkcustomer){
		boolean result = false;
		if(edittext != null){
			String text = edittext.getText().toString();
			//拜访计划其他几个可以输入;,except it
			if(checkcustomer){
				if(CheckValidUtil.isHaveSpecialCharactersEX(text) == true){
					UiWidgetUtil.setEditTextErrorWithColor(edittext, Color.BLACK, getString(R.string.special_characters_check));
				}else{
					result = true;
				}
			}else{
				if(CheckValidUtil.isHaveSpecialQuotation(text) == true){
					UiWidgetUtil.setEditTextErrorWithColor(edittext, Color.BLACK, getString(R.string.special_characters_check));
				}else{
					result = true;
				}
			}
		}
		return result;
	}

	/**
	 * Validates the field when it loses focus; a failure is only shown as the field's error and
	 * blocks nothing until save.
	 */
	protected OnFocusChangeListener getCustomerEditFocusChangeListener() {
		return new OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					check((EditText) v,true);
				}
			}
		};
	}
	protected OnFocusChangeListener getVisitContexFocusChangeListener() {
		return new OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					check((EditText) v,false);
				}
			}
		};
	}
	/**
	 * Any edit of the customer field clears its error marker.
	 */
	private TextWatcher mTextWatcher= new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {						
			mVisitObjEdit.setError(null);
		}
	}; 

	/**
	 * Key code 67 is KeyEvent.KEYCODE_DEL. One delete press clears the whole customer text and
	 * every selected customer, including IDs and types already copied into the model. Returning
	 * false lets the key also reach the field.
	 */
	private OnKeyListener mOnKeyListener= new OnKeyListener() {

		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			if(keyCode == 67){
				mVisitObjEdit.setText("");
				//remove all;
				if(mVisitObjects != null ){
					mVisitObjects.clear();
				}
				if(mVisitPlanModel != null && mVisitPlanModel.mCustomerID !=null && mVisitPlanModel.mCustomerType !=null ){
					mVisitPlanModel.mCustomerID.clear();
					mVisitPlanModel.mCustomerType.clear();
				}
			}
			return false;
		}
	};

}
