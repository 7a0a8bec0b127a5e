/*
 * Declares operations to set a flag and to test whether a given flag is set or clear.
 */
package com.dorlafen.global;

public interface Handle {
	public void setFlag(int bit) ;
	public boolean isFlagSet(int bit) ;
	public boolean isFlagClear(int bit) ;
}
