/*
 * Declares one method that returns a String description of the object.
 */
package com.valsalia.global;

public
interface Describable {
	String describe();
}
