/*
 * Holds a single name, stored as given by the constructor.
 */
package com.valsalia.xml;

public class NamedEntry {
	public NamedEntry(String name) {
		this.name = name;
	}

	protected String name;
}
