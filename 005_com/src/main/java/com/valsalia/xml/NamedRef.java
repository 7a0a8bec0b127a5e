/*
 * Pairs a name with a LocationStep; the constructor sets both fields.
 */
package com.valsalia.xml;

import com.valsalia.xml.xpath.LocationStep;

public class NamedRef {
	protected LocationStep context;
	protected String name;

	public NamedRef(LocationStep context, String name) {
		this.context = context;
		this.name = name;
	}
}
