/*
 * The text framework calls filter for every edit, and it returns the part of the new text that
 * fits under mMaxLength: null to accept all of it, an empty string to reject it, or a shortened
 * prefix.
 */
package com.ralbera.cardboo.ui.inputfilter;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * 限制编辑框输入长度的过滤器：内容最多mMaxLength个字符，每个字符（汉字、字母、数字）都算一个。
 * Input that would pass the limit is cut to the part that still fits; nothing is accepted once the
 * limit is reached.
 */
public class EditTextLenghtInputFilter implements InputFilter {
	private int mMaxLength = 0;

	public EditTextLenghtInputFilter(int maxLength) {
		mMaxLength = maxLength;
	}

	@Override
	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
		// 保留的原有内容长度（被替换的部分不计）
		int keep = mMaxLength - (dest.length() - (dend - dstart));
		// Lengths count UTF-16 chars; with a maximum of 10, 8 chars present and nothing selected,
		// keep is 2, so typing "abcd" keeps "ab".
		if (keep <= 0) {
			return "";
		}
		if (keep >= end - start) {
			// 全部接受
			return null;
		}
		keep += start;
		// 不把代理对拆开
		if (Character.isHighSurrogate(source.charAt(keep - 1))) {
			// Stepping back one drops a high surrogate whose low half would be cut off; if it was
			// the only char left, nothing is inserted.
			--keep;
			if (keep == start) {
				return "";
			}
		}
		return source.subSequence(start, keep);
	}
}
