/*
 * Returns null for a precision of 1 through 37 with a scale of 0 through precision, and an error
 * message otherwise. For example, (10, 2) passes, while (38, 0) and (5, 6) do not.
 */
package com.valsalia.data.export.mapping3;

class DecimalRuleSet implements PrecisionChecker {
	public String validate(int precision, int scale) {
		if (precision <= 0 || precision >= 38) {
			return "precision should be between 1~38";
		}
		if (scale > precision ||
			scale < 0) {
			return "scale should be greater than precision and cannot be positive";
		}
		return null;
	}
}
