/*
 * Edits or creates a visit plan: readIntent takes the edit flag, the plan and an optional card
 * from the launching Intent, then initViews fills each field either from the plan (edit mode) or
 * from defaults and the selected card. Photos from the camera (request 1), the gallery (request 2)
 * and picked cards (request 10) come back through onActivityResult and update the photo strip and
 * the visit-object text. collectFormData validates the inputs and copies them, together with the
 * location from locationHelper and the selected card ids, into visitPlan. handleSaveResult closes
 * the screen with RESULT_OK on success. The sign-in receiver is registered in onResume and
 * unregistered in onPause, where the location helper is also stopped.
 */
package com.ralbera.cardboo.activity;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralbera.cardboo.R;
import com.ralbera.cardboo.dao.CacheManager;
import com.ralbera.cardboo.dao.CompanyStore;
import com.ralbera.cardboo.data.model.CardInfo;
import com.ralbera.cardboo.data.model.CustomerRecord;
import com.ralbera.cardboo.data.model.LinkmanCard;
import com.ralbera.cardboo.data.model.VisitPhoto;
import com.ralbera.cardboo.data.model.VisitPlan;
import com.ralbera.cardboo.util.DateUtils;
import com.ralbera.cardboo.util.DialogConfig;
import com.ralbera.cardboo.util.DialogUtil;
import com.ralbera.cardboo.util.InputChecker;
import com.ralbera.cardboo.util.KeyboardUtil;
import com.ralbera.cardboo.util.LocationHelper;
import com.ralbera.cardboo.util.PhotoUtils;
import com.ralbera.cardboo.util.ToastUtil;
import com.ralbera.cardboo.ui.MyImageView;
import com.ralbera.cardboo.ui.broadcast.SignInBroadCastReceiver;
import com.ralbera.cardboo.ui.dialog.LoadingDialog;
import com.ralbera.middleware.api.ApiClient;
import com.ralbera.middleware.util.DisplayUtil;
import com.ralbera.middleware.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 拜访计划编辑界面
 *
 */
public class DataCollectionEditActivity extends CardbooBaseActivity {

	// 拜访计划对象
	VisitPlan visitPlan = null;
	// 是否处于编辑模式
	boolean editMode = false;
	// 填写的拜访对象
	EditText objectEditText = null;
	// 填写的拜访日期
	private TextView dateTextView = null;
	// 填写的拜访时间
	private TextView timeTextView = null;
	// 填写的拜访备注
	private EditText remarkEditText = null;
	// 同行人
	private EditText companionEditText = null;
	// 拜访照片添加按钮
	private ImageView pictureAddIcon = null;
	// 拜访照片编辑按钮
	ImageView pictureEditIcon = null;
	// 照片显示容器
	LinearLayout pictureContainer = null;
	// 照片添加区域
	RelativeLayout pictureAddLayout = null;
	// 加载列表照片的视图
	private MyImageView photoView = null;
	// 选择的客户名片
	List selectedCards = null;
	// 拍照或从图库选择返回的图片地址
	public String photoPath = null;
	/**
	 * Copied by reference into visitPlan.pendingItems on every successful pass through
	 * collectFormData.
	 */
	List pendingItems = null;
	// 照片编辑区域视图
	RelativeLayout pictureEditLayout = null;
	// 拼装后的地址信息
	private String address = null;
	// 位置重新获取进度条
	ProgressBar locationProgress = null;
	// 位置重新获取图标
	private ImageView refreshAddressIcon = null;
	// 地址信息展示栏
	private TextView addressTextView = null;
	// 接收签到广播
	private SignInBroadCastReceiver signInReceiver = null;
	// 是否允许进行位置信息装载
	boolean allowAutoLocate = true;

	// 点击添加图片的监听器
	private View.OnClickListener pictureClickListener = new PictureClickListener2(this);
	// 拜访对象输入框的按键监听器
	private View.OnKeyListener keyListener = new ObjectKeyListener2(this);

	// Text修改监听器
	private TextWatcher objectTextWatcher = new ObjectTextWatcher2(this);

