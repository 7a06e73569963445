/*
 * Builds and saves a data-collection visit form: visit object text, remark, importance spinner,
 * photos and the current location. onCreate inflates the layout, loads any card passed in the
 * intent into cards, then initViews wires the controls and starts locating behind a loading dialog
 * that clears canSubmit. A sign-in broadcast of type 20, received while resumed, refreshes the
 * address and sets canSubmit again. Camera, gallery and card-picker results accumulate in
 * picturePaths and cards, which collectFormData copies into visitInfo with the text and location
 * fields.
 */
package com.ralbera.cardboo.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.ralbera.cardboo.R;
import com.ralbera.cardboo.data.CacheManager;
import com.ralbera.cardboo.data.CompanyStore;
import com.ralbera.cardboo.model.entity.CardInfo;
import com.ralbera.cardboo.model.entity.CustomerRecord;
import com.ralbera.cardboo.model.entity.DataCollectRecord;
import com.ralbera.cardboo.model.entity.LinkmanCard;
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
import java.util.Iterator;
import java.util.List;

public class DataCollectionActivity extends CardbooBaseActivity {

	/**
	 * 拜访对象
	 */
	EditText objectEdit = null;
	/**
	 * 拜访备注
	 */
	private EditText remarkEdit = null;

	// 重要度
	private Spinner importantSpinner;

	private ImageView addPictureView = null;

	ImageView editPictureView = null;

	LinearLayout pictureContainer = null;

	RelativeLayout addPictureLayout = null;

	private MyImageView pictureThumb = null;
	/**
	 * Seeded from the intent and extended by picker results; collectFormData turns their ids into
	 * visitInfo.cardIds.
	 */
	List cards = new ArrayList();
	/**
	 * Most recent captured or picked photo; refreshPictureView shows this one as a new thumbnail.
	 */
	public String picturePath = null;
	DataCollectRecord visitInfo = new DataCollectRecord();
	/**
	 * Created on the first photo; visitInfo.photoPaths is set to this same list object.
	 */
	List picturePaths = null;

	RelativeLayout editPictureLayout = null;

	private Button uploadButton;

	private String address = null;

	ProgressBar locationProgress = null;

	private ImageView refreshAddressIcon = null;

	private TextView addressView = null;

	private SignInBroadCastReceiver signInReceiver = null;

	/**
	 * Cleared by startLocating while the loading dialog shows, set again by the type-20 sign-in
	 * broadcast.
	 */
	private boolean canSubmit = true;

	private View.OnClickListener pictureClickListener = new PictureClickListener(
			this);

	private View.OnKeyListener objectKeyListener = new ObjectKeyListener(this);

	private TextWatcher objectTextWatcher = new ObjectTextWatcher(this);

	/**
	 * The OK listener receives the tapped view, the photo path and whether it is the edit photo;
	 * cancel and dismiss get their own listeners.
	 */
	private void showDeletePhotoConfirm(View v, String photoPath,
			boolean deleteEditPhoto) {
		DialogConfig config = new DialogConfig();
		config.titleResId = R.string.delete;
		config.positiveTextResId = android.R.string.ok;
		config.positiveListener = new DeletePhotoConfirmListener(this, v, deleteEditPhoto,
				photoPath);
		config.negativeTextResId = android.R.string.cancel;
		config.negativeListener = new DeletePhotoCancelListener(this);
		config.dismissListener = new DeletePhotoDismissListener(this);
		config.messageResId = R.string.delete_photo_notify;
		DialogUtil.showConfirmDialog(this, config);
	}

	/**
	 * Appends an entry for the card to the object text, each entry ending in ';'. A name that is
	 * non-blank after trimming is preferred, otherwise the first entry of names, and a non-empty
	 * company is added in parentheses. Example: text "a" plus a card named "b" with company "c"
	 * gives "a;b(c);".
	 */
	private void fillObjectFromCard(CardInfo card) {
		if ((objectEdit != null) && (card != null)) {
			String objects = objectEdit.getText().toString();
			// A separator is added only when the text is non-empty and does not already end in
			// ';', so "a;" stays as is.
			if ((objects.length() > 0)
					&& (!objects.substring(objects.length() - 1, objects
							.length()).equals(";"))) {
				objects = objects + ";";
			}

			String newObject = null;
			String name = card.name == null ? "" : card.name.toString().trim();
			if ((card.name != null) && (name.length() > 0)) {
				if ((card.company != null) && (card.company.length() > 0))
					newObject = card.name + "(" + card.company + ")";
				else
					newObject = card.name;
			} else if ((card.names != null) && (card.names.size() > 0)) {
				if ((card.company != null) && (card.company.length() > 0))
					newObject = (String) card.names.get(0) + "(" + card.company + ")";
				else
					newObject = (String) card.names.get(0);
			}
			if ((objects != null) && (objects.length() > 0))
				objectEdit.setText(objects + newObject + ";");
			else
				objectEdit.setText(newObject + ";");
			objectEdit.setSelection(objectEdit.getText().length());
		}
	}

