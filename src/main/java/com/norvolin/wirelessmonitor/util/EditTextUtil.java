package com.norvolin.wirelessmonitor.util;

import android.text.InputFilter;
import android.text.Spanned;
import android.widget.EditText;

import java.math.BigDecimal;

public class EditTextUtil {

	/**
	 * Accepts an edit only if the whole resulting text is an unsigned decimal: digits with at most
	 * one '.'. A rejected edit leaves the text unchanged. The filter also runs on setText.
	 */
	public static final InputFilter DECIMAL_FILTER = new InputFilter() {
		@Override
		public CharSequence filter(CharSequence source, int start, int end,
				Spanned dest, int dstart, int dend) {
			String result = dest.subSequence(0, dstart).toString()
					+ source.subSequence(start, end)
					+ dest.subSequence(dend, dest.length());
			if (result.matches("[0-9]*\\.?[0-9]*")) {
				return null;
			}
			return dest.subSequence(dstart, dend);
		}
	};

	/**
	 * Shows value in plain decimal notation with the digits of Float.toString and without trailing
	 * zeros (5.0 shows as "5"), so textToDBFloatValue returns the same float. On a field using
	 * DECIMAL_FILTER, NaN, infinities and negative values are rejected and leave the field empty.
	 */
	public static void setPriceFromDBValue(EditText editText, float value) {
		String text = Float.toString(value);
		if (!Float.isNaN(value) && !Float.isInfinite(value)) {
			text = new BigDecimal(text).stripTrailingZeros().toPlainString();
		}
		editText.setText(text);
	}

	/**
	 * Empty or unparsable text (such as ".") gives 0.
	 */
	public static float textToDBFloatValue(EditText editText) {
		try {
			return Float.parseFloat(editText.getText().toString());
		} catch (NumberFormatException e) {
			return 0f;
		}
	}
}
