package com.valsalia.global;

/**
 * A value that makes its own deep copy, as ValueConverter.deepCopy2 asks of it.
 */
public interface CopyableValue {
	Object deepClone();
}
