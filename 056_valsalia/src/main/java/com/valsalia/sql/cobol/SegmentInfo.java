/*
 * Reads a key segment's size and offset from an XML node's xfd attributes.
 */
package com.valsalia.sql.cobol;

class SegmentInfo {

	protected void readAttributes(com.valsalia.xml.XmlNode node) {

		this.length = com.valsalia.xml.parse.XmlReader.getInt(node, "xfd:segment-size");
		this.offset = com.valsalia.xml.parse.XmlReader.getInt(node, "xfd:segment-offset");
	}
	int length;
	int offset;
}
