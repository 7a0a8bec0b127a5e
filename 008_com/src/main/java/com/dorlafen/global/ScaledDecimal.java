package com.dorlafen.global;

import java.math.BigDecimal;

/**
 * A BigDecimal that keeps the text and the double value it was made from,
 * together with a scale for fixed-point output.
 */
public class ScaledDecimal extends BigDecimal
{
	String text;
	double value;
	int scale;

	public ScaledDecimal(double dValue, String text, int scale)
	{
		// The superclass holds the exact binary value of the double, so BigDecimal arithmetic sees
		// it rather than text.
		super(dValue);

		this.text = text;
		this.value = dValue;
		this.scale = scale;
	}

	@Override
	public double doubleValue()
	{
		return value;
	}

	/**
	 * Returns the original text.
	 */
	@Override
	public String toString()
	{
		return text;
	}

	/**
	 * Returns the value rounded half-even to the stored scale.
	 * @return
	 */
	public String toFixedString()
	{
		BigDecimal decimal = new BigDecimal(value);
		// Rounds the exact binary value, so 2.675 at scale 2 gives 2.67.
		String bd = decimal.setScale(scale, BigDecimal.ROUND_HALF_EVEN).toString();

		return bd;
	}
}
