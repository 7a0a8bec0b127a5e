/*
 * Appends a parameter list to a buffer as '&' and the delimiter as a char, then '&', the parameter
 * index as a char, '&' and the value for each parameter. Each value is first run through
 * SqlExpression.evaluateOp with the delimiter and field type. If that throws SQLException, the raw
 * value is appended instead. Indexes and values are paired by position.
 */
package com.valsalia.sql;

import com.valsalia.aggregate.ExpressionHelper;

import java.sql.SQLException;

public class ParamEncoder extends ParamBase {
	public int delimiter;
	public byte[][] rawValues;

	public ParamEncoder( 
            int delimiter,  int[] paramIndexes, 
            Object[] paramValues, int fieldType 
        )
	{
		this. paramIndexes = paramIndexes;
		this. delimiter = delimiter;
		this. paramValues = paramValues;
		this. fieldType = fieldType;
	}

	@Override
	public StringBuffer appendTo( StringBuffer buf )
	{
            buf.append( '&' );
            buf.append((char)delimiter );

            for( int k = 0; k < paramIndexes.length; k++ ) {
          	// Concat '&id&value' to the buffer
    		buf.append( '&' );
            buf.append( (char)paramIndexes[k] );
            buf.append( '&' );

            try {  // Try to encode the value as a SQL expression
                ExpressionHelper.appendValue(
								buf, 
							com.valsalia.aggregate.SqlExpression.evaluateOp(
								delimiter, paramValues[k], fieldType, null ) );
            }
            catch( SQLException e ) {
            	// Append the raw value
              ExpressionHelper.appendValue( buf, paramValues[k] );
            }
         }

        return buf;
    }
}
