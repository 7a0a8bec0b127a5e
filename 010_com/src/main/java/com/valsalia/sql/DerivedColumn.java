package com.valsalia.sql;

import com.valsalia.sql.StatementInfo;
import java.sql.SQLException;

class DerivedColumn extends ColumnValue {
    protected ColumnValue sourceTable;

    /**
     * Keeps the source column. Its alias is copied only when it differs from its name, so getAlias
     * must not return null.
     */
    DerivedColumn(JoinTable joinTable,  
                  StatementInfo info,
                  int index,
                  ColumnValue column) throws SQLException{
        super(joinTable, info, index,  
              column.getName(), column, column.getSqlType());
        this.sourceTable=column;
        if(!column.getAlias().equals(column.getName()))
            this.setAlias(column.getAlias());
    }
}
