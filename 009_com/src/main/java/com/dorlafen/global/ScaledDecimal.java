package com.dorlafen.global;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * BigDecimal that keeps the original double, a preformatted text and a scale for rescaled output.
 */
public class ScaledDecimal extends BigDecimal {

	String text;
	double value;

	int scale;

	/**
	 * super(value) keeps the exact binary value of the double. doubleValue and toString return the
	 * stored double and text instead.
	 */
	public ScaledDecimal(double value, String format, int scale) {
		super(value);
		this.text = format;
		this.value = value;
		this.scale = scale;
	}

	@Override
	public double doubleValue() {
		return this.value;
	}

	@Override
	public String toString() {
		return this.text;
	}

	/**
	 * Rounds the exact double half-even, so 2.5 at scale 0 gives "2" and 3.5 gives "4".
	 */
	public String formatScaled() {
		return new BigDecimal(this.value).setScale(scale, RoundingMode.HALF_EVEN).toString();
	}

}
