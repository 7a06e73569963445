/*
 * Validates user input in two ways. Whole-string regular expressions check mobile numbers,
 * telephone numbers and e-mail addresses. Character checks look for characters a field must not
 * contain. Null or empty input is never valid and never contains a forbidden character.
 */
package com.ralbera.middleware.util;

/**
 * 输入格式检查：手机号、电话号码、邮箱、特殊字符
 */
public class CheckValidUtil {

	/**
	 * 手机号：1 开头的 11 位数字，如 "13812345678"
	 */
	public static final String KHH_PATTERN_MOBILE = "1\\d{10}";

	/**
	 * 电话号码：可选的 "+国家码"，可选的 3 到 4 位区号加 "-"，7 到 11 位号码，可选的 "-分机号"。
	 * 如 "88888888"、"0571-88888888"、"+86-571-88888888-123"，11 位手机号也符合
	 */
	public static final String KHH_PATTERN_TELEPHONE = "(\\+\\d{1,4}-?)?(\\d{3,4}-)?\\d{7,11}(-\\d{1,6})?";

	/**
	 * 邮箱：用户名@域名，域名至少两段，如 "a.b@example.com"
	 */
	public static final String KHH_PATTERN_EMAIL = "[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)+";

	/**
	 * 引号：数据以文本拼进 SQL 与请求，不能含引号
	 */
	public static final String KHH_SPECIAL_QUOTATION = "'\"";

	/**
	 * 一般输入框不能含的字符：引号、反斜杠，以及列表的分隔符 ";"（号码、邮箱等列表以 ";" 连接保存）
	 */
	public static final String KHH_SPECIAL_CHARACTERS = KHH_SPECIAL_QUOTATION + "\\;";

	/**
	 * 保存为名字列表的输入框（拜访客户、同行人）：名字之间以 ";" 分隔，可以含 ";"，但不能含引号、反斜杠和全角分号 "；"
	 */
	public static final String KHH_SPECIAL_CHARACTERS_EX = KHH_SPECIAL_QUOTATION + "\\\uFF1B";

	/**
	 * 是否为有效手机号
	 * 
	 * @param phoneNum 号码
	 * @return true 有效，null 或空串为 false
	 */
	public static boolean isValidPhoneNum(String phoneNum) {
		return isMatch(phoneNum, KHH_PATTERN_MOBILE);
	}

	/**
	 * 是否为有效电话号码（固话或手机）
	 * 
	 * @param telePhoneNum 号码
	 * @return true 有效，null 或空串为 false
	 */
	public static boolean isValidTelePhoneNum(String telePhoneNum) {
		return isMatch(telePhoneNum, KHH_PATTERN_TELEPHONE);
	}

	/**
	 * 是否为有效邮箱
	 * 
	 * @param email 邮箱
	 * @return true 有效，null 或空串为 false
	 */
	public static boolean isValidEmail(String email) {
		return isMatch(email, KHH_PATTERN_EMAIL);
	}

	/**
	 * 是否含一般输入框不允许的字符（见 KHH_SPECIAL_CHARACTERS）
	 * 
	 * @param text 内容，null 为 false
	 */
	public static boolean isHaveSpecialCharacters(String text) {
		return containsAny(text, KHH_SPECIAL_CHARACTERS);
	}

	/**
	 * 是否含名字列表输入框不允许的字符（见 KHH_SPECIAL_CHARACTERS_EX）
	 * 
	 * @param text 内容，null 为 false
	 */
	public static boolean isHaveSpecialCharactersEX(String text) {
		return containsAny(text, KHH_SPECIAL_CHARACTERS_EX);
	}

	/**
	 * 是否含引号（备注等可以输入 ";" 的输入框只检查引号）
	 * 
	 * @param text 内容，null 为 false
	 */
	public static boolean isHaveSpecialQuotation(String text) {
		return containsAny(text, KHH_SPECIAL_QUOTATION);
	}

	private static boolean isMatch(String text, String pattern) {
		if (text == null || text.length() <= 0) {
			return false;
		}
		// String.matches requires the whole text to match, so "13812345678x" fails even though it
		// starts with a valid number. Under the telephone pattern, "0571-88888888" matches as area
		// code 0571 plus eight digits.
		return text.matches(pattern);
	}

	private static boolean containsAny(String text, String characters) {
		if (text == null || text.length() <= 0) {
			return false;
		}
		// Each forbidden character is searched for in the text, and the first one found returns
		// true. For example, "a;b" checked against KHH_SPECIAL_CHARACTERS passes the quotes and
		// the backslash and stops at ';'.
		for (int i = 0; i < characters.length(); i++) {
			if (text.indexOf(characters.charAt(i)) >= 0) {
				return true;
			}
		}
		return false;
	}
}
