/*
 * Plain holder for a value string and its source string, both null at first.
 */
package com.valsalia.xml;

public class Expression {
	public String value = null;
	public String source = null;
}
