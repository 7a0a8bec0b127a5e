package com.valsalia.sql.excel;

import com.valsalia.xml.XmlElement;
import com.valsalia.xml.parse.XmlParser;

/**
 * Holds the name, pivot, table and count attributes of an XML element.
 */

class PivotTableInfo {
	String name;
	protected boolean pivot, table;
	protected int count;

	/**
	 * A null element leaves name null, both flags false and count 0.
	 */
	PivotTableInfo(XmlElement element) {
		if (element != null) {
			name = XmlParser.getText(element, "name");
			pivot = XmlParser.getTextAsBoolean(element, "pivot");
			table = XmlParser.getTextAsBoolean(element, "table");
			count = XmlParser.getTextAsInt(element, "count");
		}
	}

}
