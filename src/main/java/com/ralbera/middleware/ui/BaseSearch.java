/*
 * Builds a lowercase search string for a name from its text, its full pinyin and its pinyin
 * initials, and tests whether a typed key occurs anywhere in such a string. A subclass builds the
 * string once per name with doBuildString and then calls isFound for each key. That way "zs" or
 * "zhang" finds a Chinese name.
 */
package com.ralbera.middleware.ui;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import java.util.Locale;

/**
 * 快速搜索的基类：生成名字的搜索串（原文、全拼、首字母），在搜索串中查找关键字
 */
public abstract class BaseSearch {

	/**
	 * 搜索串各部分之间的分隔
	 */
	protected static final String KHH_SEARCH_SEPARATOR = " ";

	private HanyuPinyinOutputFormat mPinyinFormat = null;

	public BaseSearch() {
		// This format gives lowercase syllables without tone marks and writes ü as v, so keys can
		// be typed on a plain keyboard.
		mPinyinFormat = new HanyuPinyinOutputFormat();
		mPinyinFormat.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		mPinyinFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		mPinyinFormat.setVCharType(HanyuPinyinVCharType.WITH_V);
	}

	/**
	 * 生成一个名字的搜索串：小写的原文、全拼、拼音首字母，各以空格结尾。
	 * 如 "张三" 得到 "张三 zhangsan zs "。128 以内的字符原样保留；
	 * 多音字只取第一个读音；没有读音的汉字只留在原文里
	 * 
	 * @param str 名字
	 * @return 搜索串，str 为 null 时为 null
	 */
	protected String doBuildString(String str) {
		if (str == null) {
			return null;
		}
		String lower = str.toLowerCase(Locale.ENGLISH);
		StringBuilder fullSpell = new StringBuilder();
		StringBuilder firstSpell = new StringBuilder();
		for (int i = 0; i < lower.length(); i++) {
			char c = lower.charAt(i);
			if (c > 128) {
				try {
					String[] pinyinArray = PinyinHelper.toHanyuPinyinStringArray(c, mPinyinFormat);
					if (pinyinArray != null && pinyinArray.length > 0 && pinyinArray[0].length() > 0) {
						fullSpell.append(pinyinArray[0]);
						firstSpell.append(pinyinArray[0].charAt(0));
					}
				} catch (BadHanyuPinyinOutputFormatCombination e) {
					e.printStackTrace();
				}
			} else {
				// Non-Chinese characters go into both spellings unchanged. So "li张" gives the full
				// spelling "lizhang" and the initials "liz", not "lz".
				fullSpell.append(c);
				firstSpell.append(c);
			}
		}
		StringBuilder result = new StringBuilder();
		result.append(lower).append(KHH_SEARCH_SEPARATOR);
		result.append(fullSpell).append(KHH_SEARCH_SEPARATOR);
		result.append(firstSpell).append(KHH_SEARCH_SEPARATOR);
		return result.toString();
	}

	/**
	 * 关键字是否出现在搜索串中（不分大小写，关键字去掉首尾空白）
	 * 
	 * @param searchStr 搜索串
	 * @param key 关键字
	 * @return true 找到，任一为 null 时为 false
	 */
	protected boolean isFound(String searchStr, String key) {
		if (searchStr == null || key == null) {
			return false;
		}
		// A key that is empty after trimming matches every string, because indexOf of an empty
		// string is 0.
		return searchStr.toLowerCase(Locale.ENGLISH)
				.indexOf(key.trim().toLowerCase(Locale.ENGLISH)) >= 0;
	}
}
