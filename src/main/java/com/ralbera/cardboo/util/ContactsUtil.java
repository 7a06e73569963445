/*
 * Reads contacts from the device contacts provider and from the SIM contacts URI into CardModel
 * objects, merges the two lists, and writes a CardModel back as a new device or SIM contact.
 * getContacts and getLocalContactsOnlyMobile first set the shared static mSortKey from the API
 * level. They then read device rows through getLocalContacts_2 and SIM rows through
 * getSimContacts, and append each SIM card whose first mobile number is not already on a device
 * card. Duplicate checks key on the first entry of mMoblieList, taken through getFirstPhoneNumber.
 * addLocalContact builds one applyBatch whose raw-contact insert comes first, and each data row
 * built here back-references the id produced at index 0.
 */
package com.ralbera.cardboo.util;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.provider.BaseColumns;
import android.provider.Contacts.People;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.Data;
import android.util.Log;

import com.ralbera.cardboo.database.model.CardModel;
import com.ralbera.middleware.sqlite.BaseDbHelper;
import com.ralbera.middleware.util.CheckValidUtil;
import com.ralbera.middleware.util.ImageUtil;

import java.util.ArrayList;
import java.util.List;

public class ContactsUtil {
	
	/**
	 * Content URI queried for SIM entries and inserted into by addSimContact; each SIM read or
	 * write parses this string again.
	 */
	private static final String JHH_SIM_CONTACTS_URI = "content://icc/adn";
	/**
	 * Column that getSimContact reads the SIM entry's name from.
	 */
	private static final String JHH_SIM_CONTACTS_NAME = "name";
	/**
	 * Column holding a SIM entry's phone number, used both when reading entries and when inserting
	 * one in addSimContact.
	 */
	private static final String JHH_SIM_CONTACTS_PHONE_NUMBER = "number";
	/**
	 * Column that addSimContact writes the name into on insert; reads take the name from the name
	 * column instead.
	 */
	private static final String JHH_SIM_CONTACTS_TAG = "tag";
	/**
	 * Sort order shared by the device and SIM queries. It is set only by getContacts and
	 * getLocalContactsOnlyMobile, so getSimContacts, getLocalContacts_2 and getSIMCardCount sort
	 * by whatever value the last of those calls left, and pass a null order before either has run.
	 */
	private static String mSortKey = null;
	
	/**
	 * Returns device contacts merged with SIM contacts, with all non-fax numbers allowed. The
	 * result is null only when the context is null or both sources yield nothing. Device cards
	 * come first, followed by the SIM cards that were not duplicates.
	 */
	public static List<CardModel> getContacts(Context context) 
	{
		/**
		 * 必须为Context赋值
		 */
		if( context == null )
			return null;
		
		// sort_key column is only used above API level 8
		if (Build.VERSION.SDK_INT > 8) {
			mSortKey = "sort_key";
		} else {
			mSortKey = null;
		}
		
		List<CardModel> localCardList = null;
		List<CardModel> simCardList = null;
		List<CardModel> mergerCardList = null;
		
		// false keeps every non-fax number; passing true would drop numbers that
		// CheckValidUtil.isValidPhoneNum rejects.
		localCardList = getLocalContacts_2(context, false);
		// without a sort key the query result is unsorted, so sort by spelling
		if( mSortKey == null) {
			localCardList = ChineseSpellUtil.sortList(localCardList);
		}
		
		// SIM cards are read after mSortKey is set, so the SIM query sorts with the same key.
		simCardList = getSimContacts(context, false);
		
		// Device cards win on a duplicate: a SIM card is appended only when its first number is
		// not already in a device card's mobile list.
		mergerCardList = mergeContacts(localCardList, simCardList);
		return mergerCardList;
	}
	
	/**
	 * Appends to destContacts, in order, each source card whose first mobile number is not found
	 * in any destination card's mMoblieList. It returns destContacts itself, so the caller's list
	 * is changed in place. When either list is null the other is returned unchanged. Example: dest
	 * holds A with [111, 222], and src holds B with [222] and C with [333]; B matches 222 and is
	 * dropped, C is appended, giving [A, C].
	 */
	public static List<CardModel> mergeContacts( List<CardModel> destContacts, List<CardModel> srcContacts ) 
	{
		if( destContacts == null && srcContacts == null) {
			return null;
		}
		
		if( destContacts == null ) {
			return srcContacts;
		}
		
		if( srcContacts == null ) {
			return destContacts;
		}
		
		// Cards added in earlier iterations are already part of destContacts, so two source cards
		// with the same first number also collapse to the first of them.
		for( CardModel srcCard : srcContacts ) 
		{						
			if( !isCardAlreadyExist(destContacts, srcCard) )
			{
				destContacts.add(srcCard);
			}
		}
		
		return destContacts;
	}
	
	/**
	 * True when the source card's first mobile number equals, by exact string comparison, any
	 * entry of any destination card's mobile list. A source card with no first mobile number is
	 * never treated as a duplicate, so mergeContacts always adds it.
	 */
	private static boolean isCardAlreadyExist(List<CardModel> cardList, CardModel srcCard) 
	{
		if( cardList == null || cardList.size() <= 0 || srcCard == null ) {
			return false;
		}
		
		String srcPhoneNum = getFirstPhoneNumber(srcCard);
		if( srcPhoneNum == null || srcPhoneNum.length() <= 0 ) {
			return false;
		}
			
		for( CardModel destCard : cardList )
		{
			// Only mobile lists are compared; telephone and fax lists play no part in duplicate
			// detection.
			if( destCard.mMoblieList == null ) {
				continue;
			}
			
			for( String destPhoneNum : destCard.mMoblieList ) 
			{
				if( srcPhoneNum.equals(destPhoneNum) ) {
					return true;
				}
			}
		}
		
		return false;
	}

