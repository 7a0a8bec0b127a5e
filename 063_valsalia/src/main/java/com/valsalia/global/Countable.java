/*
 * Declares one method through which an implementer reports its count.
 */
package com.valsalia.global;

public interface Countable {

	public int count();
}
