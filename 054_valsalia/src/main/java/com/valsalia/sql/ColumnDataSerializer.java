/*
 * Serializes column data as text. For each entry of columnTypes it appends the field id and the
 * type code, each as a single char and each preceded by '&'. It then appends '&' and the value
 * converted by Converter with code 1, or the raw value if that conversion throws. fieldIds and
 * columnValues must be at least as long as columnTypes.
 */
package com.valsalia.sql;

public class ColumnDataSerializer extends AbstractColumnData {

	public int[] fieldIds = null;
	public byte[][][] encodedBlocks;

	public ColumnDataSerializer(int[] fieldIds, int[] columnTypes,
			Object[] columnValues) {
		this.fieldIds = fieldIds;
		this.columnTypes = columnTypes;
		this.columnValues = columnValues;
		this.encodedBlocks = new byte[columnTypes.length][][];
	}

	public StringBuffer serialize(StringBuffer xmlDocument) {
		for (int i = 0; i < this.columnTypes.length; ++i) {
			xmlDocument.append('&');
			xmlDocument.append((char) this.fieldIds[i]);
			xmlDocument.append('&');
			xmlDocument.append((char) this.columnTypes[i]);
			xmlDocument.append('&');
			try {
				com.valsalia.expression.Converter.appendValue(xmlDocument, com.valsalia.expression.Converter.convert(this.columnValues[i],
						1, null));
			} catch (java.sql.SQLException se) {
				com.valsalia.expression.Converter.appendValue(xmlDocument, this.columnValues[i]);
			}
		}
		return xmlDocument;
	}
}
