package com.valsalia.sql;

import com.valsalia.global.ByteUtil;
import com.valsalia.global.ObjectArrayUtil;

import java.sql.SQLException;

/**
 * Pseudo-column "_rowid_" with column index -1.
 */
public class RowIdColumn extends ColumnDef {

	
	protected RowIdColumn(AbstractTable2 table, int align, int bitInfo) {
		super(table, -1, "_rowid_", align, 1,
			bitInfo, 0, 0, null);
		this.table = table;
	}
 
	
	/**
	 * The value comes from the table's saveState(), as a join reads a column's value (evaluate).
	 * Type 4 reads those bytes as a long; other types return the raw bytes.
	 */
	public Object evaluate(int key,String type) throws SQLException {
		byte[] id = ((AbstractTable2)table).saveState();
		if (getSqlType() == 4) {
			return ObjectArrayUtil.wrap(ByteUtil.readLong(id));
		} else {
			return id;
		}
	}
	

	/**
	 * Only clone() uses this. It fills the fields through copyFrom.
	 */
	private RowIdColumn() {} // for clone()
	protected Object clone() {
		RowIdColumn other = new RowIdColumn();
		other.copyFrom(this);
		return other;	
	}

	public StringBuffer appendName(StringBuffer rowBuf) {

		return rowBuf.append("_rowid_");
	}
	
}
