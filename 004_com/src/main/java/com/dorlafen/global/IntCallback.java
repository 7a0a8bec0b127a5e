/*
 * Callback that receives one int value through its accept method.
 */
package com.dorlafen.global;

public interface IntCallback{
	
	void accept(final int value);
	
}
