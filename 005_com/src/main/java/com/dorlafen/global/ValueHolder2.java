/*
 * Declares one accessor through which implementers expose a held value as Object.
 */
package com.dorlafen.global;

public interface ValueHolder2 {
	Object getValue();
}
