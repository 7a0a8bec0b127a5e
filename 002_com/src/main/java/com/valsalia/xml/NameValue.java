/*
 * Pairs a name with a value. A null name is stored as the empty string, while the value may stay
 * null.
 */
package com.valsalia.xml;

public class NameValue {

	protected String name;

	protected String value;

	public NameValue(String name, String value) {
		if (name == null) {
			name = "";
		}
		this.name = name;
		this.value = value;
	}
}
