/*
 * Contract for an object that exposes its value as text.
 */
package com.dorlafen.global;

public interface ValueHolder {
	public String getText();
}
