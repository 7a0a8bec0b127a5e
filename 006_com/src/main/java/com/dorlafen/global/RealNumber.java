package com.dorlafen.global;

/**
 * A floating point number that JSON writes through its double value.
 */
public class RealNumber extends Number {
	private final double value;

	public RealNumber(double value) {
		this.value = value;
	}

	public int intValue() {
		return (int) value;
	}

	public long longValue() {
		return (long) value;
	}

	public float floatValue() {
		return (float) value;
	}

	public double doubleValue() {
		return value;
	}

	public String toString() {
		return Double.toString(value);
	}
}