	/**
	 * On success shows a toast and finishes; on failure shows a toast and stays open.
	 */
	private void onSaveResult(boolean result) {
		hideLoading();
		if (result) {
			ToastUtil.show(this, 0, R.string.success);
			finish();
		} else {
			ToastUtil.show(this, 0, R.string.modify_failed);
		}
	}

	/**
	 * initLocationProgress must precede showLocationProgress, which does nothing while the bar or
	 * the refresh icon is still null.
	 */
	private void initViews() {
		initTitleBar();
		initObjectView();
		initAddressView();
		initRemarkView();
		initPictureViews();
		initLocationProgress();
		initUploadButton();
		initImportantSpinner();
		showLocationProgress();
		startLocating();
	}

	private void initImportantSpinner() {
		importantSpinner = (Spinner) findViewById(R.id.dc_spin_important);
		ArrayAdapter adapter = ArrayAdapter.createFromResource(this, R.array.spin_important,
				android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		importantSpinner.setAdapter(adapter);
		importantSpinner.setOnItemSelectedListener(new ImportantItemSelectedListener(this));
	}

	private void initObjectView() 
	{
		objectEdit = (EditText) findViewById(R.id.visit_object_edit_edittext);
		ImageView objectSelectIcon = (ImageView) findViewById(R.id.visit_object_select_img);
		objectEdit.setOnFocusChangeListener(createFocusListener());
		objectSelectIcon.setVisibility(View.VISIBLE);
		objectEdit.addTextChangedListener(objectTextWatcher);
		objectEdit.setOnKeyListener(objectKeyListener);
		objectSelectIcon.setOnClickListener(new ObjectSelectClickListener(this));
		objectEdit.setSelection(objectEdit.getText().length());
	}

	private void initAddressView() {
		// address is computed first and only written to the view once the view is looked up below.
		updateAddressText();
		addressView = (TextView) findViewById(R.id.visit_address_value_textview);
		refreshAddressIcon = (ImageView) findViewById(R.id.visit_refresh_address_icon);
		refreshAddressIcon.setOnClickListener(new RefreshAddressClickListener(this));
		addressView.setText(address);
	}

	private void initRemarkView() {
		remarkEdit = (EditText) findViewById(R.id.visit_remark_edit_edittext);
	}

	private void initPictureViews() {
		addPictureView = (ImageView) findViewById(R.id.visit_picture_add);
		editPictureView = (ImageView) findViewById(R.id.visit_picture_edit);
		addPictureLayout = (RelativeLayout) findViewById(R.id.visit_picture_add_relativeLayout);
		editPictureLayout = (RelativeLayout) findViewById(R.id.visit_picture_edit_relativeLayout);
		pictureContainer = (LinearLayout) findViewById(R.id.visit_picture_view);
		TextView setPictureHintText = (TextView) findViewById(R.id.visit_set_picture_hint_text);
		addPictureLayout.setOnClickListener(pictureClickListener);
		editPictureView.setOnClickListener(pictureClickListener);
		// Initially only the add-photo area shows; the edit area appears once a thumbnail is
		// added.
		addPictureLayout.setVisibility(View.VISIBLE);
		editPictureLayout.setVisibility(View.GONE);
	}

	private void initLocationProgress() 
	{
		locationProgress = (ProgressBar) findViewById(R.id.visit_activity_edit_location_refresh_progressBar);
		if (locationProgress != null) 
		{
			locationProgress.setVisibility(View.GONE);
		}
	}

	/**
	 * For card type 1 the record is looked up by id in CacheManager, for any other type in
	 * CompanyStore, and the looked-up record, not the passed card, is added to cards. Nothing is
	 * added without an intent, card or store instance.
	 */
	private void loadCardFromIntent() 
	{
		Intent intent = getIntent();
		if (intent != null) 
		{
			CardInfo card = (CardInfo) intent.getSerializableExtra("card");
			if (card != null) 
			{
				if (card.cardType == 1) 
				{
					CacheManager cacheManager = CacheManager.getInstance(getApplicationContext());
					if (cacheManager != null) 
					{
						LinkmanCard linkmanCard = cacheManager.getCardById(card.id);
						if (cards == null) 
						{
							cards = new ArrayList();
						}
						cards.add(linkmanCard);
					}
				} 
				else 
				{
					CompanyStore companyStore = CompanyStore.getInstance(getApplicationContext());
					if (companyStore != null) 
					{
						CustomerRecord customer = companyStore.getCardById(card.id);
						if (cards == null) 
						{
							cards = new ArrayList();
						}
						cards.add(customer);
					}
				}
			}
		}
	}

	/**
	 * Returns false and copies nothing when InputChecker rejects the object field. Otherwise it
	 * stores the trimmed object and remark, every card id as a string, longitude and latitude as
	 * strings, province, city and district from the location helper, and the photo list, then
	 * returns true. cardIds is created only when absent, so later calls append to it.
	 */
	final boolean collectFormData() 
	{
		boolean result = false;
		if (visitInfo == null) 
		{
			visitInfo = new DataCollectRecord();
		}

		if (!InputChecker.checkNotEmpty(objectEdit))
		{
			result = false;
		}
		else 
		{
			visitInfo.visitObject = objectEdit.getText().toString().trim();
			if ((cards != null) && (cards.size() > 0)) 
			{
				if (visitInfo.cardIds == null) 
				{
					visitInfo.cardIds = new ArrayList();
				}
				Iterator iterator = cards.iterator();

				while (iterator.hasNext()) 
				{
					CardInfo card = (CardInfo) iterator.next();
					visitInfo.cardIds.add(Integer.toString(card.id));
				}
			}

			visitInfo.longitude = String.valueOf(locationHelper.getLongitude());
			visitInfo.latitude = String.valueOf(locationHelper.getLatitude());
			visitInfo.remark = remarkEdit.getText().toString().trim();
			visitInfo.province = locationHelper.getProvince();
			visitInfo.city = locationHelper.getCity();
			visitInfo.district = locationHelper.getDistrict();
			visitInfo.photoPaths = picturePaths;
			result = true;
		}
		return result;
	}

	/**
	 * Does nothing when no ApiClient instance is available.
	 */
	final void requestLocation() {
		ApiClient client = ApiClient.getInstance();
		if (client != null) {
			client.execute(new PositionCallback(this));
		}
	}

	/**
	 * Adds a thumbnail for picturePath, sized 71 by 51 dp with 10 px side padding. It returns
	 * without adding anything when the path is empty or the container is missing.
	 */
	private void refreshPictureView() {
		if (pictureThumb == null) {
			pictureThumb = new MyImageView(this);
		} else {
			pictureThumb = null;
			pictureThumb = new MyImageView(this);
		}
		if (pictureThumb == null) {
			return;
		}
		pictureThumb.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		pictureThumb.setLayoutParams(new ViewGroup.LayoutParams(DisplayUtil
				.dip2px(this, 71.0F), DisplayUtil.dip2px(this, 51.0F)));
		pictureThumb.setPadding(10, 0, 10, 0);
		if (pictureThumb.getLayoutParams() == null) {
			return;
		}

		if ((picturePath == null) || (picturePath.length() <= 0)) {
			return;
		}
		if ((pictureThumb == null) || (pictureContainer == null)) {
			return;
		}
		pictureThumb.setImageURI(Uri.parse(picturePath));
		// When the container holds exactly 4 thumbnails the edit icon is hidden; otherwise the
		// edit area shows and the add area is hidden.
		if (editPictureLayout.getVisibility() == View.GONE) {
			editPictureLayout.setVisibility(View.VISIBLE);
		}
		pictureContainer.addView(pictureThumb);
		if (pictureContainer.getChildCount() == 4)
			editPictureView.setVisibility(View.GONE);
		else {
			editPictureLayout.setVisibility(View.VISIBLE);
			addPictureLayout.setVisibility(View.GONE);
		}
		pictureThumb.setOnClickListener(new PictureThumbClickListener(this));
		pictureThumb
				.setOnLongClickListener(new PictureThumbLongClickListener(this));
	}

	/**
	 * Joins the parts with no separator, treating null as empty, so "p", null, "d" gives "pd".
	 * With no location helper, address is left unchanged.
	 */
	private void updateAddressText() {
		if (locationHelper == null)
			return;
		String province = locationHelper.getProvince();
		if (province == null)
			province = "";
		String city = locationHelper.getCity();
		if (city == null) {
			city = "";
		}
		String district = locationHelper.getDistrict();
		if (district == null) {
			district = "";
		}
		address = (province + city + district);
	}

	/**
	 * Without a dialog instance, canSubmit keeps its current value.
	 */
	final void startLocating() {
		LoadingDialog loadingDialog = LoadingDialog.getInstance(this);
		if (loadingDialog != null) {
			canSubmit = false;
			loadingDialog.show();
		}
	}

	final void showLocationProgress() {
		if ((refreshAddressIcon == null) || (locationProgress == null))
			return;
		locationProgress.setVisibility(View.VISIBLE);
		locationProgress.bringToFront();
		refreshAddressIcon.setVisibility(View.GONE);
	}

	private void hideLocationProgress() {
		if ((refreshAddressIcon == null) || (locationProgress == null))
			return;
		locationProgress.setVisibility(View.GONE);
		refreshAddressIcon.setVisibility(View.VISIBLE);
		refreshAddressIcon.bringToFront();
	}

	private void initUploadButton() {
		uploadButton = (Button) findViewById(R.id.visit_edit_activity_button_upload_data);
		uploadButton.setOnClickListener(new UploadClickListener(this));
	}

	/**
	 * Only type 20 is handled: it restores the refresh icon, rebuilds and shows the address, and
	 * allows submission again. Null intents and other types are ignored.
	 */
	public void onSignInBroadcast(Intent intent) {
		if (intent != null)
			switch (SignInBroadCastReceiver.getType(intent)) {
			case 20:
				hideLocationProgress();
				updateAddressText();
				addressView.setText(address);
				canSubmit = true;
			}
	}

	/**
	 * Returns true when the text passes: convertSpecial selects the strict special-character
	 * check, otherwise the loose one. On failure an error is shown on the field; a null field also
	 * returns false.
	 */
	public boolean validateText(EditText editText, boolean convertSpecial) {
		boolean result = false;
		if (editText == null)
			return result;
		String text = editText.getText().toString();
		if (convertSpecial) {
			if (StringUtil.hasSpecialChars(text))
				KeyboardUtil.showError(editText, -16777216,
						getString(R.string.special_characters_check));
			else
				result = true;
		} else if (StringUtil.hasSpecialCharsLoose(text))
			KeyboardUtil.showError(editText, -16777216,
					getString(R.string.special_characters_check));
		else
			result = true;
		return result;
	}

	@Override
	protected int getTitleResId() {
		return R.id.activity_visit_plan_title;
	}

	@Override
	protected void setupLeftButton() {
		setTitleButton(true, true, R.string.back, new DataCollectBackClickListener(this));

	}

	@Override
	protected void setupRightButton() {
		setTitleButton(false, false, R.string.save, new SaveClickListener(this));
	}

	@Override
	protected int getTitleText() {
		return R.string.data_collect;
	}

	protected View.OnFocusChangeListener createFocusListener() {
		return new ObjectFocusChangeListener(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// -1 is Activity.RESULT_OK; any other result is ignored, including the super call.
		if (-1 == resultCode) {
			switch (requestCode) {
			// Camera capture: the path is resolved from PhotoUtils.cameraPhotoPath, added to
			// picturePaths and shown.
			case 1:
				picturePath = PhotoUtils.getCapturedPhotoPath(PhotoUtils.cameraPhotoPath);
				if (picturePaths == null)
					picturePaths = new ArrayList();
				picturePaths.add(picturePath);
				refreshPictureView();
				break;
			// Card picker: returns early, skipping the super call, when there is no data or card,
			// or when cards already holds the same id. The card is added and written into the
			// object text only if its id is not -1 and it has a non-blank name or a non-empty
			// names list.
			case 10:
				if (data == null)
					return;
				CardInfo card = (CardInfo) data.getSerializableExtra("card");
				if (card == null)
					return;
				// A new list is empty, so the duplicate scan runs only on an existing list.
				if (cards == null)
					cards = new ArrayList();
				else if (card.id != -1) {
					Iterator iterator = cards.iterator();
					while (iterator.hasNext()) {
						CardInfo existing = (CardInfo) iterator.next();
						if (card.id != existing.id)
							continue;
						return;
					}
				}
				if ((card.id != -1)
						&& (((card.name != null) && (card.name.trim().length() > 0)) || ((card.names != null) && (card.names
								.size() > 0)))) {
					cards.add(card);
					fillObjectFromCard(card);
				}
				break;
			// Gallery pick: clears cameraPhotoPath, shows a toast when no path resolves, otherwise
			// stores and shows the photo like a capture.
			case 2:
				picturePath = PhotoUtils.getPickedPhotoPath(this, data);
				PhotoUtils.cameraPhotoPath = null;
				if ((picturePath == null) || (picturePath.length() <= 0))
					ToastUtil.show(this, 0, R.string.picture_not_exsit);
				else {
					if (picturePaths == null)
						picturePaths = new ArrayList();
					picturePaths.add(picturePath);
					refreshPictureView();
				}
				break;
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_data_collect);
		loadCardFromIntent();
		initViews();
	}

	@Override
	protected void onPause() {
		// Stops location updates and unregisters the receiver. onResume registers a new one, so
		// type-20 broadcasts are handled only while the activity is in the foreground.
		hideLocationProgress();
		LocationHelper locationReqHelper = LocationHelper
				.getInstance(getApplicationContext());
		if (locationReqHelper != null) {
			locationReqHelper.stopLocating();
		}
		if (signInReceiver != null) {
			SignInBroadCastReceiver.unregister(this, signInReceiver);
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		signInReceiver = SignInBroadCastReceiver.register(this);
	}
}
