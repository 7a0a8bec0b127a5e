/*
 * Wraps one relationship XML element, reading its Id, Type and Target values once at construction
 * and keeping the element; getTarget and getText both return the target path.
 */
package com.valsalia.sql.excel;

class Relationship implements HasTarget, TextSource {

	public String getTarget() {
		return targetPath;
	}

	/**
	 * A relationship read as a part path is its target.
	 */
	public String getText() {
		return targetPath;
	}

	com.valsalia.xml.XmlElement xmlNode;
	String relationId;
	String relationType;
	String targetPath;

	Relationship(com.valsalia.xml.XmlElement element) {
		xmlNode = element;
		relationId = com.valsalia.xml.parse.XmlParser.getText(element, "Id");
		relationType = com.valsalia.xml.parse.XmlParser.getText(element, "Type");
		targetPath = com.valsalia.xml.parse.XmlParser.getText(element, "Target");
	}

}
