/*
 * Unsynchronized mutable float; getAndAdd returns the value before adding, addAndGet the value
 * after.
 */
package com.dorlafen.global;

public class FloatHolder {
	private float value;
	public float getValue() {return value;}
	public void setValue(float value) {this.value = value;}
	public final float getAndSet(float newValue) {
        float old = value;
        value = newValue;
        return old;
    }
	/**
	 * With value 1.5, getAndAdd(2) returns 1.5 and leaves 3.5.
	 */
	public final float getAndAdd(float f) {
        float old = value;
        value += f;
        return old;
    }
	public final float addAndGet(float f) {
		value += f;
		return value;
	}
	public final void add(float f) {
		value += f;
	}
}
