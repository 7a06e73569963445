/*
 * Builds ready-made Intents for system screens: dialing, SMS and mail composers, camera capture,
 * gallery picking, package install and settings pages. Builders meant for starting from any
 * context add FLAG_ACTIVITY_NEW_TASK; the camera and gallery ones, meant for
 * startActivityForResult, leave it off, since a new-task launch returns its result at once as
 * cancelled.
 */
package com.ralbera.middleware.util;

import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;

import java.io.File;

/**
 * 系统功能的 Intent（打电话、短信、邮件、拍照、相册、安装、设置）
 */
public class SystemIntentsUtil {

	/**
	 * 直接拨打电话。可能从非 Activity 的上下文启动，所以带 FLAG_ACTIVITY_NEW_TASK
	 * 
	 * @param phoneNumber 电话号码
	 */
	public static Intent getCallIntent(String phoneNumber) {
		// ACTION_CALL dials with no confirming dialer step and needs the CALL_PHONE permission; a
		// null number becomes "tel:null".
		Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNumber));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		return intent;
	}

	/**
	 * 打开短信编辑界面
	 * 
	 * @param phoneNumber 接收号码
	 */
	public static Intent getSmsIntent(String phoneNumber) {
		return getSmsIntent(phoneNumber, null);
	}

	/**
	 * 打开短信编辑界面并填好内容
	 * 
	 * @param phoneNumber 接收号码，null 时由用户选择
	 * @param body 短信内容，null 时为空
	 */
	public static Intent getSmsIntent(String phoneNumber, String body) {
		Intent intent = new Intent(Intent.ACTION_SENDTO,
				Uri.parse("smsto:" + (phoneNumber == null ? "" : phoneNumber)));
		if (body != null) {
			// sms_body is the extra messaging apps read to prefill the text.
			intent.putExtra("sms_body", body);
		}
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		return intent;
	}

	/**
	 * 打开邮件编辑界面
	 * 
	 * @param email 收件人
	 */
	public static Intent getEmailIntent(String email) {
		// As with the call intent, a null address becomes "mailto:null".
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + email));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		return intent;
	}

	/**
	 * 拍照，照片存到 output（用于 startActivityForResult）
	 * 
	 * @param output 照片保存位置
	 */
	public static Intent getCameraIntent(Uri output) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
		return intent;
	}

	/**
	 * 从相册选一张图片（用于 startActivityForResult，结果的 data 是图片的 Uri）
	 */
	public static Intent getGalleryIntent() {
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		return intent;
	}

	/**
	 * 安装 APK
	 * 
	 * @param path APK 文件路径
	 */
	public static Intent getInstallApkIntent(String path) {
		if (path == null || path.length() <= 0) {
			// An empty or null path gives null instead of an intent, so callers must check before
			// starting it.
			return null;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		return intent;
	}

	/**
	 * 无线和网络设置
	 */
	public static Intent getNetworkSettingIntent() {
		return new Intent(Settings.ACTION_WIRELESS_SETTINGS);
	}

	/**
	 * 位置信息（定位服务）设置
	 */
	public static Intent getLcationSettingIntent() {
		return new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
	}
}
