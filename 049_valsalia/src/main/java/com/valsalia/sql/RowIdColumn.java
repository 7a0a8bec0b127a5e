/*
 * Defines the "_rowid_" pseudo-column, whose value is the current key of its AbstractTable3 rather
 * than stored data.
 */
package com.valsalia.sql;

import java.sql.SQLException;

public class RowIdColumn extends BaseRecord
{
	protected RowIdColumn(AbstractTable3 source_, int pos_, int serial_)
	{
		super(source_, -1, "_rowid_", pos_, 1
		, serial_, 0, 0, null);

		table = source_;
	}
	
	public Object getValue(int rowid_,String where_) throws SQLException
	{
		byte[] data=((AbstractTable3)table).currentKey();
		// With type 4 the key bytes are turned into chars and then converted; otherwise the raw
		// bytes are returned.
		if(getType()==4){
			return com.valsalia.global.ValueConverter.fromChars(com.valsalia.global.CharUtil.toChars(data));
		}else{
			return data;
		}
	}	
	
	private RowIdColumn()
	{}

	protected Object clone()
	{
		RowIdColumn col = new RowIdColumn();
		col.copyFrom(this);
		return col;
	}

	public StringBuffer appendName(StringBuffer sb_)
	{
		return sb_.append("_rowid_");
	}
}
