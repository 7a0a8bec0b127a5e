/*
 * Applies the same checks as DecimalRuleSet: (12, 12) passes, while a precision of 0 or 38, or any
 * negative scale, returns a message.
 */
package com.valsalia.data.export.mapping3;

class DecimalRuleSetAlt implements PrecisionChecker {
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
