package com.valsalia.sql;

import com.valsalia.sql.StatementInfo;
import java.sql.SQLException;

class DerivedColumn extends ColumnValue {
    protected ColumnValue sourceTable;

    /**
     * Keeps the source column. Its label (getColumnName) is copied only when it differs from its name (text), so the label
     * must not return null.
     */
    DerivedColumn(JoinTable joinTable,  
                  StatementInfo info,
                  int index,
                  ColumnValue column) throws SQLException{
        super(joinTable, info, index,  
              column.getText(), column, column.getOriginalName());
        this.sourceTable=column;
        if(!column.getColumnName().equals(column.getText()))
            this.setColumnName(column.getColumnName());
    }
}