	/**
	 * 显示正在加载
	 */
	final void showLoading() {
		LoadingDialog loading = LoadingDialog.getInstance(this);
		if (loading != null) {
			// The auto-locate flag is cleared only when a loading dialog instance is actually
			// available to show.
			allowAutoLocate = false;
			loading.show();
		}
	}

	/**
	 * 加载已存在的照片
	 */
	private void loadPhotos() {
		// Builds one thumbnail per stored photo, 71x51 dp with 10 px side padding and stretched
		// with FIT_XY, and appends it to pictureContainer.
		if (visitPlan.photos != null && visitPlan.photos.size() > 0) {
			for (VisitPhoto photo : (List<VisitPhoto>) visitPlan.photos) {
				if (photoView == null) {
					photoView = new MyImageView(this);
				} else {
					photoView = null;
					photoView = new MyImageView(this);
				}

				if (photoView == null) {
					return;
				}
				photoView.setScaleType(ImageView.ScaleType.FIT_XY);
				photoView.setLayoutParams(new ViewGroup.LayoutParams(DisplayUtil.dipToPx(this, 71.0F), DisplayUtil.dipToPx(this, 51.0F)));
				photoView.setPadding(10, 0, 10, 0);
				if (photoView.getLayoutParams() == null) {
					return;
				}

				if (photo.path == null || photo.path.length() <= 0) {
					return;
				}

				if (photoView == null || pictureContainer == null) {
					continue;
				}

				photoView.setImageURI(Uri.parse(photo.path));

				pictureContainer.addView(photoView);

				// With four thumbnails the edit icon, which carries the add-picture listener, is
				// hidden; with any other count the edit strip is shown and the empty add area
				// hidden.
				if (pictureContainer.getChildCount() == 4) {
					pictureEditIcon.setVisibility(View.GONE);
				} else {
					pictureEditLayout.setVisibility(View.VISIBLE);
					pictureAddLayout.setVisibility(View.GONE);
				}

				photoView.setOnClickListener(new PhotoClickListener(this,photo));

				// Locked plans get a click handler but no long-press handler on their photos.
				if (!visitPlan.locked) {
					photoView.setOnLongClickListener(new PhotoLongClickListener(this,photo));
				}
			}
		}
	}

	/**
	 * 
	 * 显示地址刷新事件
	 */
	final void showLocating() {
		// Both views are looked up in initAddressField and initProgressBar; until then this does
		// nothing.
		if (refreshAddressIcon != null && locationProgress != null) {
			locationProgress.setVisibility(View.VISIBLE);
			locationProgress.bringToFront();
			refreshAddressIcon.setVisibility(View.GONE);
		}
	}

	/**
	 * 
	 * 隐藏地址刷新事件
	 */
	private void hideLocating() {
		if (refreshAddressIcon != null && locationProgress != null) {
			// 已锁定的拜访计划不显示刷新图标
			if (visitPlan == null || !visitPlan.locked) {
				locationProgress.setVisibility(View.GONE);
				refreshAddressIcon.setVisibility(View.VISIBLE);
				refreshAddressIcon.bringToFront();
			}
		}
	}

	
	
	private void initUploadButton(){
		// The upload button's handling lives entirely in UploadClickListener2.
		Button uploadButton =	(Button)findViewById(R.id.visit_edit_activity_button_upload_data);
		uploadButton.setOnClickListener(new UploadClickListener2(this));
	}
	
	
	
	/**
	 * 
	 * 提示非法操作
	 */
	private void showTipDialog(int messageRid) {
		// Zero or negative resource ids are ignored, so no dialog appears for them.
		if(messageRid>0) {
			DialogConfig config = new DialogConfig();
			if (config != null) {
				config.titleId = R.string.tips_attention;
				config.messageId=messageRid;			
				config.positiveTextId = android.R.string.ok;
				config.positiveListener = new TipConfirmListener(DataCollectionEditActivity.this);
				DialogUtil.showDialog(DataCollectionEditActivity.this, config);
			}
		}
	}

