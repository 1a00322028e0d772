/*
 * Input filter that accepts an edit only if the resulting text is a price with at most two
 * decimals.
 */
package com.norvitix.util;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * 价格输入：只允许数字和一个小数点，小数最多两位
 */
public class PriceInputFilter implements InputFilter {

	@Override
	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
		// Builds the text as it would read after the edit; null keeps the edit and "" cancels it.
		// For example, "12.3" plus "4" is allowed, but a further "5" is rejected.
		String result = dest.subSequence(0, dstart).toString() + source.subSequence(start, end)
				+ dest.subSequence(dend, dest.length());
		return result.matches("\\d*(\\.\\d{0,2})?") ? null : "";
	}
}
