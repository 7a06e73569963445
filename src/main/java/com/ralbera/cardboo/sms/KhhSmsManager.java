/*
 * Singleton that composes command strings and sends them as text messages through
 * SmsUtil.sendTextSms to one fixed server number. Each message starts with "cmd:<command>",
 * followed by "-key:value" pairs. Methods return false without sending when inputs are invalid or
 * no context is held; otherwise they return SmsUtil's result.
 */
package com.ralbera.cardboo.sms;

import android.content.Context;

import com.ralbera.middleware.util.SmsUtil;

public class KhhSmsManager {
	private static KhhSmsManager    mInstance        = null;
	private Context                 mContext         = null;

	/**
	 * Destination number for every message sent by this class.
	 */
	protected final String KHH_SMS_SERVER_NUMBER             = "106500000000000000";
	
	protected final String KHH_SMS_COMMAND                   = "cmd";
	protected final String KHH_SMS_COMMAND_PHONE_NUMBER      = "phone_num";
	/**
	 * The "-" separator goes between pairs, while KHH_SMS_SEPARATOR ":" goes between a key and its
	 * value.
	 */
	protected final String KHH_SMS_COMMPAND_SEPARATOR        = "-";
	protected final String KHH_SMS_UID                       = "uid";
	protected final String KHH_SMS_SEPARATOR                 = ":";
	protected final String KHH_SMS_COMMAND_EXCHANGE       = "exchange";
	protected final String KHH_SMS_CARD_ID                   = "card_id";
	protected final String KHH_SMS_VERSION                   = "version";
	protected final String KHH_SMS_RECEIVER_PHONE            = "receiver_phone";
	
	/**
	 * The context from the first successful getInstance call is held for all later sends.
	 */
	protected KhhSmsManager(Context context) {
		mContext = null;
		mContext = context;
	}

	public static KhhSmsManager getInstance(Context context) {
		// Later calls ignore their context argument and return the existing instance.
		if (mInstance == null && context != null) {
			mInstance = new KhhSmsManager(context);
		}
		return mInstance;
	}
	
	/**
	 * 发送手机号码
	 */
	public boolean sendPhoneNumber(String uid){
		boolean result = false;
		
		if(uid == null)
			return result;
		
		if(mContext == null){
			return result;
		}
		
		StringBuffer smsBuffer = new StringBuffer();
		if(smsBuffer == null)
			return result;
		
		// With uid "abc" the text is "cmd:phone_num-uid:abc".
		smsBuffer.append(KHH_SMS_COMMAND);
		smsBuffer.append(KHH_SMS_SEPARATOR);
		smsBuffer.append(KHH_SMS_COMMAND_PHONE_NUMBER);
		smsBuffer.append(KHH_SMS_COMMPAND_SEPARATOR);
		smsBuffer.append(KHH_SMS_UID);
		smsBuffer.append(KHH_SMS_SEPARATOR);
		smsBuffer.append(uid);
		
		result = SmsUtil.sendTextSms(mContext, KHH_SMS_SERVER_NUMBER, smsBuffer.toString());
		return result;
	}
	
	/**
	 * @param phoneNumber 接收赠送的手机号码
	 */
	public boolean sendCard(String uid,int cardId,int version,String phoneNumber){
		boolean result = false;
		
		// Only cardId is range-checked; version is appended as given, even if zero or negative.
		if(uid == null || cardId <= 0 || phoneNumber == null)
			return result;
		
		if(mContext == null){
			return result;
		}
		
		StringBuffer smsBuffer = new StringBuffer();
		if(smsBuffer == null)
			return result;
		
		// With uid "u1", cardId 7, version 2 and phone "123", the text is
		// "cmd:exchange-uid:u1-card_id:7-version:2-receiver_phone:123".
		smsBuffer.append(KHH_SMS_COMMAND);
		smsBuffer.append(KHH_SMS_SEPARATOR);
		smsBuffer.append(KHH_SMS_COMMAND_EXCHANGE);
		smsBuffer.append(KHH_SMS_COMMPAND_SEPARATOR);
		smsBuffer.append(KHH_SMS_UID);
		smsBuffer.append(KHH_SMS_SEPARATOR);
		smsBuffer.append(uid);
		smsBuffer.append(KHH_SMS_COMMPAND_SEPARATOR);
		smsBuffer.append(KHH_SMS_CARD_ID);
		smsBuffer.append(KHH_SMS_SEPARATOR);
		smsBuffer.append(cardId);
		smsBuffer.append(KHH_SMS_COMMPAND_SEPARATOR);
		smsBuffer.append(KHH_SMS_VERSION);
		smsBuffer.append(KHH_SMS_SEPARATOR);
		smsBuffer.append(version);
		smsBuffer.append(KHH_SMS_COMMPAND_SEPARATOR);
		smsBuffer.append(KHH_SMS_RECEIVER_PHONE);
		smsBuffer.append(KHH_SMS_SEPARATOR);
		smsBuffer.append(phoneNumber);
		
		// The result is whatever SmsUtil reports for the send attempt.
		result = SmsUtil.sendTextSms(mContext, KHH_SMS_SERVER_NUMBER, smsBuffer.toString());
		return result;
	}
	
}
