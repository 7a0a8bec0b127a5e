/*
 * Mutable holder for one double, starting at 0.0 by default, with get-and-update helpers;
 * getAndSet and getAndAdd return the value before the change, addAndGet returns the value after
 * it, and none of them locks.
 */
package com.dorlafen.global;

public class MutableDouble {
	private double value;

	public MutableDouble() {
	}

	public MutableDouble(double value) {
		this.value = value;
	}

	public double getValue() {
		return value;
	}

	public void setValue(double value) {
		this.value = value;
	}

	public final double getAndSet(double newValue) {
		double oldValue = this.value;
		this.value = newValue;
		return oldValue;
	}

	public final double getAndAdd(double increment) {
		double v = this.value;
		this.value += increment;
		return v;
	}

	public final double addAndGet(double delta) {
		this.value += delta;
		return this.value;
	}

	public final void add(double delta) {
		this.value += delta;
	}

}
