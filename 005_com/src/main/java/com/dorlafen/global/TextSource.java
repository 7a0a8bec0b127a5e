/*
 * Declares a single method, getLabel, that supplies a String label.
 */
package com.dorlafen.global;

public interface TextSource {

	public String getLabel();

	
}
