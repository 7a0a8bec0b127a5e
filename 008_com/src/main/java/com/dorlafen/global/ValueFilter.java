/*
 * Callback deciding whether a value passes, given a nonZeroOnly flag.
 */
package com.dorlafen.global;

public interface ValueFilter {
	public boolean accepts(Object value, boolean nonZeroOnly);

}
