/*
 * Read-only bit column whose value is computed at each read: Boolean.TRUE when the wrapped result
 * set reports itself locked, otherwise Boolean.FALSE.
 */
package com.valsalia.sql;

import java.sql.SQLException;
import java.sql.Types;

public class LockFlagColumn extends ColumnFactory
{
    LockFlagColumn(BaseResultSet rs) throws SQLException
    {
	super(rs,rs,-16777218,"_LockFlag_",Types.BIT,1,1,0,0,null);
    }
    
    public Object readValue(int colp,String colName) throws SQLException
    {
	BaseResultSet rs=(BaseResultSet) getTarget();	
	return rs.isLocked()?Boolean.TRUE:Boolean.FALSE;
    }
}
