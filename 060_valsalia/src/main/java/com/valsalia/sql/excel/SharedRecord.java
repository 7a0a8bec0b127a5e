/*
 * A computed column that passes an ExcelColumnValue's sqlType2 and describe(pvalue) to its base
 * constructor and keeps that object in a transient field, which Java serialization skips.
 */
package com.valsalia.sql.excel;

import com.valsalia.sql.Column;
import com.valsalia.sql.ComputedColumn;
import com.valsalia.sql.RecordCursor;
import com.valsalia.sql.common.QualifiedName;

final class SharedRecord extends ComputedColumn{
	transient ExcelColumnValue sheet;
	protected SharedRecord(RecordCursor pcursor, int prow, QualifiedName pqname, ExcelColumnValue psheet, String pvalue) {
		super(pcursor, prow, pqname, psheet.sqlType2, psheet.describe(pvalue), psheet, pvalue);
		sheet=psheet;
	}
	private SharedRecord(){
		
	}
	protected Object clone(){
		SharedRecord r2=new SharedRecord();
		r2.copyFrom(this);
		return r2;
	}
	/**
	 * The cast throws ClassCastException for any other Column type, after the base fields were
	 * already copied.
	 */
	public void copyFrom(Column otherColumn){
		super.copyFrom(otherColumn);
		this.sheet=((SharedRecord)otherColumn).sheet;
	}
	
	
}