	// 删除照片确认
	private void showDeleteConfirm(final View photo, final String path,
			final boolean isVisitPhoto) {
		// The photo view, its path and the isVisitPhoto flag are handed to the confirm listener,
		// which does the removal; cancel and dismiss have their own listeners.
		DialogConfig config = new DialogConfig();

		config.titleId = R.string.delete;
		config.positiveTextId = android.R.string.ok;
		config.positiveListener = new DeleteConfirmListener(DataCollectionEditActivity.this, photo, isVisitPhoto,path);

		config.negativeTextId = android.R.string.cancel;
		config.negativeListener = new DeleteCancelListener(DataCollectionEditActivity.this);

		config.dismissListener = new DeleteDismissListener(DataCollectionEditActivity.this);

		config.messageId = R.string.delete_photo_notify;
		DialogUtil.showDialog(DataCollectionEditActivity.this, config);
	}

	



	/**
	 * 填充拜访对象文本框
	 */
	private void fillObjectText(CardInfo card) {
		// Appends the card as "name(company);" or, with no name, "firstPhone(company);", adding a
		// separating ";" first if the current text does not already end with one. Example: text
		// "A", card name "B", company "C" gives "A;B(C);".
		if (objectEditText != null && card != null) {
			String textValue = objectEditText.getText().toString();
			if (textValue.length() > 0) {
				// Compares only the last character, so "A;" is kept and "A" becomes "A;".
				if (!textValue.substring(textValue.length() - 1, textValue.length()).equals(";")) {
					textValue += ";";
				}
			}
			String newText = null;
			String name = card.name != null ? card.name.trim() : "";
			// The name is trimmed only for the emptiness test; the untrimmed name is what gets
			// written.
			if (card.name != null && name.length() > 0) {
				if (card.company != null && card.company.length() > 0) {
					newText = card.name + "(" + card.company + ")";
				} else {
					newText = card.name;
				}
			} else if (card.phones != null && card.phones.size() > 0) {
				// 没有姓名时使用第一个联系方式
				if (card.company != null && card.company.length() > 0) {
					newText = (String) card.phones.get(0) + "(" + card.company + ")";
				} else {
					newText = (String) card.phones.get(0);
				}
			}
			if (textValue == null || textValue.length() <= 0) {
				objectEditText.setText(newText + ";");
			} else {
				objectEditText.setText(textValue + newText + ";");
			}
			// Moves the cursor to the end so typing continues after the new entry.
			objectEditText.setSelection(objectEditText.getText().length());
		}
	}

	/**
	 * 
	 * 保存结果处理
	 */
	private void handleSaveResult(boolean result) {
		// The loading dialog is dismissed on both outcomes before the screen either closes or
		// shows the failure toast.
		hideLoading();
		if (result) {
			finishWithResult();
		} else {
			ToastUtil.show(this, Toast.LENGTH_SHORT, R.string.modify_failed);
		}
	}

	/**
	 * 
	 * 初始化用户界面
	 */
	private void initViews() {
		// showLocating and hideLocating below need refreshAddressIcon (set in initAddressField)
		// and locationProgress (set in initProgressBar), so this order must be kept.
		initTitleBar();
		initObjectField();
		initDateField();
		initTimeField();
		initAddressField();
		initRemarkField();
		initCompanionField();
		initPictureField();
		initProgressBar();
		initUploadButton();
		// A new plan starts with the refresh icon visible; in edit mode the progress bar and
		// loading dialog are shown right away.
		if (!editMode) {
			hideLocating();
		} else {
			showLocating();
			showLoading();
		}
	}

