/*
 * Shows a sign-in screen for one card: it fills in the date, the time and an address built from
 * stored preferences, lets the user attach up to four compressed photos, and on the sign-in button
 * sends the card id, the trimmed remark and the photo path list through SignInDataControl.signIn,
 * handed to KhhNetThreadPool.runInThread. The refresh button starts MyLocationManager. A
 * SignInBroadCastReceiver registered in onResume and unregistered in onPause delivers message 20,
 * which reloads the date, time and address. Photos arrive in onActivityResult; each compressed
 * output path is appended to mCropImagePathList and shown by showImage, and a long press removes
 * it. The sign-in result is posted back through mHandler, and mThreadIsStop, set when Back is
 * pressed on the progress dialog, suppresses the next result report.
 */
package com.ralbera.cardboo.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnKeyListener;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralbera.cardboo.R;
import com.ralbera.cardboo.data.SignInDataControl;
import com.ralbera.cardboo.ui.MyImageView;
import com.ralbera.cardboo.ui.broadcast.SignInBroadCastReceiver;
import com.ralbera.cardboo.ui.manager.MyLocationManager;
import com.ralbera.cardboo.util.AlertDialogUtil;
import com.ralbera.cardboo.util.AlertDialogUtil.AlertDialogParams;
import com.ralbera.cardboo.util.DateFormatUtil;
import com.ralbera.cardboo.util.ExternalStorageUtil;
import com.ralbera.cardboo.util.GetPhotoUtil;
import com.ralbera.cardboo.util.MyLocationUtil;
import com.ralbera.cardboo.util.ToastUtil;
import com.ralbera.middleware.threads.KhhNetThreadPool;
import com.ralbera.middleware.util.CommonUtil;
import com.ralbera.middleware.util.FileUtil;
import com.ralbera.middleware.util.ImageUtil;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

// 类说明：签到界面
public class SignInActivity extends CardbooBaseActivity {
    // 照片的宽高
    public static final int KHH_SIGNIN_PIC_WIDTH = 640;
    /**
     * 640 x 480 are the width and height passed to ImageUtil.deflateImage for every photo, in both
     * the camera branch and the gallery branch of onActivityResult.
     */
    public static final int KHH_SIGNIN_PIC_HEIGHT = 480;
    // 拍摄照片
    public static final int KHH_CARDBOOK_REQUESTCODE_TAKE_PHOTO = 1;
    // 获取照片
    public static final int KHH_CARDBOOK_REQUESTCODE_GET_PHOTO = 2;
    // 修改照片
    public static final int KHH_CARDBOOK_REQUESTCODE_SAVE_PHOTO = 3;

    // 日期
    private TextView mSignInDate = null;
    // 时间
    private TextView mSignInTime = null;
    // 备注
    private EditText mSignInRemark = null;
    // 当前位置
    private TextView mSignInAddress = null;
    // 地址刷新过程中的提示条
    private ProgressBar mProgressBar = null;
    // 地址刷新按钮
    private ImageView mRefreshButton = null;
    // 签到的广播接收者
    private SignInBroadCastReceiver mReceiver = null;
    // 详细地址
    private String detailAddress = null;
    // 上下文
    private Context mContext = null;
    // 显示签到进程
    private ProgressDialog mProgressDialog = null;
    // 签到线程是否停止
    private boolean mThreadIsStop = false;
    // 传入的名片id
    private int cardId = -1;
    // 图片来源
    private String[] mPhotoStrings = null;
    // 添加一张图片，按钮
    private ImageView mAddPictureBtn = null;
    // 多张图片编辑按钮
    private ImageView mEditPictureBtn = null;
    // 添加一张图片，容器视图
    private LinearLayout mPictureLayout = null;
    // 点击添加一张图片
    private RelativeLayout mAddPicLayout = null;
    // 自定义图片显示
    private MyImageView mImageView = null;
    // 路径
    private StringBuffer mCropImagePath = null;
    // 路径队列，照片有多张
    private List<String> mCropImagePathList = null;
    // 点击编辑图片
    private RelativeLayout mEditPicLayout = null;

