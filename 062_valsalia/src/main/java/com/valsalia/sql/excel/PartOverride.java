/*
 * Wraps a part override XML element, exposing its PartName as text and its ContentType. It equals
 * its own source element or any other wrapper with the same part name and content type.
 */
package com.valsalia.sql.excel;

import com.valsalia.xml.XmlElement;
import com.valsalia.xml.parse.XmlParser;

class PartOverride implements TextSource {

	XmlElement source;
	String partName;
	String contentType;

	public String getText() {
		return partName;
	}

	PartOverride(XmlElement source) {
		this.source = source;
		partName = XmlParser.getText(source, "PartName");
		contentType = XmlParser.getText(source, "ContentType");
	}

	public boolean equals(Object obj) {
		if (this == obj || source == obj)
			return true;
		if (obj instanceof PartOverride) {
			PartOverride po = (PartOverride) obj;
			return partName.equals(po.partName) && contentType.equals(po.contentType);
		}
		return false;
	}
}