	private void initObjectField() {
		objectEditText = (EditText) findViewById(R.id.visit_object_edit_edittext);
		final ImageView objectSelectImage = (ImageView) this.findViewById(R.id.visit_object_select_img);
		// The companion field reuses this same focus listener type.
		objectEditText.setOnFocusChangeListener(createObjectFocusListener());
		// In edit mode the card picker is hidden and the saved object text is shown; otherwise
		// only the first preselected card is used, and only if it has a non-empty name.
		if (editMode) {
			objectSelectImage.setVisibility(View.GONE);
			objectEditText.setText(visitPlan.visitObject);
		} else {
			objectSelectImage.setVisibility(View.VISIBLE);
			if (selectedCards != null && selectedCards.size() > 0 && selectedCards.get(0)!= null && ((CardInfo) selectedCards.get(0)).name != null && ((CardInfo) selectedCards.get(0)).name.length() > 0) {
				if (((CardInfo) selectedCards.get(0)).company != null &&  ((CardInfo) selectedCards.get(0)).company.length() > 0) {
					objectEditText.setText(((CardInfo) selectedCards.get(0)).name + "(" + ((CardInfo) selectedCards.get(0)).company + ")" + ";");
				} else {
					objectEditText.setText(((CardInfo) selectedCards.get(0)).name + ";");
				}
			}
		}
		objectEditText.addTextChangedListener(objectTextWatcher);
		objectEditText.setOnKeyListener(keyListener);
		objectSelectImage.setOnClickListener(new ObjectSelectListener(this));
		// Places the cursor after any prefilled text.
		objectEditText.setSelection(objectEditText.getText().length());
	}

	private void initDateField() {
		dateTextView = (TextView) findViewById(R.id.visit_date_value_textview);
		if (editMode) {
			// The stored time is formatted first and then split; the first part is taken as the
			// date, or "" if the split gives nothing.
			String[] time = DateUtils.splitDateTime(DateUtils.formatDateTime(visitPlan.visitTime));
			if (time != null && time.length > 0) {
				dateTextView.setText(time[0]);
			} else {
				dateTextView.setText("");
			}
		} else {
			dateTextView.setText(DateUtils.getCurrentDate());
		}
	}

	private void initTimeField() {
		timeTextView = (TextView) findViewById(R.id.visit_time_value_textview);
		if (editMode) {
			// The raw stored time is split here without formatting; the second part is the time,
			// or "" when there are fewer than two parts.
			String[] time = DateUtils.splitDateTime(visitPlan.visitTime);
			timeTextView.setText(((time.length > 1) ? DateUtils.splitDateTime(visitPlan.visitTime)[1] : ""));
		} else {
			timeTextView.setText(DateUtils.getCurrentTime(true));
		}
	}

	private void initAddressField() {
		// 拼装位置信息
		buildAddressText();
		addressTextView = (TextView) findViewById(R.id.visit_address_value_textview);
		final ImageView showMapImageView = (ImageView) findViewById(R.id.visit_map_icon);
		refreshAddressIcon = (ImageView) findViewById(R.id.visit_refresh_address_icon);
		showMapImageView.setOnClickListener(new MapClickListener(this));
		refreshAddressIcon.setOnClickListener(new RefreshClickListener(this));

		// 已锁定的拜访计划显示保存的地址，禁止刷新地址
		if (editMode && visitPlan != null && visitPlan.locked) {
			addressTextView.setText(visitPlan.province + visitPlan.city + visitPlan.detailAddress);
			refreshAddressIcon.setVisibility(View.GONE);
			showMapImageView.setVisibility(View.VISIBLE);
		} else {
			addressTextView.setText(address);
			showMapImageView.setVisibility(View.GONE);
		}
	}

	private void initRemarkField() {
		remarkEditText = (EditText) findViewById(R.id.visit_remark_edit_edittext);
		remarkEditText.setOnFocusChangeListener(createRemarkFocusListener());
		if (editMode) {
			remarkEditText.setText(visitPlan.remark);
		}
	}

	private void initCompanionField() {
		companionEditText = (EditText) findViewById(R.id.visit_companion_edit_edittext);
		// Uses the object field's focus listener, not the remark one.
		companionEditText.setOnFocusChangeListener(createObjectFocusListener());
		if (editMode) {
			companionEditText.setText(visitPlan.companion);
		}
	}

