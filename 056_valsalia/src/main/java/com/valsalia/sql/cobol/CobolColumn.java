package com.valsalia.sql.cobol;

import com.valsalia.msg.MessageBundle;
import com.valsalia.sql.QueryNode;
import com.valsalia.sql.ResultRow;
import com.valsalia.sql.common.SqlColumn;

/**
  * This class is used to return a row/record with meta info.
  */
class CobolColumn extends ResultRow
{
	/**
	 * The CobolItem describing this column.
	 */
	transient protected CobolItem columnDef;
	
	protected CobolColumn(QueryNode node,
		int i,
		MessageBundle m,
		int jdbcColumnIndex,
		
		CobolItem column,
		String strTempTimeZoneUS

		)
	{
		super(node,i,m,jdbcColumnIndex,column.name2,column,strTempTimeZoneUS);
		
		this.columnDef=column;
		// Every column is reported as nullable, whatever its item says.
		setNullable(1);
	}
	
	/** The item's value in the record of the buffer the column was resolved on. */
	public Object readValue(int flags,String charset) throws java.sql.SQLException
	{
		if(!(node instanceof com.valsalia.sql.RecordBuffer))
			return super.readValue(flags,charset);
		byte[] data=((com.valsalia.sql.RecordBuffer)node).data;
		return CobolItem.decodeItem(data,CobolTable.recordOffset(columnDef),columnDef.getLength(),columnDef,flags,charset);
	}

	public void copyFrom(SqlColumn column)
	{
		
		super.copyFrom(column);
		// A source that is not a CobolColumn leaves this column's columnDef as it was.
		if(column instanceof CobolColumn)
			this.columnDef=((CobolColumn)column).columnDef;
		
	}

}