    // 初始化标题，左键
    @Override
    protected void initTitleLeftButton() {
        // 点击事件
        OnClickListener listener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The Back title button only closes the screen and sets no result, unlike goBack,
                // which sets RESULT_OK before finishing.
                finish();
            }
        };
        // 设置
        setTitleButton(true, true, R.string.back, listener);
    }

    // 右键不可用
    @Override
    protected void initTitleRightButton() {
        // Both flags are false and no text resource or listener is passed, so the right title
        // button gets nothing to act on.
        setTitleButton(false, false, -1, null);
    }

    // 标题名称
    @Override
    protected int getTitleNameResId() {
        return R.string.sign_in_title;
    }

    // 标题栏id
    @Override
    protected int getTitleViewResId() {
        return R.id.activity_sign_in_title;
    }

    /**
     * The content view must be set before initElement, because every init step finds its views
     * with findViewById. mContext must be set before a sign-in can open the progress dialog.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 设置主view
        setContentView(R.layout.activity_sign_in);
        // 图片来源
        mPhotoStrings = new String[2];
        if (null != mPhotoStrings) {
            // Index 0 holds the photo label and index 1 holds the delete-picture label.
            mPhotoStrings[0] = getResources().getString(R.string.sign_in_photo);
            mPhotoStrings[1] = getResources().getString(R.string.sign_in_delete_picture);
        }
        // mContext is used later by doSignIn for the progress dialog, and by the worker when it
        // reports success or failure.
        mContext = this;
        // 初始化
        initElement();
    }

    // 初始化主界面
    private void initElement() {
        // 从Intent获取id
        getInfoFormIntent();
        // 初始化标题栏
        initTitle();
        // 初始化签到按钮
        initSignButton();
        // 初始化签到日期
        initSignDate();
        // 初始化时间
        initSignTime();
        // 初始化地址
        initSignAddress();
        // 初始化备注
        initSignRemark();
        // 添加图片
        initSignImg();
        // 初始化刷新按钮
        initRefreshButton();
        // 初始化刷新按钮的时的进度条
        initProgressBar();
    }

    // 初始化签到地址,根据位置模块，获取地址
    private void initSignAddress() {
        // getUserInfos must run before updateSignInLocation, because it builds the detailAddress
        // that is then displayed. If the view is missing, neither runs and detailAddress stays
        // null, so doSignIn does nothing until a location broadcast fills it in.
        mSignInAddress = (TextView) findViewById(R.id.sign_in_activity_edit_textview_sign_in_location);
        if (null != mSignInAddress) {
            getUserInfos();
            updateSignInLocation();
        }
    }

    // 初始化签到日期
    private void initSignDate() {
        mSignInDate = (TextView) findViewById(R.id.sign_in_activity_edit_textview_visit_date_value);
        if (null != mSignInDate) {
            // Shows the date at screen creation; each location-update broadcast refreshes it
            // again.
            updateSignInDate();
        }
    }

    // 初始化签到时间
    private void initSignTime() {
        mSignInTime = (TextView) findViewById(R.id.sign_in_activity_edit_textview_visit_time_value);
        if (null != mSignInTime) {
            updateSignInTime();
        }
    }

    // 备注
    private void initSignRemark() {
        mSignInRemark = (EditText) findViewById(R.id.sign_in_activity_edit_edittext_remark_value);
        if (null != mSignInRemark) {
            // The remark is optional; the worker sends its trimmed text, which may be empty.
            mSignInRemark.setHint(R.string.please_input_remark);
        }
    }

    /**
     * 添加一张图片,多张图片
     */
    private void initSignImg() {
        // 添加图片按钮
        mAddPictureBtn = (ImageView) findViewById(R.id.sign_in_activity_edit_add_picture);
        // 编辑图片
        mEditPictureBtn = (ImageView) findViewById(R.id.sign_in_activity_edit_picture_edit);
        // 添加图片的布局
        mAddPicLayout = (RelativeLayout) findViewById(R.id.sign_in_activity_edit_relativeLayout_add_picture);
        // 已经添加于的布局
        mEditPicLayout = (RelativeLayout) findViewById(R.id.sign_in_activity_edit_relativeLayout_pictures);
        // 图片容器
        mPictureLayout = (LinearLayout) findViewById(R.id.sign_in_activity_edit_picture_container);
        // 点击事件
        mAddPicLayout.setOnClickListener(getPhotoClickListener);
        // 点击事件
        mEditPictureBtn.setOnClickListener(getPhotoClickListener);
        // 显示添加图片
        mAddPicLayout.setVisibility(View.VISIBLE);
        // 隐藏编辑图片
        mEditPicLayout.setVisibility(View.GONE);
    }

    // 拍照监听
    private OnClickListener getPhotoClickListener = new OnClickListener() {
        // The add-picture area and the edit button share this listener. The limit counts
        // thumbnails in mPictureLayout, so with four shown a toast appears and no picker opens.
        @Override
        public void onClick(View v) {
            // 首先判断添加的数量，最大4张
            if (mPictureLayout.getChildCount() >= 4) {
                // 只能添加4张
                ToastUtil.showToast(SignInActivity.this, Toast.LENGTH_SHORT,
                        R.string.add_picture_tips);
            } else {
                // onActivityResult reads this buffer's text as the captured file's path for the
                // take-photo request, so each click starts with a new, empty buffer.
                mCropImagePath = new StringBuffer();
                // 显示对话框
                GetPhotoUtil.showGetPhotoDialog(SignInActivity.this, mCropImagePath);
            }
        }
    };

    // 从Intent获取id
    private void getInfoFormIntent() {
        Intent it = getIntent();
        if (null != it) {
            // card_id defaults to -1 when the extra is absent, and cardId also stays -1 without an
            // intent. That value is sent unchanged to SignInDataControl.signIn.
            cardId = it.getIntExtra("card_id", -1);
        }
    }

    private void updateSignInLocation() {
        // 当前地址显示
        if (null != mSignInAddress) {
            // A null or empty detailAddress shows the "unknown" string instead of a blank field.
            if (null != detailAddress && detailAddress.length() > 0) {
                mSignInAddress.setText(detailAddress);
            } else {
                mSignInAddress.setText(getResources().getString(R.string.unknow));
            }
        }
    }

    /*****************************************************************************
     * 获取数据
     *****************************************************************************/
    // 获取用户数据
    private void getUserInfos() {
        // Without mUserPreferences, detailAddress keeps its previous value, which is null on the
        // first load.
        if (null != mUserPreferences) {
            // 按国家，省（直辖）市排列。
            // 所在国家
            String country = mUserPreferences.getLocationAddressCountry();
            // Each missing part becomes an empty string, so the builder never appends the text
            // "null". Parts are joined with no separator: country "A", province "B", city "" and
            // address "C" give "ABC".
            if (null == country) {
                country = "";
            }
            // 所在省（直辖）市
            String province = mUserPreferences.getLocationAddressProvince();
            if (null == province) {
                province = "";
            }
            // 所在地区
            String city = mUserPreferences.getLocationAddressCity();
            if (null == city) {
                city = "";
            }
            // 详细地址
            String address = mUserPreferences.getLocationAddress();
            if (null == address) {
                address = "";
            }
            // 拼接地址
            detailAddress = new StringBuilder(country).append(province).append(city).append(address)
                    .toString();
        }
    }

    /*****************************************************************************
     * 签到 按钮
     *****************************************************************************/
    // 初始化签到按钮
    private void initSignButton() {
        // 签到按钮
        Button signInButton = (Button) findViewById(R.id.sign_in_activity_edit_button_sign_in);
        // 初始化背景
        if (null != signInButton) {
            // 按钮背景
            signInButton.setBackgroundResource(R.drawable.btn_normal_stateful);
            // 文本
            signInButton.setText(R.string.sign_in_i_need);
            // 点击事件
            signInButton.setOnClickListener(new OnClickListener() {
                // doSignIn ignores the tap while detailAddress is null or empty.
                @Override
                public void onClick(View v) {
                    // 签到
                    doSignIn();
                }
            });
        }
    }

    /*****************************************************************************
     * 刷新经纬度（获得地址）
     *****************************************************************************/
    // 刷新按钮
    private void initRefreshButton() {
        mRefreshButton = (ImageView) findViewById(R
                .id.sign_in_activity_edit_location_refresh_button);
        if (null != mRefreshButton) {
            mRefreshButton.setOnClickListener(new OnClickListener() {
                // The spinner replaces the button first. Only hideRefreshProgressBar hides it
                // again, and that is called from updateSignInInfo on the location broadcast and
                // from onPause.
                @Override
                public void onClick(View v) {
                    // 显示刷新进度条
                    showRefreshProgressBar();
                    // 按钮处理
                    refreshLocation();
                }
            });
        }
    }

    // 刷新按钮
    private void refreshLocation() {
        // This only starts the location service. The screen text changes later, when
        // handleBroadcast receives message 20 and calls updateSignInInfo.
        MyLocationManager locationManager = MyLocationManager.getInstance(this);
        if (null != locationManager) {
            locationManager.startLocationService();
        }
    }

    // 刷新进度条
    private void initProgressBar() {
        // The spinner starts hidden, so only the refresh button shows until a refresh is
        // requested.
        mProgressBar = (ProgressBar) findViewById(R.id.sign_in_activity_edit_location_refresh_progressBar);
        if (null != mProgressBar) {
            mProgressBar.setVisibility(View.GONE);
        }
    }

    // 显示刷新进度条
    private void showRefreshProgressBar() {
        if (null != mRefreshButton && null != mProgressBar) {
            // The spinner and the button are toggled as a pair so that one of them is visible;
            // bringToFront raises the visible one within its parent.
            mProgressBar.setVisibility(View.VISIBLE);
            mProgressBar.bringToFront();
            mRefreshButton.setVisibility(View.GONE);
        }
    }

    // 隐藏刷新进度条
    private void hideRefreshProgressBar() {
        if (null != mRefreshButton && null != mProgressBar) {
            mProgressBar.setVisibility(View.GONE);
            mRefreshButton.setVisibility(View.VISIBLE);
            mRefreshButton.bringToFront();
        }
    }

    // 签到
    protected void doSignIn() {
        // With no address, no dialog is shown and no thread starts. Otherwise the dialog is shown
        // on the UI thread before the runnable is queued, so the worker can cancel it when it
        // finishes.
        if (null != detailAddress && !detailAddress.equals("")) {
            // 显示进程
            displayProgressDialog(mContext);
            // 线程
            SignInRunnable runnable = new SignInRunnable();
            // 实际功能类
            SignInDataControl signIn = SignInDataControl.getInstance(this);
            // 验证
            if (null != runnable) {
                // 包括实际功能
                runnable.initParams(signIn);
                // 线程池
                KhhNetThreadPool khhNetThreadPool = KhhNetThreadPool.getInstance();
                if (null != khhNetThreadPool) {
                    // 发起签到
                    khhNetThreadPool.runInThread(runnable);
                }
            }
        }
    }

    // 显示进程
    @SuppressWarnings("deprecation")
    private void displayProgressDialog(Context context) {
        // 进度对话框
        mProgressDialog = new ProgressDialog(context);
        // Each sign-in creates a new dialog and overwrites mProgressDialog, which the worker later
        // cancels.
        if (null != mProgressDialog) {
            // 不确定进度条
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            // 显示签到信息
            mProgressDialog.setMessage(context.getResources().getString(R.string.is_signing_in));
            // The dialog is cancelable so Back closes it. The key listener returns false, so Back
            // still gets its default handling after mThreadIsStop is set.
            mProgressDialog.setCancelable(true);
            mProgressDialog.setOnKeyListener(new OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    switch (keyCode) {
                        // Back marks the pending result to be ignored. Nothing here interrupts the
                        // running request; the flag only makes signInSuccess or signInFailed skip
                        // their report once.
                        case KeyEvent.KEYCODE_BACK:
                            // 线程停止
                            mThreadIsStop = true;
                            break;
                        default:
                            break;
                    }
                    return false;
                }
            });
            // 显示
            mProgressDialog.show();
        }
    }

    /*****************************************************************************
     * 实际签到线程
     *****************************************************************************/
    private class SignInRunnable implements Runnable {
        // 签到对象
        SignInDataControl signIn;

        @Override
        public void run() {
            if (null != signIn) {
                boolean result = false;
                try {
                    // 签到备注信息
                    String memorandum = mSignInRemark.getText().toString().trim();
                    // 实际签到
                    result = signIn.signIn(cardId, memorandum, mCropImagePathList);
                } catch (UnsupportedEncodingException e) {
                    // An encoding failure leaves result false, so it is reported as a failed
                    // sign-in.
                    e.printStackTrace();
                }
                // 关闭进程
                if (null != mProgressDialog && mProgressDialog.isShowing()) {
                    mProgressDialog.cancel();
                }
                // 签到结果
                if (result) {
                    // 成功
                    signInSuccess(mContext);
                } else {
                    // 失败
                    signInFailed(mContext);
                }
            }
        }

        // 初始化
        public void initParams(SignInDataControl signIn) {
            // A null argument is ignored; run then skips the whole sign-in while signIn is still
            // null.
            if (null != signIn) {
                this.signIn = signIn;
            }
        }
    }

    // 签到失败
    public void signInFailed(Context context) {
        if (null != context && null != mHandler) {
            // If Back was pressed during the sign-in, the flag is consumed here and reset. No
            // toast is shown, and the next sign-in reports normally.
            if (mThreadIsStop) {
                mThreadIsStop = false;
            } else {
                // The toast is posted to mHandler because this method is called from the worker's
                // run.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // 提示签到失败
                        ToastUtil.showToast(context, Toast.LENGTH_LONG, R.string.sign_in_failed);
                    }
                });
            }
        }
    }

    // 签到成功
    public void signInSuccess(Context context) {
        if (null != context && null != mHandler) {
            // With the flag set, nothing below happens and the screen stays open. The flag is
            // reset so that only this one result is skipped.
            if (mThreadIsStop) {
                mThreadIsStop = false;
            } else {
                // On success a toast is shown, and each compressed photo file listed in
                // mCropImagePathList is deleted because it is no longer needed. goBack then
                // returns RESULT_OK and closes the screen.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // 提示签到成功
                        ToastUtil.showToast(context, Toast.LENGTH_LONG, R.string.sign_in_success);
                        // 清除图片
                        if (null != mCropImagePathList && mCropImagePathList.size() > 0) {
                            // 变历
                            for (String url : mCropImagePathList) {
                                // 删除SD 卡上的文件
                                FileUtil.deleteFileExternal(url);
                            }
                        }
                        goBack();
                    }
                });
            }
        }
    }

    /*****************************************************************************
     * 广播处理
     *****************************************************************************/
    // 更新签到数据
    public void updateSignInInfo() {
        // 隐藏刷新进度条
        hideRefreshProgressBar();
        // 获取位置
        getUserInfos();
        // 时间日期
        updateSignInDate();
        // Date and time are read from the clock on each update, so they show when the latest
        // location arrived rather than when the screen opened.
        updateSignInTime();
        // 签到地址
        updateSignInLocation();
    }

    // 获取日期
    private void updateSignInDate() {
        if (null != mSignInDate) {
            Calendar calendar = Calendar.getInstance();
            if (null != calendar) {
                StringBuilder builder = new StringBuilder();
                if (null != builder) {
                    // 按年-月-日
                    builder.append(calendar.get(Calendar.YEAR));
                    builder.append(" - ");
                    // Calendar.MONTH is zero-based, so 1 is added: a MONTH value of 2 is shown as
                    // 3. Parts have no zero padding and are separated by " - ".
                    builder.append(calendar.get(Calendar.MONTH) + 1);
                    builder.append(" - ");
                    builder.append(calendar.get(Calendar.DAY_OF_MONTH));

                    mSignInDate.setText(builder.toString());
                }
            }
        }
    }

    // 获取时间
    private void updateSignInTime() {
        if (null != mSignInTime) {
            Calendar calendar = Calendar.getInstance();
            if (null != calendar) {
                // The displayed text comes from DateFormatUtil.getCurrentSystemTime(false); the
                // Calendar instance above is only null-checked.
                String currentTime = DateFormatUtil.getCurrentSystemTime(false);
                mSignInTime.setText(currentTime);
            }
        }
    }

    // 广播
    public void handleBroadcast(Intent intent) {
        if (null != intent) {
            // 获取消息
            int message = SignInBroadCastReceiver.getMessage(intent);
            // Only message 20 triggers a refresh; every other value is ignored.
            switch (message) {
                case 20:
                    // 更新信息
                    updateSignInInfo();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        String cropImagePath = null;
        // Results other than RESULT_OK, such as a cancelled camera or gallery, change nothing.
        if (RESULT_OK == resultCode) {
            switch (requestCode) {
                case KHH_CARDBOOK_REQUESTCODE_TAKE_PHOTO: {
                    // 拍照方式
                    if (mCropImagePath != null) {
                        cropImagePath = mCropImagePath.toString();
                    } else if (GetPhotoUtil.mCropImagePath != null) {
                        cropImagePath = GetPhotoUtil.mCropImagePath;
                    }
                    // 路径验证
                    if (cropImagePath != null) {
                        StringBuffer stringBuffer = new StringBuffer();
                        stringBuffer.append(cropImagePath);
                        // The last four characters are replaced with .jpg, so /x/a.tmp becomes
                        // /x/a.jpg. This requires a path of at least four characters.
                        stringBuffer.replace(cropImagePath.length() - 4, cropImagePath.length(),
                                ".jpg");
                        // The compressed copy at output is what gets uploaded and displayed; the
                        // camera's source file is deleted right after compression.
                        String output = stringBuffer.toString();
                        // 压缩
                        ImageUtil.deflateImage(cropImagePath, output, KHH_SIGNIN_PIC_WIDTH,
                                KHH_SIGNIN_PIC_HEIGHT);
                        // 删除本地文件
                        FileUtil.deleteFileExternal(cropImagePath);
                        // 保存文件路径
                        if (mCropImagePathList == null) {
                            // The list is created on the first photo and stays null until then.
                            mCropImagePathList = new ArrayList<String>();
                        }
                        // 队列
                        mCropImagePathList.add(output);
                        // 容错处理
                        if (mCropImagePath == null) {
                            mCropImagePath = new StringBuffer();
                        }
                        // mCropImagePath now names the compressed file, which showImage loads as
                        // the thumbnail and records for preview and delete.
                        mCropImagePath = stringBuffer;
                        // 显示这张图片
                        showImage();
                    }
                }
                    break;
                case KHH_CARDBOOK_REQUESTCODE_GET_PHOTO: {
                    // 相册方式
                    if (data != null) {
                        Uri uri = data.getData();
                        if (uri != null) {
                            String pathTemp = null;
                            if (uri.toString().indexOf("file://") >= 0) {
                                pathTemp = uri.toString().replace("file://", "");
                            }
                            String img_path = null;
                            if (FileUtil.isFileExist(pathTemp)) {
                                img_path = pathTemp;
                            } else {
                                img_path = GetPhotoUtil.getImagePathFromGallery(this, uri);
                            }
                            if (FileUtil.isFileExist(img_path)) {
                                StringBuffer savePath = new StringBuffer();
                                ExternalStorageUtil externalStorageUtil = ExternalStorageUtil
                                        .getInstance();
                                // The compressed copy goes to a new path from genSavePath. The
                                // picked gallery file is left in place and is not deleted, unlike
                                // the camera branch.
                                savePath.append(externalStorageUtil.genSavePath());
                                mCropImagePath = savePath;
                                cropImagePath = mCropImagePath.toString();
                                if (null != cropImagePath && null != img_path) {
                                    StringBuffer stringBuffer = new StringBuffer();
                                    stringBuffer.append(cropImagePath);
                                    // Only save paths longer than four characters get their last
                                    // four replaced with .jpg and are compressed and added to the
                                    // list.
                                    if (cropImagePath.length() > 4) {
                                        stringBuffer.replace(cropImagePath.length() - 4,
                                                cropImagePath.length(), ".jpg");
                                        String output = stringBuffer.toString();
                                        ImageUtil.deflateImage(img_path, output,
                                                KHH_SIGNIN_PIC_WIDTH, KHH_SIGNIN_PIC_HEIGHT);
                                        if (mCropImagePathList == null) {
                                            mCropImagePathList = new ArrayList<String>();
                                        }
                                        mCropImagePathList.add(output);
                                        if (mCropImagePath == null) {
                                            mCropImagePath = new StringBuffer();
                                        }
                                        // As in the camera branch, mCropImagePath ends up naming
                                        // the .jpg output that showImage displays.
                                        mCropImagePath = stringBuffer;
                                    }
                                }
                                // 显示这张图片
                                showImage();
                            } else {
                                // 图片无效
                                ToastUtil.showToast(this, Toast.LENGTH_SHORT,
                                        R.string.picture_not_exsit);
                            }
                        }
                    }
                }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected void onPause() {
        // 停止动画效果
        hideRefreshProgressBar();
        // 停止即使更新
        MyLocationUtil locationUtil = MyLocationUtil.getInstance(getApplicationContext());
        if (null != locationUtil) {
            locationUtil.stopBMapManager();
        }
        // 注销广播
        if (null != mReceiver) {
            SignInBroadCastReceiver.unRegister(this, mReceiver);
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        // 注册广播
        mReceiver = SignInBroadCastReceiver.register(this);
        super.onResume();
    }

    // 弹出选择删除图片
    private void showDeleteDialog(final View v, final String imagePath) {
        // 默认
        AlertDialogParams params = new AlertDialogParams();
        // 标题
        params.mTitleResId = R.string.delete;
        // 删除
        params.mPositiveButtonResId = android.R.string.ok;
        // 监听
        params.mPositiveButtonClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // 关闭当前dialog
                if (dialog != null) {
                    dialog.dismiss();
                }
                // The thumbnail view and its path are removed together, so the list sent on
                // sign-in matches the shown thumbnails. remove(Object) drops the first equal
                // string.
                mPictureLayout.removeView(v);
                if (null != mCropImagePathList) {
                    // 删除该图片路径
                    mCropImagePathList.remove(imagePath);
                }
                // 显示编辑按钮
                if (mPictureLayout.getChildCount() < 4) {
                    mEditPictureBtn.setVisibility(View.VISIBLE);
                }
            }
        };
        // 取消
        params.mNegativeButtonResId = android.R.string.cancel;
        // 点击事件
        params.mNegativeButtonClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // 关闭当前dialog
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        };
        // 取消监听
        params.mOnCancelListener = new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        };
        // 消息
        params.mMessageResId = R.string.delete_photo_notify;
        // 弹出对话框
        AlertDialogUtil.textAlert(this, params);
    }

    // 显示图片
    private void showImage() {
        // Each photo gets its own new MyImageView, because each thumbnail must be a separate child
        // of mPictureLayout.
        if (null == mImageView) {
            mImageView = new MyImageView(this);
        } else {
            mImageView = null;
            mImageView = new MyImageView(this);
        }
        if (null != mImageView) {
            // 居中显示，71 * 51 dip
            mImageView.setScaleType(ScaleType.CENTER_INSIDE);
            // The view is 71 by 51 dip converted to pixels; the horizontal padding of 10 is in raw
            // pixels.
            mImageView.setLayoutParams(new LayoutParams(CommonUtil.dip2px(this, 71), CommonUtil
                    .dip2px(this, 51)));
            mImageView.setPadding(10, 0, 10, 0);
            LayoutParams lp = mImageView.getLayoutParams(); // 获取宽高
            // Nothing is added when mCropImagePath is empty.
            if (null != lp && null != mCropImagePath && mCropImagePath.length() > 0
                    && null != mImageView && null != mPictureLayout) {
                mImageView.setImageURI(Uri.parse(mCropImagePath.toString()));
                mPictureLayout.addView(mImageView);
                // 如果达到4张，隐藏编辑图片按钮
                if (mPictureLayout.getChildCount() == 4) {
                    mEditPictureBtn.setVisibility(View.GONE);
                } else {
                    mEditPicLayout.setVisibility(View.VISIBLE);
                    // 隐藏添加图片按钮
                    mAddPicLayout.setVisibility(View.GONE);
                }
                mImageView.setOnClickListener(new OnClickListener() {
                    // The path is copied when the listener is created, so a later change to
                    // mCropImagePath for the next photo does not change what this thumbnail
                    // previews.
                    String url = mCropImagePath.toString();

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(SignInActivity.this, PreviewImgAcitivty.class);
                        if (null != intent) {
                            // 数据
                            intent.putExtra("slide_index", url);
                            startActivity(intent);
                        }
                    }
                });
                mImageView.setOnLongClickListener(new OnLongClickListener() {
                    // A per-thumbnail copy of the path, so showDeleteDialog removes exactly this
                    // thumbnail's entry from mCropImagePathList.
                    String url = mCropImagePath.toString();

                    @Override
                    public boolean onLongClick(View v) {
                        showDeleteDialog(v, url);
                        // Returning true consumes the long press, so the click preview does not
                        // also open.
                        return true;
                    }
                });
            }
        }
    }

    // 展示地图
    @SuppressWarnings("unused")
    private void showAddressInMap() {
        // The map opens only when a detailed address is stored. Province, city and detail address
        // go to BMapMapActivity as extras; otherwise the same error dialog is shown.
        if (null == mUserPreferences) {
            showErrorDialog(R.string.cardcase_detail_no_locationadd_to_locaion);
        } else {
            String address = mUserPreferences.getLocationAddress();
            if (null != address && address.length() > 0) {
                Intent it = new Intent();
                // 所在省（直辖）市
                it.putExtra("province", mUserPreferences.getLocationAddressProvince());
                // 所在地区
                it.putExtra("city", mUserPreferences.getLocationAddressCity());
                // 详细地址
                it.putExtra("detail_addr", mUserPreferences.getLocationAddress());
                // 结构
                it.setClass(this, BMapMapActivity.class);
                // 地图服务
                startActivity(it);
            } else {
                showErrorDialog(R.string.cardcase_detail_no_locationadd_to_locaion);
            }
        }
    }

    // 错误提示
    private void showErrorDialog(int message) {
        // Only positive resource ids show a dialog; 0 or a negative value shows nothing.
        if (message > 0) {
            AlertDialogParams params = new AlertDialogParams();
            if (null != params) {
                params.mTitleResId = R.string.tips_attention;
                params.mMessageResId = message;
                params.mPositiveButtonResId = android.R.string.ok;
                params.mPositiveButtonClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                    }
                };
                // 显示
                AlertDialogUtil.textAlert(this, params);
            }
        }
    }

    // 返回
    protected void goBack() {
        // 这个代表操作了数据
        setResult(RESULT_OK);
        // 关闭当前界面
        finish();
    }

}
