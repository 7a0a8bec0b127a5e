package com.valsalia.sql.cobol;

class SegmentInfo {

	protected void readAttributes(com.valsalia.xml.XmlNode node) {

		this.segmentSize = com.valsalia.xml.parse.XmlReader.getInt(node, "xfd:segment-size");
		this.segmentOffset = com.valsalia.xml.parse.XmlReader.getInt(node, "xfd:segment-offset");
	}
	int segmentSize;
	int segmentOffset;
}
