/*
 * Defines a BIT column whose value, for any row index or name, is whether the owning SessionState
 * is locked.
 */
package com.valsalia.sql;

import java.sql.SQLException;
import java.sql.Types;

public class LockFlagProperty extends ColumnDef{
    LockFlagProperty(SessionState session)throws SQLException{
        super(session,session,-16777218,"_LockFlag_",Types.BIT,1,1,0,0,null);
    }
    @Override
    public Object getValue(int rowIndex,String name)throws SQLException{
        return((SessionState)getOwner()).isLocked()?Boolean.TRUE:Boolean.FALSE;
    }
   }
