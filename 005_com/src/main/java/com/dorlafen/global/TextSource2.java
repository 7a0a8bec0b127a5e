/*
 * Declares one no-argument method, asText, that returns a String.
 */
package com.dorlafen.global;

public interface TextSource2 {
	String asText();
}
