/*
 * Describes a one-bit BIT column whose value, for any row index and column name, is TRUE when the
 * AbstractQueryResult returned by getConnection reports itself read-only, otherwise FALSE.
 */
package com.valsalia.sql;

import java.sql.SQLException;
import java.sql.Types;

public class LockFlagProperty extends ColumnDescriptor {

	
   LockFlagProperty ( AbstractQueryResult results) throws SQLException {
        super(results,
            results,
            -0x1000002, "_LockFlag_", Types.BIT,
            1, 1, 0,
            0, null);
    }
    public Object getValue( int rowIndex , String columnName )
            throws SQLException {
        return ( (AbstractQueryResult)getConnection()).isReadOnly() ?
                Boolean.TRUE : Boolean.FALSE;
    }

}
