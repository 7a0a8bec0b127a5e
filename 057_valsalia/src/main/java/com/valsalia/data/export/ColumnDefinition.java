/*
 * Holds a column's name, data type, precision and remarks as strings set in the constructor and
 * exposed through getters; toString returns the name, so lists or combos holding it display the
 * name.
 */
package com.valsalia.data.export;

final class ColumnDefinition {
	private String name = null;
	private String dataType = null;
	private String precision = null;
	private String remarks = null;

	ColumnDefinition(String name, String dataType, String precision, String remarks) {
		this.name = name;
		this.dataType = dataType;
		this.precision = precision;
		this.remarks = remarks;
	}

	public String toString() {
		return name;
	}

	public String getDataType() {
		return dataType;
	}

	public String getPrecision() {
		return precision;
	}

	public String getRemarks() {
		return remarks;
	}
}
