/*
 * Takes a key column's name from the node's xfd:key-column-name value.
 */
package com.valsalia.sql.cobol;

class KeyColumn {
	protected void readAttributes(com.valsalia.xml.XmlNode node) {
		this.name = com.valsalia.xml.parse.XmlReader.getString(node, "xfd:key-column-name");
	}
	String name;
}
