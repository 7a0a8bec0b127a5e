/*
 * A parameter column that also keeps its ExcelColumn descriptor; clone builds an empty instance
 * and copies fields in, sharing the same descriptor reference.
 */
package com.valsalia.sql.excel;

final class ExcelColumn2 extends com.valsalia.sql.ParameterColumn {

	transient ExcelColumn descriptor;

	protected ExcelColumn2(com.valsalia.sql.RowSource stat, int position,
			com.valsalia.sql.common.ObjectName alias, ExcelColumn type, String formula) {
		super(stat, position, alias, type.length, type.describeAs(formula), type, formula);
		descriptor = type;
	}

	private ExcelColumn2() {
	}

	public Object clone() {
		ExcelColumn2 c = new ExcelColumn2();
		c.copyFrom(this);
		return c;
	}

	public void copyFrom(com.valsalia.sql.ResultColumn c2) {
		super.copyFrom(c2);
		// c2 must be an ExcelColumn2, or this cast throws.
		this.descriptor = ((ExcelColumn2) c2).descriptor;
	}

}