	private void initPictureField() {

		this.pictureAddIcon = (ImageView) findViewById(R.id.visit_picture_add);
		this.pictureEditIcon = (ImageView) findViewById(R.id.visit_picture_edit);

		this.pictureAddLayout = (RelativeLayout) findViewById(R.id.visit_picture_add_relativeLayout);
		this.pictureEditLayout = (RelativeLayout) findViewById(R.id.visit_picture_edit_relativeLayout);
		this.pictureContainer = (LinearLayout) findViewById(R.id.visit_picture_view);
		TextView pictureTextHintView = (TextView) findViewById(R.id.visit_set_picture_hint_text);

		// The add area and the edit icon share one listener, so both open the same picture-adding
		// flow.
		this.pictureAddLayout.setOnClickListener(pictureClickListener);

		this.pictureEditIcon.setOnClickListener(pictureClickListener);
		// Only an edit-mode plan that already has photos starts with the edit strip; a locked one
		// also hides the hint text.
		if (editMode) {
			if (visitPlan != null && visitPlan.photos != null
					&& visitPlan.photos.size() > 0) {
				this.pictureAddLayout.setVisibility(View.GONE);
				this.pictureEditLayout.setVisibility(View.VISIBLE);
				if(visitPlan.locked){
					pictureTextHintView.setVisibility(View.GONE);
				}
				loadPhotos();
			} else {
				this.pictureAddLayout.setVisibility(View.VISIBLE);
				this.pictureEditLayout.setVisibility(View.GONE);
			}
		} else {
			this.pictureAddLayout.setVisibility(View.VISIBLE);
			this.pictureEditLayout.setVisibility(View.GONE);
		}

	}

	private void initProgressBar() {
		this.locationProgress = (ProgressBar) findViewById(R.id.visit_activity_edit_location_refresh_progressBar);
		if (locationProgress != null) {
			// Starts hidden; showLocating or hideLocating sets it afterwards.
			this.locationProgress.setVisibility(View.GONE);
		}
	}

	/**
	 * 读取传入的拜访计划和名片
	 */
	private void readIntent() {
		Intent intent = getIntent();
		if (intent != null) {
			// Missing extras leave editMode false and visitPlan null, so the screen treats the
			// plan as new.
			editMode = intent.getBooleanExtra("is_edit", false);
			visitPlan = (VisitPlan) intent.getSerializableExtra("visit_plan");
			CardInfo cardInfo = (CardInfo) intent
					.getSerializableExtra("card");
			
			if (cardInfo != null) {
				
				// Card type 1 is looked up in CacheManager; any other type is looked up in
				// CompanyStore, by the same id.
				if (cardInfo.cardType == 1) {
					// 联系人持有的名片
					CacheManager cacheManager = CacheManager
							.getInstance(getApplicationContext());
					if (cacheManager != null) {
						LinkmanCard linkmanCard = cacheManager
								.getById(cardInfo.id);
						// The list is created lazily and receives the looked-up record, not the
						// CardInfo passed in the Intent.
						if (selectedCards == null) {
							selectedCards = new ArrayList();
						}
						selectedCards.add(linkmanCard);
					}
				} else {
					// 客户存储名片
					CompanyStore companyStore = CompanyStore
							.getInstance(getApplicationContext());
					if (companyStore != null) {
						CustomerRecord customerRecord = companyStore
								.getById(cardInfo.id);
						if (selectedCards == null) {
							selectedCards = new ArrayList();
						}
						selectedCards.add(customerRecord);
					}
				}

			}
		}
	}

