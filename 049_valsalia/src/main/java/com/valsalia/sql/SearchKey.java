/*
 * Index lookup values tagged with an operation code; appendTo writes the tag and then each column
 * id and value, each preceded by '&'.
 */
package com.valsalia.sql;

import com.valsalia.expression.Evaluator;

import java.sql.SQLException;

public class SearchKey extends IndexedValues{

	public byte[][] binaryKeys;
	public int tag;

	public SearchKey(int tag, int[] columnIds, Object[] values){
		this.columnIds=columnIds;
		this.tag=tag;
		this.values=values;
	}

	public StringBuffer appendTo(StringBuffer sb){
		sb.append('&');sb.append((char)tag);
		for(int i=0;i<columnIds.length;i++){
			sb.append('&');sb.append((char)columnIds[i]);
			sb.append('&');
			try{
				// If conversion throws, the raw value is appended instead, so the string is still
				// produced.
				Evaluator.appendValue(sb,Evaluator.convertValue(values[i],1,null));
			}catch(SQLException e){
				Evaluator.appendValue(sb,values[i]);
			}
		}
		return sb;
	}
}
