/*
 * Wraps one mutable string field that code in this package can read and set.
 */
package com.valsalia.xml;

class TextHolder {
	String text;
	TextHolder(String text) {
		this.text = text;
	}
}
