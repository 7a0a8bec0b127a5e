package com.dorlafen.global;

/**
 * A value that copies itself when a row or change record takes it.
 */
public interface CloneableValue {
	public Object clone();
}
