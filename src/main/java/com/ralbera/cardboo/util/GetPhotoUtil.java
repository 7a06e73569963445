/*
 * Lets the user pick an image, either from the gallery or by taking a camera photo, through a
 * two-item dialog that launches the matching activity for result. For the camera, a save path from
 * ExternalStorageUtil is appended to the caller's StringBuffer and also kept in the static
 * mCropImagePath, and the camera intent points at that file, so the caller reads the photo there
 * afterwards. For gallery results, getImagePathFromGallery turns the returned Uri into a file path
 * through the media store. If either intent cannot be built, an attention dialog is shown and
 * nothing is launched.
 */
package com.ralbera.cardboo.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.widget.Toast;

import com.ralbera.cardboo.R;
import com.ralbera.middleware.util.FileUtil;
import com.ralbera.middleware.util.SystemIntentsUtil;
import com.ralbera.middleware.util.SystemUtil;

import java.io.File;

/**
 * Utility for getting photo from gallery or taking a new photo.
 * */
public class GetPhotoUtil {
	
    /**
     * Absolute file path of the photo being taken
     * */
    public static String mCropImagePath = null;
    
    /**
     * Pop up a dialog to let user choose getting photo from gallery or taking photo with camera.
     * 
     * @param activity
     * @param cropImagePathBuffer
     * 		absolute path of taking photo's file is stored in this StringBuffer
     * */
    public static void showGetPhotoDialog(final Activity activity, final StringBuffer cropImagePathBuffer) {
    	final AlertDialogUtil.AlertDialogParams params = new AlertDialogUtil.AlertDialogParams();
        if (params != null) {
            params.mTitleResId = R.string.choose_add_mode;
            params.mItems = new String[]{
            		activity.getString(R.string.local_album),
            		activity.getString(R.string.take_photo)
                    };
            params.mItemClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = null;
                    switch (which) {
                        case 0:
                            intent = getGallery(activity);
                            if (intent != null) {
                                // Request code 2 marks a gallery pick and 1 below marks a camera
                                // shot; the activity's result handler has to tell them apart by
                                // these values.
                                activity.startActivityForResult(intent, 2);
                            }
                            break;
                        case 1:
                        	intent = getCameraIntent(activity, cropImagePathBuffer);
                            if (intent != null) {
                                activity.startActivityForResult(intent, 1);
                            }
                            break;
                    }

                    // The dialog is dismissed after either choice, including when no intent could
                    // be built.
                    dialog.dismiss();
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
            AlertDialogUtil.singleChoseAlert(activity, params);
    	}
    }
    
    /**
     * Use the {@link #mCropImagePath} to store the absolute file path of taking photo
     * */
    public static Intent getCameraIntent(Context context, final StringBuffer cropImagePathBuffer) {
        Intent intent = null;
        if (cropImagePathBuffer == null) {
            // With no buffer to receive the path there is nowhere to report the file, so only the
            // alert is shown and null is returned.
            AlertDialogUtil.showAlertDialog(context, R.string.tips_attention, R.string.not_find_system_intent);
        } else {
            if (!FileUtil.isSdCardExist()) {
                // A missing SD card only warns; the path is still generated and the intent may
                // still be built.
                ToastUtil.showToast(context, Toast.LENGTH_SHORT, R.string.sd_card_not_exsit);
            }
            try {
                // This appends rather than replaces, so the buffer should be empty on entry;
                // otherwise the stored path is the old and new text joined.
                cropImagePathBuffer.append(ExternalStorageUtil.getInstance().genSavePath());
            	if (cropImagePathBuffer != null && cropImagePathBuffer.length() > 0) {
            		File file = new File(cropImagePathBuffer.toString());
            		if (file != null) {
            			if (cropImagePathBuffer != null) {
            				mCropImagePath = cropImagePathBuffer.toString();
            			}
						intent = SystemIntentsUtil.getCameraIntent(Uri.fromFile(file));
            		}
            	}
            } catch (Exception e) {
                // Any failure from path generation or intent creation lands here and yields null,
                // though the buffer may already hold the path.
                e.printStackTrace();
                AlertDialogUtil.showAlertDialog(context, R.string.tips_attention, R.string.not_find_system_intent);
            }
        }
        return intent;
    }
    
    private static Intent getGallery(Context context) {
    	Intent intent = null;
    	try {
			// A null return makes the dialog handler skip launching.
			intent = SystemIntentsUtil.getGalleryIntent();
		} catch (Exception e) {
			e.printStackTrace();
			AlertDialogUtil.showAlertDialog(context, R.string.tips_attention, R.string.not_find_system_intent);
		}
        return intent;
    }
    
    /**
     * Get absolute file path of photo from gallery by the {@link Uri} of photo 
     * */
    public static String getImagePathFromGallery(Activity activity, Uri uri) {
        String result = null;
        String[] proj = {MediaStore.Images.Media.DATA};
        // Only the DATA column is requested, which holds the file path of the image behind the
        // Uri.
        Cursor cursor = activity.managedQuery(uri, proj, null, null, null);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                int col_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                // Only the first row is read; an empty or null cursor leaves the result null.
                cursor.moveToFirst();
                String path = cursor.getString(col_index);
                StringBuffer datastr = new StringBuffer();
                // A null column value would be appended as the text "null".
                datastr.append(path);
                // 4.0以下版本系统需要手动调用
                if (SystemUtil.getSdkLevel() < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    cursor.close();
                }
                result = datastr.toString();
            }
        }
        return result;
    }
}
