/*
 * Evaluates a sequence function inside an expression. Function code 149, NEXTVAL in the error
 * text, takes a value from the sequence's generated pool, while any other code returns the
 * generator's current value. The constructor resolves the sequence file and a key prefix once;
 * evaluate and getSqlType look the generator up through SequenceHelper.loadSequence on every call.
 */
package com.valsalia.sql;

import com.valsalia.concurrent.VirtualFile;
import com.valsalia.cache.Expression;
import com.valsalia.global.SQLState;
import com.valsalia.sql.common.TableInfo;

import java.sql.SQLException;
import java.sql.Types;

public class SequenceValue implements Expression
{
	int sequenceId;
	VirtualFile sequenceHandle;
	String sequenceName;
	int functionCode;

	protected SequenceValue(AbstractConnection connection,int functionCode,Object sequenceStringOrTableNameColumn) throws SQLException
	{
		this.functionCode = functionCode;
		TableInfo sequenceTableInfo;
		// The sequence may be given as a TableInfo or as a name string; anything else throws with
		// code 270336.
		if ( (sequenceStringOrTableNameColumn instanceof TableInfo))
		{
			sequenceTableInfo = (TableInfo)sequenceStringOrTableNameColumn;
		}
		else if( (sequenceStringOrTableNameColumn instanceof String))
		{
			sequenceTableInfo = new TableInfo( (String)sequenceStringOrTableNameColumn);
		}
		else
		{
			throw SQLState.SQLException(
					new StringBuffer().append(functionCode == 149 ? "NEXTVAL" : "CURRVAL")
					.append(" function expects a string parameter but you used ").append(sequenceStringOrTableNameColumn).append(".").toString(), 270336);
		}
		sequenceId = connection.getDefaultFetchSize();
		sequenceHandle = SequenceHelper.getSequenceFile(connection, sequenceTableInfo);
		sequenceName = AbstractTable.buildKeyPrefix(sequenceHandle, sequenceId);
	}

	public Object evaluate(int type, String colName) throws SQLException
	{
		SequenceGenerator sequenceGenerator = SequenceHelper.loadSequence(this);
		synchronized (sequenceGenerator)
		{
			// For code 149 an empty pool is first refilled by fetchNextValue, then element 0
			// becomes the value; other codes return the stored value as it is.
			if(functionCode==149)
			{
				// test availibility: exhasted cache
				if(sequenceGenerator.generated.size()==0) SequenceHelper.fetchNextValue(this,sequenceGenerator);
				// read from generated pool
				sequenceGenerator.value=(Number)sequenceGenerator.generated.get(0);
			}
			return sequenceGenerator.value;
		}
	}

	public int byteLength(int index) throws SQLException
	{
		// Sizes follow the sequence's SQL type: TINYINT 1, SMALLINT 2, INTEGER 4, and anything
		// else 8, including the BIGINT that getSqlType reports when the generator cannot be
		// loaded.
		switch(getSqlType())
		{
			case Types.TINYINT: return 1;
			case Types.INTEGER: return 4;
			case Types.SMALLINT: return 2;
			default:return 8;
		}
	}

	public int getSqlType()
	{
		try
		{
			return SequenceHelper.loadSequence(this).type;
		}
		catch (SQLException e)
		{
			return Types.BIGINT;
		}
	}

	public StringBuffer appendTo(StringBuffer sb)
	{
		return sb;
	}
}
