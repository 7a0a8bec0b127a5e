package com.valsalia.sql;

import java.sql.SQLException;

import com.dorlafen.global.Expression;

/**
 * AliasTable represent alias table(derive/view source name) table implementation
 * based on {@link ResultValue ResultValue}.
 * <p>
 */
class AliasTable
    extends ResultValue {
    /**
     * source table.
     */
    protected ResultValue sourceTable;

    /**
     * Construct table based on a alias name.
     */
    AliasTable(JoinTable workerTable
        ,Expression comment, int spaceId, ResultValue refTable)
        throws SQLException{
        super(workerTable,comment, spaceId, refTable.getName(),
              refTable,refTable.getLabel());
        sourceTable = refTable;

        // The label is copied only when it differs from the column's name.
        if (!refTable.getDisplayName().equals(refTable.getName()))
           setLabel(refTable.getDisplayName()) ;


    }

}