	/**
	 * 
	 * 填充拜访计划的值
	 */
	final boolean collectFormData() {
		// Returns true only when the object is filled and free of special characters, the
		// companion and remark pass their checks, and both date and time are filled.
		boolean status = false;
		// A new plan is created on first save so the fields below always have a target.
		if (visitPlan == null) {
			visitPlan = new VisitPlan();
		}
		if (!InputChecker.hasText(objectEditText)) {
			KeyboardUtil.showHint(objectEditText, Color.BLACK,getString(R.string.visit_obj_hint));
		} else {
			// An object with special characters returns false at once, so the companion, remark,
			// date and time checks do not run.
			if(!this.checkSpecialChars(objectEditText, true)){
				return status;
			}
			status = true;
			if(InputChecker.hasText(objectEditText))
			visitPlan.visitObject = objectEditText.getText().toString();

			// 将选择的名片ID和类型加入拜访计划
			if (selectedCards != null && selectedCards.size() > 0) {
				if (visitPlan.customerTypes == null) {
					visitPlan.customerTypes = new ArrayList();
				}
				if (visitPlan.customerIds == null) {
					visitPlan.customerIds = new ArrayList();
				}

				// customerIds and customerTypes are kept as parallel lists by index; an id already
				// present is skipped, so its type is not added twice.
				for (CardInfo card : (List<CardInfo>) selectedCards) {
					// 列表中是否已经存在
					if (!visitPlan.customerIds.contains(Integer.toString(card.id))) {
						visitPlan.customerIds.add(Integer.toString(card.id));
						if (card.cardType == 1) {
							// Type 1 is stored as "linkman", every other type as "me".
							visitPlan.customerTypes.add("linkman");
						} else {
							// 客户名片
							visitPlan.customerTypes.add("me");
						}
					}
				}
			}
		}
		
        // These checks also run when the object is empty, so their hints can show alongside the
        // object hint while status stays false.
        if(this.checkSpecialChars(this.companionEditText, true) && this.checkSpecialChars(this.remarkEditText,false) ){
        
			// The date and time are trimmed and joined into visitTime; if either is missing,
			// status becomes false and a hint is shown on whichever fields are empty.
			if (InputChecker.hasText(dateTextView) && InputChecker.hasText(timeTextView)) {
				visitPlan.visitTime = DateUtils.joinDateTime(dateTextView.getText().toString().trim(), timeTextView.getText().toString().trim());
			} else {
				status = false;
				if (!InputChecker.hasText(dateTextView) && !InputChecker.hasText(timeTextView)) {
					KeyboardUtil.showHint(dateTextView, Color.BLACK,getString(R.string.visit_date_hint));								
					KeyboardUtil.showHint(timeTextView, Color.BLACK, getString(R.string.visit_time_hint));
				} else if (!InputChecker.hasText(timeTextView)) {
					KeyboardUtil.showHint(timeTextView, Color.BLACK, getString(R.string.visit_time_hint));
				} else {
					KeyboardUtil.showHint(dateTextView, Color.BLACK,getString(R.string.visit_date_hint));
				}
			}
			if (InputChecker.hasText((TextView) remarkEditText)) {
				visitPlan.remark = remarkEditText.getText().toString().trim();
			} else {
				visitPlan.remark = "";
			}
		
			// The location is always taken from the live helper, even for a plan that already has
			// a saved address.
			visitPlan.province = locationHelper.getProvince();
			visitPlan.city = locationHelper.getCity();
			visitPlan.detailAddress = locationHelper.getDetailAddress();
			// 封装同行人信息
			visitPlan.companion = companionEditText.getText().toString().trim();
			
			visitPlan.pendingItems = pendingItems;
			
        } else {
			status = false;
        }
		return status;
	}

	/** 
	 * 
	 * 获取位置信息
	 */
	final void requestLocation() {
		// The result comes back through LocationCallback, which holds this activity.
		ApiClient api = ApiClient.getInstance();
		if (api != null) {
			api.requestLocation(new LocationCallback(this));			
		}
	}