	/**
	 * 获取手机联系人信息，包括名字，号码等信息
	 * @param context
	 * @return list ArrayList类型
	 */
	public static List<CardModel> getLocalContacts(Context context) 
	{
		/**
		 * 必须为Context赋值
		 */
		if( context == null )
			return null;
		
		List<CardModel> cardList = null;
		
		ContentResolver cr = context.getContentResolver();
		if (cr == null) {
			return null;
		}
		
		// A null projection returns all columns, which getLocalContact reads by name for the id,
		// the has-phone flag and the display name.
		Cursor cursor = cr.query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);
		if (cursor == null) {
			return null;
		}
		
		int contactCount = cursor.getCount();
		if( contactCount <= 0){
			cursor.close();
			return null;
		}
		
		if( !cursor.moveToFirst() ) {
			cursor.close();
			return null;
		}
		
		// 初始化联系人列表
		cardList = new ArrayList<CardModel>();
		if (cardList == null) {
			cursor.close();
			return null;
		}
		
		while( !cursor.isAfterLast() ) 
		{
			CardModel srcCard = getLocalContact(context,cursor);
			if( srcCard != null )
			{
				cardList.add(srcCard);
			}
			
			// moveToNext returns false at the last row, which ends the loop the same way
			// isAfterLast becoming true would.
			if( !cursor.moveToNext() ) {
				break;
			}
		}
		
		cursor.close();
		
