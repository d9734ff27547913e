/*
 * Masks a phone number shown in the TextView by keeping its first three and last four characters
 * and replacing the characters between them with asterisks.
 */
package com.seldevo.nyg.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 隐藏手机号中间明文
 *
 */
public class PhoneNoTextView extends TextView {

	public PhoneNoTextView(Context context) {
		this(context, null);
	}

	public PhoneNoTextView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PhoneNoTextView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	/**
	 * Only calls with a String argument reach this overload; setText with any other CharSequence
	 * bypasses the mask.
	 */
	public void setText(String mobilesText) {
		try {
			if (!TextUtils.isEmpty(mobilesText)) {
				// For "12345678901" the middle is "4567", giving "123****8901". Shorter than seven
				// characters, substring throws, and the finally block then shows the text
				// unmasked.
				String middle = mobilesText.substring(3, mobilesText.length() - 4);
				String stars = "";
				for (int i = 0; i < middle.length(); i++)
					stars += "*";
				// 只替换前3位与后4位之间的部分
				mobilesText = mobilesText.substring(0, 3) + stars + mobilesText.substring(mobilesText.length() - 4);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			super.setText(mobilesText);
		}
	}
}
