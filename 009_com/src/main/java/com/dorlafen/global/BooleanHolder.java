package com.dorlafen.global;

/**
 * Mutable boolean box; getAndSet is a plain read then write, without synchronization.
 */
public class BooleanHolder {
	private boolean flag;
	public boolean get() {
		return flag;
	}
	public void set(boolean flag) {
		this.flag = flag;
	}
	public final boolean getAndSet(boolean newValue) {
        boolean old = flag;
        flag = newValue;
        return old;
    }
}
