/*
 * Builds and posts one status-bar notification from a NotifyUtilParams bundle, resolving its
 * resource ids against the context. From API 26 the notification goes through one of two channels
 * chosen by mIsVibrate, since a channel's vibration setting is fixed once the channel exists;
 * older versions set vibration on the notification itself. mNotifyId serves both as the
 * notification id and as the PendingIntent request code, so a repeat with one id replaces both the
 * shown notification and its pending intent.
 */
package com.ralbera.middleware.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

/**
 * 通知栏工具类
 */
public class NotifyUtil {

	/**
	 * 通知渠道（API 26 起需要），带振动与不带振动各一个
	 */
	private static final String KHH_NOTIFY_CHANNEL_ID = "khh_notify";

	private static final String KHH_NOTIFY_CHANNEL_VIBRATE_ID = "khh_notify_vibrate";

	/**
	 * 通知参数
	 */
	public static class NotifyUtilParams {
		/** 通知图标的资源id */
		public int mIcon = 0;
		/** 通知内容的资源id，mMessageString 为 null 时使用 */
		public int mMessage = 0;
		/** 通知内容的文字，优先于 mMessage */
		public String mMessageString = null;
		/** 通知id，同一id的新通知替换旧的 */
		public int mNotifyId = 0;
		/** 通知标题的资源id（也是通知渠道的名字） */
		public int mNotifyName = 0;
		/** 点击通知时启动的界面 */
		public Intent mIntent = null;
		/** 是否振动 */
		public boolean mIsVibrate = false;
	}

	/**
	 * 在通知栏显示通知，点击后启动 params.mIntent 并清除该通知
	 * 
	 * @param context 上下文
	 * @param params 通知参数
	 */
	public static void setNotify(Context context, NotifyUtilParams params) {
		if (context == null || params == null) {
			return;
		}
		NotificationManager manager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		if (manager == null) {
			return;
		}

		// Ids of 0 or less count as unset, giving an empty title (also used as the channel name)
		// or, without mMessageString, a null text.
		String title = params.mNotifyName > 0 ? context.getString(params.mNotifyName) : "";
		String message = params.mMessageString;
		if (message == null && params.mMessage > 0) {
			message = context.getString(params.mMessage);
		}

		Notification.Builder builder = null;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			String channelId = params.mIsVibrate ? KHH_NOTIFY_CHANNEL_VIBRATE_ID : KHH_NOTIFY_CHANNEL_ID;
			NotificationChannel channel = new NotificationChannel(channelId, title,
					NotificationManager.IMPORTANCE_DEFAULT);
			channel.enableVibration(params.mIsVibrate);
			manager.createNotificationChannel(channel);
			builder = new Notification.Builder(context, channelId);
		} else {
			builder = new Notification.Builder(context);
			if (params.mIsVibrate) {
				builder.setDefaults(Notification.DEFAULT_VIBRATE);
			}
		}
		builder.setSmallIcon(params.mIcon);
		builder.setContentTitle(title);
		builder.setContentText(message);
		builder.setTicker(message);
		builder.setWhen(System.currentTimeMillis());
		builder.setAutoCancel(true);

		if (params.mIntent != null) {
			// 从通知栏启动界面需要新任务
			params.mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// FLAG_UPDATE_CURRENT lets a later call with the same id swap in the new intent's
			// extras; FLAG_IMMUTABLE is added only from API 23, where it exists.
			int flags = PendingIntent.FLAG_UPDATE_CURRENT;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				flags |= PendingIntent.FLAG_IMMUTABLE;
			}
			builder.setContentIntent(PendingIntent.getActivity(context, params.mNotifyId,
					params.mIntent, flags));
		}

		manager.notify(params.mNotifyId, builder.build());
	}
}
