/*
 * An expression for a sequence's NEXTVAL (function 149) or CURRVAL. The sequence is resolved at
 * construction from a column descriptor or from a name that may be qualified with a table and a
 * dot. Construction fails unless the sequence file exists, and it records a key built from the
 * file and the connection's max block size. evaluate gets a SequenceGenerator for this expression
 * from SequenceManager and synchronizes on it. getType and compare read the generator's count as
 * the SQL type.
 */
package com.valsalia.sql;

import com.valsalia.expression.ExprWrapper;
import com.valsalia.expression.Expression;
import com.valsalia.global.SQLState;

import java.sql.SQLException;

public class SequenceFunction implements Expression {
	int handle; 
	///< the associated sequence file
	com.valsalia.concurrent.AbstractFile sequence;
	String sequenceName;
	///< currval or nextval function
	int function; 

	protected SequenceFunction(BaseConnection conn, int function, Object sequenceName)
	throws SQLException {
		this.function = function;
		if(sequenceName instanceof ExprWrapper) {
			sequenceName = ((ExprWrapper)sequenceName).getTarget();
		}
		com.valsalia.sql.common.ColumnMeta col;
		if(sequenceName instanceof com.valsalia.sql.common.ColumnMeta) {
			col = (com.valsalia.sql.common.ColumnMeta)sequenceName;
		} else if(sequenceName instanceof String) {
			String sPreval = (String)sequenceName;
			int nFillName;
			String szFileName;
			// a dotted name is split into table and sequence parts
			if((nFillName = sPreval.indexOf('.')) > 0 && nFillName < sPreval.length()){
				szFileName = sPreval.substring(0, nFillName);
				sPreval = sPreval.substring(nFillName + 1);
				col = new com.valsalia.sql.common.ColumnMeta(szFileName, null, sPreval, null);
			}else{
				col = new com.valsalia.sql.common.ColumnMeta(sPreval);
			}
		} else {
			throw SQLState.SQLException(
				new StringBuffer().append(function == 149?"NEXTVAL":"CURRVAL").append(" function expects a string parameter but you used ").append(sequenceName)
					.append(".").toString(), 270336);  
		}
		
		handle = conn.getMaxBlockSize();
		///< make sure that it's valid and the table exists
		sequence = SequenceManager.getSequenceFile(conn, col);
		if(!sequence.isUncompressedFile()) {
			throw SQLState.SQLException(
			new StringBuffer().append("Failed to get sequence ").append(sequence).append(" because it doesn't exist.").toString(),212992);
		}
		this.sequenceName=AbstractTable2.buildKey(sequence,handle);
	}
	
	public Object evaluate(int fnParamLimit, String szEvalHint) throws SQLException 
	{
		SequenceGenerator values = SequenceManager.getSequence(this);
		
		synchronized(values) {
			// NEXTVAL takes the next cached value, loading more when none is left
			if(function == 149) {				
				// The cache is refilled only when it is empty, and then its first value is
				// removed. CURRVAL skips this step and returns the last value taken.
				if(values.values.size() == 0){
					SequenceManager.readSequence(this,values);
				} 
				values.value = (Number)values.values.remove(0);				
			}
			return values.value;
		}
	}
	
	// byte size of the sequence's SQL type
	public int compare(int dwTypeHint) throws SQLException {
		// Maps java.sql.Types codes to byte sizes: TINYINT (-6) to 1, INTEGER (4) to 4, SMALLINT
		// (5) to 2, and every other code, such as BIGINT, to 8.
		switch(getType()) {
			case -6:
				return 1;
			case 4:
				return 4;
			case 5:
				return 2;					
			default:
				return 8;					
		}
	}
		
	public int getType() {
		try {
			return SequenceManager.getSequence(this).count;
		} catch(SQLException e) {
			// Falls back to -5, which is BIGINT in java.sql.Types, when the generator cannot be
			// obtained.
			return -5;
		}
	}

	public StringBuffer appendTo(final StringBuffer sb) {
		return sb;
	}
}
