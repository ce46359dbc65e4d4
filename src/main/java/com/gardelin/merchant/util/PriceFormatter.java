/*
 * Formats an integer amount of cents as a yuan string with two decimals.
 */
package com.gardelin.merchant.util;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

public class PriceFormatter {
	static DecimalFormat decimalFormat = new DecimalFormat("######0.00");
	static DecimalFormat integerFormat = new DecimalFormat("######0");

	public static String formatYuan(int cents) {
		NumberFormat chinese = NumberFormat.getCurrencyInstance(Locale.CHINA);
		chinese.setMaximumFractionDigits(2);
		chinese.setRoundingMode(RoundingMode.HALF_UP);
		chinese.setGroupingUsed(false);

		// Dividing by 100.0 keeps the fraction: 1234 gives 12.34 and returns "¥12.34", while 5
		// gives "¥0.05" because the pattern forces a leading 0 and two decimals.
		double yuan = cents / 100.0;
		return "¥" + decimalFormat.format(yuan);
	}
}
