/*
 * Builds a TypeSet straight from the driver's getTypeInfo rows, adding one SqlType per row through
 * addType in driver order. The constructor swallows any exception, so a failed read leaves a set
 * holding only the rows added before the failure, possibly none.
 */
package com.valsalia.sql.types;

import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;

public class JdbcTypeLoader extends TypeSet
{
	protected JdbcTypeLoader(DatabaseMetaData metadata) 
	{
		try
		{
		  loadTypes(metadata);
		} catch(Exception _ex) { }
	}

	private void loadTypes(DatabaseMetaData metadata) throws SQLException 
	{
		ResultSet resultset = metadata.getTypeInfo();
		try {
		while(resultset.next()) 
		{
    		String typeName = resultset.getString(1);
    		int dataType = resultset.getInt(2);
    		SqlType sqltype = new SqlType(typeName,dataType);    		
			long l = resultset.getLong(3);
			// Clamps the long precision into an int, so 2147483648 or anything larger becomes
			// Integer.MAX_VALUE.
			int i=(l<Integer.MAX_VALUE ? (int)l : Integer.MAX_VALUE);
			sqltype.setSize(-10000, i);  
			
			String literalPrefix = resultset.getString(4);
			String literalPostfix = resultset.getString(5);
			String createParams = resultset.getString(6);  			
			short nullable=resultset.getShort(7);
			boolean caseSensitive=resultset.getBoolean(8);
			short searchable=resultset.getShort(9);
			boolean unsigned=resultset.getBoolean(10);
			boolean fixedPrecScale=resultset.getBoolean(11);
			int flags = 0;
			// Bit 1 comes from FIXED_PREC_SCALE. A CREATE_PARAMS value with a comma (two
			// parameters, such as "PRECISION,SCALE") sets bit 8, and any other non-null value sets
			// bit 2.
			if (fixedPrecScale)
			  flags |= 1;
			if (createParams != null) 
			{
			  if (createParams.indexOf(",") >= 0)
			    flags |= 8;
			  else	
			    flags |= 2;
			} 			
			
			// With no bits set, setFlags is not called and the SqlType keeps its initial flags.
			if (flags != 0)
			  sqltype.setFlags(flags);
			
			sqltype.setCaseSensitive(caseSensitive);
			resultset.getString(13);
			short minScale = resultset.getShort(14);
			short maxScale = resultset.getShort(15);
   			// MINIMUM_SCALE and MAXIMUM_SCALE are passed through unchanged.
   			sqltype.setScale(minScale, maxScale);			
			resultset.getInt(18);
				
    		addType(sqltype);
		}
		} finally {
			resultset.close();
		}

	}
}