		return cardList;
	}
	

	/**
	 * 获取指定联系人信息
	 * @param context
	 * @param cursor
	 * @return
	 */
	private static CardModel getLocalContact(Context context,Cursor cursor) 
	{		
		if (cursor == null) {
			return null;
		}
		
		// 获取ID
		Long contactId = (long)BaseDbHelper.getIntegerValue(cursor, ContactsContract.Contacts._ID);
		if( contactId <= 0 ){
			return null;
		}
		
		int hasPhone = BaseDbHelper.getIntegerValue(cursor, ContactsContract.Contacts.HAS_PHONE_NUMBER);
		if( hasPhone == 0 ){
			return null;
		}
		
		CardModel card =  new CardModel();
		if( card == null ) {
			return null;
		}
		
		// 获取人名
		String name = BaseDbHelper.getStringValue(cursor, ContactsContract.Contacts.DISPLAY_NAME );
		if( name != null && name.length() > 0 ){
			card.mName = name;
		}
		
		// Each setter's boolean result is ignored; a failed query just leaves the matching fields
		// unset.
		setCompanyInfo(context,contactId,card);
		setPhone(context,contactId,card);
		setEmail(context,contactId,card);
		setAddress(context,contactId,card);
		
		return card;
	}

	/**
	 * 设置公司信息
	 * @param context
	 * @param contactId
	 * @param card
	 * @return
	 */
	private static boolean setCompanyInfo(Context context,Long contactId,CardModel card) 
	{		
		if( context == null || contactId == null || contactId <= 0 || card == null )
		{
			return false;
		}
		
		ContentResolver cr = context.getContentResolver();
		if (cr == null) {
			return false;
		}
		
		//根据ContactId到data表里面查询公司信息
		String proj[] = {
				ContactsContract.Data.DATA1,
				ContactsContract.CommonDataKinds.Organization.TITLE,
				ContactsContract.CommonDataKinds.Organization.DEPARTMENT	};
		
		// The MIME type filter limits the shared Data table to organization rows; without it, rows
		// of other kinds for this contact would be read as company data.
		String selection = ContactsContract.Data.CONTACT_ID + "=?"
				+" AND "+ ContactsContract.Data.MIMETYPE + "=?"; 
		
		String[] selectionArgs = { 
				Long.toString(contactId),
				ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE}; 
		
		Cursor dataCursor = cr.query(ContactsContract.Data.CONTENT_URI, 
				proj, selection, selectionArgs, null);
		if (dataCursor == null) {
			return false;
		}
		
		int contactCount = dataCursor.getCount();
		if( contactCount <= 0){
			dataCursor.close();
			return true;
		}
		
		if( !dataCursor.moveToFirst() ) {
			dataCursor.close();
			return false;
		}
		
		// 获取公司名称
		String companyName = BaseDbHelper.getStringValue(dataCursor, ContactsContract.Data.DATA1);
		if( companyName != null && companyName.length() >0) {
			card.mCompanyName = companyName;
		}
		
		// 获取职务
		String title = BaseDbHelper.getStringValue(dataCursor, ContactsContract.CommonDataKinds.Organization.TITLE);
		if( title != null && title.length() >0) {
			card.mTitle = title;
		}
				
		// 获取部门
		String department = BaseDbHelper.getStringValue(dataCursor, ContactsContract.CommonDataKinds.Organization.DEPARTMENT);
		if( department != null && department.length() >0) {
			card.mDepartment = department;
		}
		
		dataCursor.close();
		
		return true;
	}
	
	/**
	 * 设置电话号码
	 * @param context
	 * @param contactId
	 * @param card
	 * @return
	 */
	private static boolean setPhone(Context context,Long contactId,CardModel card) 
	{		
		if( context == null || contactId == null || contactId <= 0 || card == null )
		{
			return false;
		}
		
		ContentResolver cr = context.getContentResolver();
		if (cr == null) {
			return false;
		}
		
		// where条件
		String selection = ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=?";
		// 根据contactId到data表里面查询出电话号码
		String[] selectionArgs = { Long.toString(contactId) }; 
		 
		// Phone.CONTENT_URI already limits results to phone data rows, so the selection needs only
		// the contact id.
		Cursor cursor = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
				null, selection, selectionArgs, null);
		if (cursor == null) {
			return false;
		}
		
		int contactCount = cursor.getCount();
		if( contactCount <= 0){
			cursor.close();
			return true;
		}
		
		if( !cursor.moveToFirst() ) {
			cursor.close();
			return false;
		}
		
		while( !cursor.isAfterLast() ) 
		{
			// 获取电话号码
			String address = BaseDbHelper.getStringValue(cursor, ContactsContract.CommonDataKinds.Phone.NUMBER );
			address.trim();
			if( address != null && address.length() > 0){
				// TYPE picks the target list in storePhoneNumByType; see its cases.
				int type = BaseDbHelper.getIntegerValue(cursor, ContactsContract.CommonDataKinds.Phone.TYPE);
				storePhoneNumByType(address, type, card);
			}
			
			if( !cursor.moveToNext() )	{
				break;
			}
		}
		
		cursor.close();
		
		return true;
	}

	/**
	 * 添加电话号码到联系人中
	 * @param address
	 * @param type
	 * @param destCard
	 */
	private static boolean storePhoneNumByType(String address,int type,CardModel destCard)
	{
		if( address == null || address.length() <= 0 || destCard == null ) {
			return false;
		}
		
		boolean ret = true;
		
		switch( type )
		{
		case ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE:
		case ContactsContract.CommonDataKinds.Phone.TYPE_MMS:
		case ContactsContract.CommonDataKinds.Phone.TYPE_WORK_MOBILE:
		case ContactsContract.CommonDataKinds.Phone.TYPE_OTHER:
		case ContactsContract.CommonDataKinds.Phone.TYPE_MAIN:
		{
			if( destCard.mMoblieList == null ) {
				destCard.mMoblieList = new ArrayList<String>();
			}
			
			if( destCard.mMoblieList != null ) 
			{
				boolean bSameNum = false;
				// The duplicate test is exact string equality, so the same number written with
				// different spacing is stored twice.
				for(String destPhone:destCard.mMoblieList ) {
					if( destPhone.equals(address) ) {
						bSameNum = true;
						break;
					}
				}
				
				if( !bSameNum ) {
					destCard.mMoblieList.add(address);
				}
			}
			break;
		}
		case ContactsContract.CommonDataKinds.Phone.TYPE_FAX_HOME:
		case ContactsContract.CommonDataKinds.Phone.TYPE_FAX_WORK:
		case ContactsContract.CommonDataKinds.Phone.TYPE_OTHER_FAX:
		{
			if( destCard.mFaxList == null ) {
				destCard.mFaxList = new ArrayList<String>();
			}
			
			if( destCard.mFaxList != null ) 
			{
				boolean bSameNum = false;
				for(String destPhone:destCard.mFaxList ) {
					if( destPhone.equals(address) ) {
						bSameNum = true;
						break;
					}
				}
				
				if( !bSameNum ) {
					destCard.mFaxList.add(address);
				}
			}
			break;
		}
		case ContactsContract.CommonDataKinds.Phone.TYPE_WORK:
		case ContactsContract.CommonDataKinds.Phone.TYPE_PAGER:
		case ContactsContract.CommonDataKinds.Phone.TYPE_WORK_PAGER:
		case ContactsContract.CommonDataKinds.Phone.TYPE_CALLBACK:
		case ContactsContract.CommonDataKinds.Phone.TYPE_COMPANY_MAIN:
		case ContactsContract.CommonDataKinds.Phone.TYPE_ASSISTANT:
		case ContactsContract.CommonDataKinds.Phone.TYPE_ISDN:
		// default also routes home numbers and any custom or unknown type to the telephone list.
		default:
		{
			if( destCard.mTelephoneList == null ) {
				destCard.mTelephoneList = new ArrayList<String>();
			}
			
			if( destCard.mTelephoneList != null ) 
			{
				boolean bSameNum = false;
				for(String destPhone:destCard.mTelephoneList ) {
					if( destPhone.equals(address) ) {
						bSameNum = true;
						break;
					}
				}
				
				if( !bSameNum ) {
					destCard.mTelephoneList.add(address);
				}
			}
			break;
		}
		}
		
		return ret;
	}
	
	/**
	 * 设置Email
	 * @param context
	 * @param contactId
	 * @param card
	 * @return
	 */
	private static boolean setEmail(Context context,Long contactId,CardModel card) 
	{		
		if( context == null || contactId == null || contactId <= 0 || card == null )
		{
			return false;
		}
		
		ContentResolver cr = context.getContentResolver();
		if (cr == null) {
			return false;
		}
		
		// where条件
		String selection = ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=?";
		// 根据contactId到data表里面查询出Email
		String[] selectionArgs = { Long.toString(contactId) }; 
		 
				
		Cursor cursor = cr.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, 
				null, selection, selectionArgs, null);
		if (cursor == null) {
			return false;
		}
		
		int contactCount = cursor.getCount();
		if( contactCount <= 0){
			cursor.close();
			return true;
		}
		
		if( !cursor.moveToFirst() ) {
			cursor.close();
			return false;
		}
		
		while( !cursor.isAfterLast() ) 
		{
			// 获取邮箱
			String address = BaseDbHelper.getStringValue(cursor, ContactsContract.CommonDataKinds.Email.DATA1 );
			address.trim();
			if( address != null || address.length() > 0){
				
				if( card.mEmailList == null ) {
					card.mEmailList = new ArrayList<String>();
				}
				
				if( card.mEmailList != null ) {
					card.mEmailList.add(address);
				}
			}
			
			if( !cursor.moveToNext() )	{
				break;
			}
		}
		
		cursor.close();
		
		return true;
	}
	
	/**
	 * 设置住址信息
	 * @param context
	 * @param contactId
	 * @param card
	 * @return
	 */
	private static boolean setAddress(Context context,Long contactId,CardModel card) 
	{		
		if( context == null || contactId == null || contactId <= 0 || card == null )
		{
			return false;
		}
		
		ContentResolver cr = context.getContentResolver();
		if (cr == null) {
			return false;
		}
		
		// where条件
		String selection = ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=?";
		// 根据contactId到data表里面查询出地址信息
		String[] selectionArgs = { Long.toString(contactId) }; 
			
		Cursor dataCursor = cr.query(ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_URI, 
				null, selection, selectionArgs, null);
		if (dataCursor == null) {
			return false;
		}
		
		int contactCount = dataCursor.getCount();
		if( contactCount <= 0){
			dataCursor.close();
			return true;
		}
		
		if( !dataCursor.moveToFirst() ) {
			dataCursor.close();
			return false;
		}
		
		
		//获取Country 
		String country = BaseDbHelper.getStringValue(dataCursor, ContactsContract.CommonDataKinds.StructuredPostal.COUNTRY);
		if( country != null && country.length() >0) {
			card.mCountry = country;
		}					
		
		//获取Province 
		String province = BaseDbHelper.getStringValue(dataCursor, ContactsContract.CommonDataKinds.StructuredPostal.REGION);
		if( province != null && province.length() >0) {
			card.mProvince = province;
		}					
				
		//获取City 
		String city = BaseDbHelper.getStringValue(dataCursor, ContactsContract.CommonDataKinds.StructuredPostal.CITY);
		if( city != null && city.length() >0) {
			card.mCity = city;
		}
				
		//获取 DetailAddress
		String detailAddress = BaseDbHelper.getStringValue(dataCursor, ContactsContract.CommonDataKinds.StructuredPostal.STREET);
		if( detailAddress != null && detailAddress.length() >0) {
			card.mDetailAddress = detailAddress;
		}					
		
		//获取ZipCode 
		String zipcode = BaseDbHelper.getStringValue(dataCursor, ContactsContract.CommonDataKinds.StructuredPostal.POSTCODE);
		if( zipcode != null && zipcode.length() >0) {
			card.mZipCode = zipcode;
		}
		
		dataCursor.close();
		
		return true;
	}
	
	/**
	 * 获取SIM卡联系人信息
	 * @param context
	 * @return list ArrayList类型
	 */
	public static List<CardModel> getSimContacts(Context context, boolean justCell) 
	{
		/**
		 * 必须为Context赋值
		 */
		if( context == null )
			return null;
				
		List<CardModel> cardList = null;
		
		ContentResolver cr = context.getContentResolver();
		if (cr == null) {
			return null;
		}
		
		Uri simUri = Uri.parse(JHH_SIM_CONTACTS_URI);
		if( simUri == null) {
			return null;
		}
		
		// mSortKey holds whatever a caller last stored; if this runs before getContacts or
		// getLocalContactsOnlyMobile, the order is null and the provider's default order applies.
		Cursor cursor = cr.query(simUri, null, null, null, mSortKey);
		if (cursor == null) {
			return null;
		}
		
		int contactCount = cursor.getCount();
		if( contactCount <= 0)
		{
			cursor.close();
			return null;
		}
		
		if( !cursor.moveToFirst() )
		{
			cursor.close();
			return null;
		}
		
		// 初始化联系人列表
		cardList = new ArrayList<CardModel>();
		if (cardList == null) {
			cursor.close();
			return null;
		}
		
		while( !cursor.isAfterLast() ) 
		{
			CardModel srcCard = getSimContact(context,cursor,justCell);
			if( srcCard != null )
			{
				cardList.add(srcCard);
			}
			
			if( !cursor.moveToNext() ) {
				break;
			}
		}
		
		cursor.close();
		
		return cardList;
	}
	
	/**
	 * 获取SIM卡指定联系人信息
	 * @param context
	 * @param cursor 光标对象
	 * @return card 获取到的联系人信息，没有取到的为null 否则不为null
	 */
	private static CardModel getSimContact(Context context,Cursor cursor, boolean justCell) 
	{
		if( cursor == null )
			return null;
		
		// 获取联系人名字
		String name = BaseDbHelper.getStringValue(cursor, JHH_SIM_CONTACTS_NAME);
		if( name == null ||name.length() <= 0){
			return null;
		}
		
		//获取联系人电话号码 
		String number = BaseDbHelper.getStringValue(cursor, JHH_SIM_CONTACTS_PHONE_NUMBER);
		if( number == null || number.length() <= 0){
			return null;
		}
		
		if(justCell && !CheckValidUtil.isValidPhoneNum(number)) {
			return null;
		}
		
		// 新建对象
		CardModel card =  new CardModel();
		if( card == null ) {
			return null;
		}
		
		card.mName = name;
		
		if( card.mMoblieList == null ) {
			card.mMoblieList = new ArrayList<String>();
		}
		
		if( card.mMoblieList != null ) {
			card.mMoblieList.add(number);
		}

		return card;
	}
	

	/**
	 * 判断联系人是否已经存在于手机中
	 * @param context
	 * @param card 联系人类 
	 * @return true 联系人存在于手机中, false 联系人不存在与手机中
	 */
	public static boolean isContactAlreadyExistInLocal(Context context,CardModel card)
	{
		if( context == null || card == null )
			return false;
		
		String number = getFirstPhoneNumber(card);
		if( number == null || number.length() <= 0) {
			return false;
		}
		
		ContentResolver cr = context.getContentResolver();
		if (cr == null) {
			return false;
		}
		
		// where条件
		String selection = Phone.NUMBER + "=?";
		String[] selectionArgs = { number }; 
		String sortOrder = null;
		Cursor cursor = cr.query(Data.CONTENT_URI, null, selection, selectionArgs, sortOrder);
		if (cursor == null) {
			return false;
		}
		
		int contactCount = cursor.getCount();
		if( contactCount <= 0)
		{
			cursor.close();
			return false;
		}
		
		cursor.close();
		return true;
	}
	
	
	/**
	 * 判断联系人是否已经存在于SIM卡中
	 * @param context
	 * @param card 联系人类
	 * @return true 联系人存在于SIM卡中, false 联系人不存在于SIM卡中
	 */
	public static boolean isContactAlreadyExistInSIM(Context context,CardModel card)
	{
		if( context == null || card == null )
			return false;
		
		String number = getFirstPhoneNumber(card);
		if( number == null || number.length() <= 0) {
			return false;
		}
		
		ContentResolver cr = context.getContentResolver();
		if (cr == null) {
			return false;
		}
		
		Uri simUri = Uri.parse(JHH_SIM_CONTACTS_URI);
		if( simUri == null) {
			return false;
		}
		
		Cursor cursor = cr.query(simUri, null, null, null, null);
		if (cursor == null) {
			return false;
		}
		
		int contactCount = cursor.getCount();
		if( contactCount <= 0)
		{
			cursor.close();
			return false;
		}
		
		// 比较电话号码
		if( !cursor.moveToFirst() ) {
			cursor.close();
			return false;
		}
		
		while( !cursor.isAfterLast() ) 
		{						
			String num = BaseDbHelper.getStringValue(cursor, JHH_SIM_CONTACTS_PHONE_NUMBER);
			if( num != null && num.length() > 0){
				if( num.equals(number) ) {
					cursor.close();
					return true;
				} 
			} 				
			
			if( !cursor.moveToNext() ) {
				break;
			}
		}
		
		cursor.close();
		return false;
	}
	
	
	/**
	 * 添加联系人到手机中
	 * @param context
	 * @param card 联系人类 
	 */	 
	public static boolean addLocalContact(Context context,CardModel card)  
	{
		if( context == null || card==null) {
			return false;
		}
		
		boolean ret = false;
		
		if( isContactAlreadyExistInLocal(context,card) ) {
			return true;
		}
		
		if( isContactAlreadyExistInSIM(context, card) ) {
			return true;
		}
		
		ContentResolver cr = context.getContentResolver();
		if (cr == null) {
			return false;
		}
		
		ArrayList<ContentProviderOperation> operationArray = new ArrayList<ContentProviderOperation>();
		if( operationArray == null ) {
			return false;
		}
		
		ContentProviderOperation operation = null;
		
		// This raw-contact insert must stay at index 0, because every data operation built below
		// takes its RAW_CONTACT_ID from the result at index 0.
		operation = getContactAccountCPO();
		if( operation != null ) {
			operationArray.add(operation);
		}
		
		if( card.mName != null && card.mName.length() > 0) {
			operation = getNameCPO(card.mName);
			if( operation != null ) {
				operationArray.add(operation);
			}
		}
		
		// getCompanyCPO also emits the postal address, so the address is written only when
		// mCompanyName is non-null, even if it is empty.
		if( card.mCompanyName != null ) {		
			
			ArrayList<ContentProviderOperation> companyOperationArray = getCompanyCPO(card);
			if( companyOperationArray != null && companyOperationArray.size() > 0 ) 
			{
				for( ContentProviderOperation companyOperation : companyOperationArray ) {
					operationArray.add(companyOperation);
				}
			}
		}
		
		// Only the first entry of each phone, fax and email list is written; further numbers on
		// the card are not stored.
		ArrayList<ContentProviderOperation> communicateOperationArray = getCommunicateCPO(card);
		if( communicateOperationArray != null && communicateOperationArray.size() > 0 ) 
		{
			for( ContentProviderOperation communicateOperation : communicateOperationArray ) {
				operationArray.add(communicateOperation);
			}
		}
		
		// The logo row is left out when the image cannot be decoded or encoded, without failing
		// the whole insert.
		if( card.mLogoURL != null && card.mLogoURL.length() > 0) {
			operation = getLogoCPO(card.mLogoURL);
			if( operation != null ) {
				operationArray.add(operation);
			}
		}
		
		try {
			context.getContentResolver().applyBatch(ContactsContract.AUTHORITY, operationArray);
			ret = true;
		} catch (Exception e) {
			e.printStackTrace();
			ret = false;
		}
		
		return ret;
	}
	
	/**
	 * Builds the raw-contact insert with a null account type and name, so the raw contact belongs
	 * to no account. Aggregation is disabled so the provider does not join this raw contact with
	 * existing ones.
	 */
	private static ContentProviderOperation getContactAccountCPO() 
	{
		ContentProviderOperation operation = null;
		
		ContentProviderOperation.Builder builder = 
				ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI);
		if( builder != null ) 
		{
			builder.withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null);
			builder.withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null);
			builder.withValue(ContactsContract.RawContacts.AGGREGATION_MODE, ContactsContract.RawContacts.AGGREGATION_MODE_DISABLED);

			operation = builder.build();
		}
				
		return operation;
	}
	
	/**
	 * Builds a structured-name data row holding only DISPLAY_NAME, linked to the raw contact
	 * created by operation 0 of the same batch. Returns null for a null or empty name.
	 */
	private static ContentProviderOperation getNameCPO( String name ) 
	{
		ContentProviderOperation operation = null;
		
		if( name == null || name.length() <= 0 ) {
			return null;
		}
		
		ContentProviderOperation.Builder builder = 
				ContentProviderOperation.newInsert(Data.CONTENT_URI);
		if( builder != null ) 
		{
			builder.withValueBackReference(StructuredName.RAW_CONTACT_ID, 0);
			builder.withValue(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE); 
			builder.withValue(StructuredName.DISPLAY_NAME, name);  
			
			operation = builder.build();
		}
				
		return operation;
	}
	
	/**
	 * Returns the company-name row when mCompanyName is non-empty, followed by the postal address
	 * row from getAddressCPO; only a null card gives null.
	 */
	private static ArrayList<ContentProviderOperation> getCompanyCPO( CardModel card ) 
	{
		ArrayList<ContentProviderOperation> operationArray = null;
		
		if( card == null ) {
			return null;
		}
		
		operationArray = new ArrayList<ContentProviderOperation>();
		if( operationArray == null ) {
			return null;
		}
		
		ContentProviderOperation operation = null;
		
		if( card.mCompanyName != null  && card.mCompanyName.length() > 0 ) 
		{
			operation = getCompanyNameCPO(card.mCompanyName);
			if( operation != null ) {
				operationArray.add(operation);
			}
		}
				
		operation = getAddressCPO(card);
		if( operation != null ) {
			operationArray.add(operation);
		}
		
		return operationArray;
	}
	
	/**
	 * Builds an organization row with COMPANY and TYPE_WORK. The title and department read by
	 * setCompanyInfo are not written back.
	 */
	private static ContentProviderOperation getCompanyNameCPO( String companyName ) 
	{
		ContentProviderOperation operation = null;
		
		if( companyName == null || companyName.length() <= 0 ) {
			return null;
		}
		
		ContentProviderOperation.Builder builder = 
				ContentProviderOperation.newInsert(Data.CONTENT_URI);
		if( builder != null ) 
		{
			builder.withValueBackReference(StructuredName.RAW_CONTACT_ID, 0);
			builder.withValue(Data.MIMETYPE, Organization.CONTENT_ITEM_TYPE); 
			builder.withValue(Organization.COMPANY, companyName);
			builder.withValue(Organization.TYPE, Organization.TYPE_WORK);
			
			operation = builder.build();
		}
				
		return operation;
	}
	
	/**
	 * Builds a work postal-address row carrying only the card's non-empty address fields; with all
	 * fields empty the row still carries the MIME type and TYPE_WORK.
	 */
	private static ContentProviderOperation getAddressCPO( CardModel card ) 
	{
		ContentProviderOperation operation = null;
		
		if( card == null ) {
			return null;
		}
		
		ContentProviderOperation.Builder builder = 
				ContentProviderOperation.newInsert(Data.CONTENT_URI);
		if( builder != null ) 
		{
			builder.withValueBackReference(StructuredName.RAW_CONTACT_ID, 0);
			builder.withValue(Data.MIMETYPE, StructuredPostal.CONTENT_ITEM_TYPE); 
			
			if( card.mCountry != null && card.mCountry.length() > 0 ) {
				builder.withValue(StructuredPostal.COUNTRY,card.mCountry);
			}
			
			if( card.mProvince != null && card.mProvince.length() > 0 ) {
				builder.withValue(StructuredPostal.REGION,card.mProvince);
			}
			
			if( card.mCity != null && card.mCity.length() > 0 ) {
				builder.withValue(StructuredPostal.CITY,card.mCity);
			}
			
			if( card.mDetailAddress != null && card.mDetailAddress.length() > 0 ) {
				builder.withValue(StructuredPostal.STREET,card.mDetailAddress);
			}
			
			if( card.mZipCode != null && card.mZipCode.length() > 0 ) {
				builder.withValue(StructuredPostal.POSTCODE,card.mZipCode);
			}
						
			builder.withValue(StructuredPostal.TYPE, StructuredPostal.TYPE_WORK);
			
			operation = builder.build();
		}
				
		return operation;
	}
	
	/**
	 * Emits at most four rows, in this order: the first mobile as TYPE_MOBILE, the first telephone
	 * as TYPE_WORK, the first fax as TYPE_FAX_WORK and the first email as Email.TYPE_WORK.
	 * Example: mobile [139, 138], telephone null and email [x] give two rows, 139 as a mobile
	 * number and x as a work email.
	 */
	private static ArrayList<ContentProviderOperation> getCommunicateCPO( CardModel card ) 
	{
		ArrayList<ContentProviderOperation> operationArray = null;
		
		if( card == null ) {
			return null;
		}
		
		operationArray = new ArrayList<ContentProviderOperation>();
		if( operationArray == null ) {
			return null;
		}
		
		ContentProviderOperation operation = null;
		
		if( card.mMoblieList != null ) 
		{
			String number = card.mMoblieList.get(0);
			if( number != null && number.length() > 0 ) 
			{
				operation = getPhoneCPO(number,Phone.TYPE_MOBILE);
				if( operation != null ) {
					operationArray.add(operation);
				}
			}
		}
		
		if( card.mTelephoneList != null ) 
		{
			String number = card.mTelephoneList.get(0);
			if( number != null && number.length() > 0 ) 
			{
				operation = getPhoneCPO(number,Phone.TYPE_WORK);
				if( operation != null ) {
					operationArray.add(operation);
				}
			}
		}
		
		if( card.mFaxList != null ) 
		{
			String number = card.mFaxList.get(0);
			if( number != null && number.length() > 0 ) 
			{
				operation = getPhoneCPO(number,Phone.TYPE_FAX_WORK);
				if( operation != null ) {
					operationArray.add(operation);
				}
			}
		}
		
		if( card.mEmailList != null ) 
		{
			String address = card.mEmailList.get(0);
			if( address != null && address.length() > 0 ) 
			{
				operation = getEmailCPO(address,Email.TYPE_WORK);
				if( operation != null ) {
					operationArray.add(operation);
				}
			}
		}
		
		return operationArray;
	}
	
	/**
	 * Builds a phone data row for the raw contact at batch index 0, with the given number and type
	 * constant. Returns null for a null or empty number.
	 */
	private static ContentProviderOperation getPhoneCPO( String number, int type ) 
	{
		ContentProviderOperation operation = null;
		
		if( number == null || number.length() <= 0 ) {
			return null;
		}
		ContentProviderOperation.Builder builder = 
				ContentProviderOperation.newInsert(Data.CONTENT_URI);
		if( builder != null ) 
		{
			builder.withValueBackReference(StructuredName.RAW_CONTACT_ID, 0);
			builder.withValue(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE); 
			builder.withValue(Phone.NUMBER, number);
			builder.withValue(Phone.TYPE, type);
			
			operation = builder.build();
		}
				
		return operation;
	}
	
	/**
	 * Builds an email data row for the raw contact at batch index 0, writing the address into
	 * Email.DATA with the given type. Returns null for a null or empty address.
	 */
	private static ContentProviderOperation getEmailCPO( String address, int type ) 
	{		
		ContentProviderOperation operation = null;
		
		if( address == null || address.length() <= 0 ) {
			return null;
		}
		ContentProviderOperation.Builder builder = 
				ContentProviderOperation.newInsert(Data.CONTENT_URI);
		if( builder != null ) 
		{
			builder.withValueBackReference(StructuredName.RAW_CONTACT_ID, 0);
			builder.withValue(Data.MIMETYPE, Email.CONTENT_ITEM_TYPE); 
			builder.withValue(Email.DATA, address);
			builder.withValue(Email.TYPE, type);
			operation = builder.build();
		}
				
		return operation;
	}
	
	/**
	 * Decodes the image at logoPath through ImageUtil, converts it to bytes and builds a Photo row
	 * for the raw contact at index 0. Returns null when the path is empty, decoding fails or the
	 * byte array is empty; the caller then leaves out the photo.
	 */
	private static ContentProviderOperation getLogoCPO( String logoPath ) 
	{
		ContentProviderOperation operation = null;
		
		if( logoPath == null || logoPath.length() <= 0 ) {
			return null;
		}
		
		Bitmap bitmap = ImageUtil.decodeBitmap(logoPath, 0, 0);
		if( bitmap == null ) {
			return null;
		}
		
		byte[] logo = ImageUtil.BitmapToByte(bitmap);
		if( logo == null  || logo.length <= 0) {
			return null;
		}
		
		ContentProviderOperation.Builder builder = 
				ContentProviderOperation.newInsert(Data.CONTENT_URI);
		if( builder != null ) 
		{  
			builder.withValueBackReference(StructuredName.RAW_CONTACT_ID, 0);
			builder.withValue(Data.MIMETYPE, Photo.CONTENT_ITEM_TYPE); 
			builder.withValue(Photo.PHOTO, logo);
			
			operation = builder.build();
		}
				
		return operation;
	}
	
	
	/**
	 * 添加联系人到SIM卡中
	 * @param context
	 * @param card 联系人类 
	 */
	public static void addSimContact(Context context,CardModel card) 
	{
		if( context == null || card==null) {
			return;
		}
		
		String number = getFirstPhoneNumber(card);
		if( number == null || number.length() <= 0) {
			return;
		}
		
		String name = card.mName ;
		if( name == null || name.length() <= 0) {
			return;
		}
		
		Uri simUri = Uri.parse(JHH_SIM_CONTACTS_URI);
		if( simUri == null) {
			return;
		}
		
		ContentResolver cr = context.getContentResolver();
		if (cr == null) {
			return;
		}
		
		ContentValues newValues = new ContentValues();
		if( newValues == null ) {
			return;
		}
		
		// The name is written under the tag column, while getSimContact reads names from the name
		// column.
		newValues.put(JHH_SIM_CONTACTS_TAG, name);
		newValues.put(JHH_SIM_CONTACTS_PHONE_NUMBER, number);
		cr.insert(simUri, newValues);
		
	}
	
	/**
	 * 获取联系人的第一个手机号码
	 * @param card
	 * @return number
	 */
	private static String getFirstPhoneNumber(CardModel card) 
	{
		if( card == null ) {
			return null;
		}
		
		String phoneNumber = null;
		
		if( card.mMoblieList != null) 
		{
			phoneNumber = card.mMoblieList.get(0);
			if( phoneNumber != null) {
				phoneNumber.trim();
				if( phoneNumber.length() > 0 ) {
					return phoneNumber;
				}
			}			
		} 
		
		return null;
	}	
	
	/**
	 * 获取手机联系人信息，包括名字，号码等信息
	 * @param context
	 * @return list ArrayList类型
	 */
	public static List<CardModel> getLocalContacts_2(Context context,boolean justCell) 
	{
		if( context == null )
			return null;		
		ContentResolver resolver = context.getContentResolver();
		
		if(resolver == null) {
			return null;
		}
		
		// People.DISPLAY_NAME resolves to the display_name column name, which the Phone table also
		// exposes.
		final String[] PHONES_PROJECTION = 
			{
				People.DISPLAY_NAME,
		        Phone.NUMBER
			}
		;
		// fax numbers are excluded
		final String[] contactTypes = {
				 String.valueOf(Phone.TYPE_FAX_HOME), 
				 String.valueOf(Phone.TYPE_FAX_WORK), 
				 String.valueOf(Phone.TYPE_OTHER_FAX)
		 }; 
		// The three placeholders are bound in order to the fax type values above, excluding any
		// row whose TYPE equals one of them.
		String selection = Phone.TYPE + "<>? and " + Phone.TYPE + "<>? and "  
                 + Phone.TYPE + "<>?"; 
       
		// With mSortKey set, rows come back already in name order; when it is null, callers sort
		// the result afterwards.
		Cursor localCursor = resolver.query(Phone.CONTENT_URI,PHONES_PROJECTION,selection,contactTypes,mSortKey);
		if(localCursor == null) {
			return null;
		}
		
		int contactCount = localCursor.getCount();
		if( contactCount <= 0)
		{
			localCursor.close();
			return null;
		}
		
		List<CardModel> cardList = null;
		cardList = new ArrayList<CardModel>();
		if(cardList == null) {
			return null;
		}
		
		if(localCursor.moveToFirst())
		{
			// Column indexes are looked up once before the loop, since the projection is fixed.
			int nameFieldColumnIndex = localCursor.getColumnIndex(PHONES_PROJECTION[0]);
            int numberFieldColumnIndex = localCursor.getColumnIndex(PHONES_PROJECTION[1]);
            do
            {
            	String number = localCursor.getString(numberFieldColumnIndex);
            	// Inside a do-while, continue jumps to the moveToNext condition, so a skipped row
            	// still advances the cursor.
            	if (number == null || number.length() <= 0 || (justCell && !CheckValidUtil.isValidPhoneNum(number))) {
            		continue;
            	}
            	
                CardModel card = new CardModel();
                if (card == null) {
                    break;
                }
                	
                card.mName = localCursor.getString(nameFieldColumnIndex);
                
                boolean same = false;
                
                // numbers of a contact with the same name are merged into one card
                for(CardModel cardn : cardList)
                {
                	// A null or empty name never merges, so each such row becomes its own card.
                	if("".equals(card.mName) || card.mName == null)
                		 break;
                	// Merging uses exact name equality and scans every card built so far; the
                	// appended number is not checked for duplicates.
                	if(card.mName.equals(cardn.mName)){
                		cardn.mMoblieList.add(localCursor.getString(numberFieldColumnIndex));
                		same = true;
                		break;
                	}
                }

                if(!same){
	                card.mMoblieList = new ArrayList<String>();
	                if (card.mMoblieList != null) {
	                	card.mMoblieList.add(number);
	                }
	                
	                if (card != null) {
	                	cardList.add(card);
	                }
                }
            	
            }while(localCursor.moveToNext());
		}

		localCursor.close();
		
		return cardList;
	}
	
	/**
	 * 添加联系人到手机中
	 * @param context
	 * @param card 联系人类 
	 */	
	public static boolean addLocalContact_2(Context context,CardModel card) 
	{
		if( context == null || card==null) {
			return false;
		}
		
		ContentResolver resolver = context.getContentResolver();
		if (resolver == null) {
			return false;
		}
		
		ContentValues cvValues = new ContentValues();
		if (cvValues == null) {
			return false;
		}
		
		cvValues.put(People.NAME, card.mName);
		Uri uri = resolver.insert(People.CONTENT_URI, cvValues);
		// The phones directory is appended to the new person's URI so the phone row attaches to
		// that person.
		uri = Uri.withAppendedPath(uri, People.Phones.CONTENT_DIRECTORY);
		cvValues.clear();
		
		
		cvValues.put(People.Phones.TYPE, Phone.TYPE_MOBILE);
		String phone = " ";
		if( card.mMoblieList != null) {
			phone = card.mMoblieList.get(0);
		} else if( card.mTelephoneList != null) {
			phone = card.mTelephoneList.get(0);
		}
		
		cvValues.put(People.Phones.NUMBER,phone);
		uri = resolver.insert(uri, cvValues);
		
		return (uri != null) ? true : false;
	}
	
	/**
	 * 获取联系人数量
	 * @param context
	 * @return count 联系人个数
	 */
	public static int getLocalContactCardCount(Context context)
	{
		if( context == null) {
			return 0;
		}
		
		int simCardCount = getSIMCardCount(context);
		int localCardCount = getLocalCardCount(context);
		
		return simCardCount + localCardCount;
	}
	
	/**
	 * 获取SIM卡中联系人数量
	 * @param context
	 * @return count 联系人个数
	 */
	private static int getSIMCardCount(Context context)
	{
		int count = 0;
		
		if( context == null) {
			return 0;
		}
		
		ContentResolver cr =  context.getContentResolver();
		if( cr == null ) {
			return 0;
		}
		
		Uri simUri = Uri.parse(JHH_SIM_CONTACTS_URI);
		if( simUri == null) {
			return 0;
		}
		 
		Cursor cursor = cr.query(simUri, null, null, null, mSortKey);
		if( cursor == null ) {
			return 0;
		}
		
		count = cursor.getCount();
		cursor.close();
		if( count <= 0) {
			return 0;
		}
		
		return count;
	}
	
	/**
	 * 获取手机本地联系人数量
	 * @param context
	 * @return count 联系人个数
	 */
	private static int getLocalCardCount(Context context)
	{
		/**
		 * 必须为Context赋值
		 */
		if( context == null ) {
			return 0;
		}
		
		// 联系人数量
		int contactCount = 0;

		ContentResolver resolver = context.getContentResolver();
		if( resolver == null ) {
			return 0;
		}
		
		final String[] CONTACTS_COUNT_PRO = 
		{
					BaseColumns._COUNT,
		};
	
		Cursor localCursor = null;
		try {
			localCursor = resolver.query( ContactsContract.Contacts.CONTENT_URI,
					CONTACTS_COUNT_PRO, null, null, null );
		} catch (Exception e) {
			Log.e("XCard Project","ContactsUtil.java,getLocalCardCount() failed!");
			e.printStackTrace();
		}
	
	  	if (localCursor == null) {
	  		return 0;
	  	}

	  	// With no row returned, contactCount stays 0.
	  	if( localCursor.moveToFirst() ) {
			contactCount = localCursor.getInt( 0 );
		}
		
		localCursor.close();	
		return contactCount;
	}
	
	/**
	 * Follows the same flow as getContacts but passes true to both readers, so only numbers
	 * accepted by CheckValidUtil.isValidPhoneNum reach the cards before the merge.
	 */
	public static List<CardModel> getLocalContactsOnlyMobile(Context context) {
		/**
		 * 必须为Context赋值
		 */
		if( context == null )
			return null;
				
		if (Build.VERSION.SDK_INT > 8) {
			mSortKey = "sort_key";
		} else {
			mSortKey = null;
		}
		
		List<CardModel> localCardList = null;
		List<CardModel> simCardList = null;
		List<CardModel> mergerCardList = null;
		
		localCardList = getLocalContacts_2(context, true);
		// without a sort key the query result is unsorted, so sort by spelling
		if( mSortKey == null) {
			localCardList = ChineseSpellUtil.sortList(localCardList);
		}
		
		simCardList = getSimContacts(context, true);
		
		mergerCardList = mergeContacts(localCardList, simCardList);
		
		return mergerCardList;
	}
	
}