	/**
	 * 
	 * 添加图片视图
	 */
	private void addPhotoView() {

		// Each added photo gets a fresh view, so earlier thumbnails keep their own listeners.
		if (photoView == null) {
			photoView = new MyImageView(this);
		} else {
			photoView = null;
			photoView = new MyImageView(this);
		}

		if (photoView == null) {
			return;
		}
		// New photos use CENTER_INSIDE, while reloaded ones use FIT_XY.
		photoView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		photoView.setLayoutParams(new ViewGroup.LayoutParams(DisplayUtil.dipToPx(
				this, 71.0F), DisplayUtil.dipToPx(this, 51.0F)));
		photoView.setPadding(10, 0, 10, 0);
		if (photoView.getLayoutParams() == null) {
			return;
		}

		// photoPath is set by onActivityResult before this runs; an empty path adds nothing.
		if (photoPath == null || photoPath.length() <= 0) {
			return;
		}

		if (photoView == null || pictureContainer == null) {
			return;
		}

		photoView.setImageURI(Uri.parse(photoPath));

		if (pictureEditLayout.getVisibility() == View.GONE) {
			pictureEditLayout.setVisibility(View.VISIBLE);
		}
		pictureContainer.addView(photoView);
		
		// Same four-photo rule as in loadPhotos.
		if (pictureContainer.getChildCount() == 4) {
			pictureEditIcon.setVisibility(View.GONE);
		} else {
			pictureEditLayout.setVisibility(View.VISIBLE);
			pictureAddLayout.setVisibility(View.GONE);
		}

		// Unlike loadPhotos, these listeners get only the activity, not a photo object, and
		// long-press is set even on locked plans.
		photoView.setOnClickListener(new PhotoViewClickListener(this));

		photoView.setOnLongClickListener(new PhotoViewLongClickListener(this));
	}

	
	/**
	 * 
	 * 跳转到地图界面
	 */
	final void openMap() {
		// With no location helper a tip is shown instead of opening the map.
		if (locationHelper == null) {
			showTipDialog(R.string.cardcase_detail_no_locationadd_to_locaion);
		} else {
			Intent intent = new Intent();
			// A locked plan passes its saved address; otherwise the live address is passed, but
			// only if its detail part is non-empty.
			if (visitPlan != null && visitPlan.locked) {
				intent.putExtra("province", visitPlan.province);
				intent.putExtra("city", visitPlan.city);
				intent.putExtra("detail_addr", visitPlan.detailAddress);
			} else {
				String addr = locationHelper.getDetailAddress();
				if (addr == null || addr.length() <= 0) {
					showTipDialog(R.string.cardcase_detail_no_locationadd_to_locaion);
					return;
				}
				intent.putExtra("province",locationHelper.getProvince());
				intent.putExtra("city",locationHelper.getCity());
				intent.putExtra("detail_addr",locationHelper.getDetailAddress());
			}
			intent.setClass(this, BMapMapActivity.class);
			startActivity(intent);
		}
	}

	

	private void buildAddressText() {
		// Null parts become "", so province "P", no city and detail "D" give "PD"; with no helper,
		// address keeps its previous value.
		if (locationHelper != null) {
			// 省级
			String province =locationHelper.getProvince();
			province = (province == null) ? "" : province;
			// 市级
			String city = locationHelper.getCity();
			city = (city == null) ? "" : city;
			// 详细地址
			String detailAddress = locationHelper.getDetailAddress();
			detailAddress = (detailAddress == null) ? "" : detailAddress;
			address = province + city + detailAddress;
		}
	}

	/**
	 * With isCompanior true the text is tested with hasSpecialChars, otherwise with
	 * hasIllegalChars; on failure a hint is shown and false is returned. A null field also returns
	 * false.
	 */
	public boolean checkSpecialChars(EditText editText,boolean isCompanior)
	{
		boolean bResult = false;
		if(editText!=null){
			String text = editText.getText().toString();
			if(isCompanior){
				
				if(StringUtil.hasSpecialChars(text))
				{
					KeyboardUtil.showHint(editText, Color.BLACK,getString(R.string.special_characters_check));
				}
				else
					bResult = true;
			}
			else
			{
				if(StringUtil.hasIllegalChars(text))
				{
					KeyboardUtil.showHint(editText, Color.BLACK,getString(R.string.special_characters_check));
				}
				else
					bResult = true;
			}
			
		}
		return bResult;
	}

	@Override
	protected int getTitleResId() {
		return  R.id.activity_visit_plan_title;
	}

	@Override
	protected void setupLeftButton() {
		// The left title button is Cancel and the right one is Save, each with its own listener.
		setTitleButton(true, true, R.string.cancel,new CancelClickListener(this));
	}

	@Override
	protected void setupRightButton() {
		setTitleButton(false,false, R.string.save, new SaveClickListener2(this));
	}

