package com.valsalia.sql.cobol;

class KeyColumn {
	protected void readAttributes(com.valsalia.xml.XmlNode node) {
		this.keyColumnName = com.valsalia.xml.parse.XmlReader.getString(node, "xfd:key-column-name");
	}
	String keyColumnName;
}
