/*
 * Formats a postal address as one string, in an order chosen by the system language. getAddress
 * uses the Chinese form when the language string contains "zh". It uses the English form
 * otherwise, including when no language is reported.
 */
package com.ralbera.cardboo.util;

import com.ralbera.middleware.util.SystemUtil;

public class AddressUtil {
	
	public static String getAddress(String country, String province, String city, String detail) {
	
		String lg = SystemUtil.getLanguage();
		
		if (lg == null)
		{
			return getAddressEn(country, province, city, detail);
		}
		
		if (lg.contains("zh") == true)
		{
			return getAddressZh(country, province, city, detail);
		}
	
		return getAddressEn(country, province, city, detail);
	}
	
	/**
	 * Joins detail, city and province with commas and skips empty parts. The comma goes before
	 * city and before province, so with no detail, city "A" and province "B" give ",A,B".
	 */
	private static String getAddressEn(String country, String province, String city,
			String detail)
	{
		String address = null;
		do // replace GOTO, begin
		{
			 StringBuffer szAddr = new StringBuffer();
			 if ( szAddr == null )
			 {
				 break; // replace goto
			 }
			 
			 if ( detail != null && detail.length() > 0 )
			 {
				 szAddr.append(detail);
			 }
			 
			 if ( city != null && city.length() > 0 )
			 {
				 szAddr.append(',');
				 szAddr.append(city);
			 }
			 
			 if ( province != null && province.length() > 0 )
			 {
				 szAddr.append(',');
				 szAddr.append(province);
			 }

			 address= szAddr.toString();
		}
		while ( false );
		
		return address;
	}
	
	/**
	 * Concatenates province, city and detail with no separators, from the largest unit down.
	 */
	private static String getAddressZh(String country, String province, String city,
			String detail)
	{
		String address = null;
		do // replace GOTO, begin
		{
			 StringBuffer szAddr = new StringBuffer();
			 if ( szAddr == null )
			 {
				 break; // replace goto
			 }
			 
			 // The province is left out when it equals any of these six names, compared ignoring
			 // case.
			 if ( province != null && province.length() > 0  && (province.equalsIgnoreCase("北京市") == false)
					 && (province.equalsIgnoreCase("天津市") == false)
					 && (province.equalsIgnoreCase("上海市") == false)
					 && (province.equalsIgnoreCase("重庆市") == false)
					 && (province.equalsIgnoreCase("香港") == false)
					 && (province.equalsIgnoreCase("澳门") == false))
			 {
				 szAddr.append(province);
			 }
			 
			 if ( city != null && city.length() > 0 )
			 {
				 szAddr.append(city);
			 }

			 if ( detail != null && detail.length() > 0 )
			 {
				 szAddr.append(detail);
			 }
			 
			 address= szAddr.toString();
		}
		while ( false );
		
		return address;
	}

}