	@Override
	protected int getTitleText() {
		return R.string.visit_calendar;
	}

	
	protected void finishWithResult() {
	
		// Tells the caller the plan was saved before closing.
		setResult(RESULT_OK);

		finish();

	}
	
	
	protected View.OnFocusChangeListener createObjectFocusListener() {
		return new ObjectFocusListener(this);
	}

	protected View.OnFocusChangeListener createRemarkFocusListener() {
		return new RemarkFocusListener(this);
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Any non-OK result is dropped here and is not passed to the superclass.
		if (RESULT_OK != resultCode) {
			return;
		}
		switch (requestCode) {
		// 拍照添加图片
		case 1:
			// Camera result: the path comes from the capture path PhotoUtils recorded when the
			// picture was taken.
			photoPath = PhotoUtils.getImagePath(PhotoUtils.capturePath);
			addPhotoView();
			break;
		// 用户从图库选择了图片
		case 2:
			String path = PhotoUtils.getPickedImagePath(this, data);
			// The stale capture path is cleared for a gallery pick; an empty path shows a toast
			// instead of adding a view.
			PhotoUtils.capturePath = null;
			photoPath = path;
			if (path != null && path.length() > 0) {
				addPhotoView();
			} else {
				ToastUtil.show(this, Toast.LENGTH_SHORT,
						R.string.picture_not_exsit);
			}
			break;
		// 选择名片后返回
		case 10:
			if (data != null) {
				CardInfo selectCard = (CardInfo) data.getSerializableExtra("card");
				if (selectCard != null) {
					// The duplicate check runs only on an existing list and only for ids other
					// than -1; a matching id returns early.
					if (selectedCards == null) {
						selectedCards = new ArrayList();
					} else if (selectCard.id != -1) {
						// 列表中已存在此对象时不再添加
						for (CardInfo card : (List<CardInfo>) selectedCards) {
							if (selectCard.id == card.id) {
								return;
							}
						}
					}

					// 拜访计划中是否已经存在
					if (visitPlan != null && visitPlan.customerIds != null
							&& visitPlan.customerIds.size() > 0
							&& visitPlan.customerTypes != null
							&& visitPlan.customerTypes.size() > 0) {
						// A card is also rejected when the plan already holds the same id with the
						// matching type, checked by index across the parallel lists.
						for (int i = 0; i < visitPlan.customerIds.size(); i++) {
							// 如果客户id和类型相等
							if (Integer.toString(selectCard.id)
									.equals(visitPlan.customerIds.get(i))
									&& ((selectCard.cardType == 1 && ((String) visitPlan.customerTypes
											.get(i))
											.equals(VisitPlan.TYPE_LINKMAN))
											|| (selectCard.cardType == 2 && ((String) visitPlan.customerTypes
													.get(i)).equals(
															VisitPlan.TYPE_CUSTOMER)))) {
								return;
							}
						}
					}
					// 必须包含姓名或者联系方式
					if (selectCard.id != -1 && ((selectCard.name != null && selectCard.name.trim()
							.length() > 0) || (selectCard.phones != null && selectCard.phones.size() > 0))) {
						// 数据源
						selectedCards.add(selectCard);
						// 填充值
						fillObjectText(selectCard);
					}
					// Leaves the switch so the result also reaches the superclass; a missing
					// intent or card returns at the next statement instead.
					break;
				}
			}
			return;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_visit_plan_edit);
		// Must come before initViews, which reads editMode, visitPlan and selectedCards.
		readIntent();
		initViews();
	}

	@Override
	protected void onPause() {
		// Clears the locating indicator and stops location updates while the screen is not
		// visible.
		hideLocating();
		LocationHelper helper = LocationHelper.getInstance(getApplicationContext());
		if (helper != null) {
			helper.stop();
		}
		if (this.signInReceiver != null) {
			SignInBroadCastReceiver.unregister(this,
					signInReceiver);
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Registered on every resume and unregistered in onPause, so at most one registration is
		// active at a time.
		this.signInReceiver = SignInBroadCastReceiver
				.register(this);
	}

}
