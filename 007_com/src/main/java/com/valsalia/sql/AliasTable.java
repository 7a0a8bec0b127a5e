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
        super(workerTable,comment, spaceId, refTable.getTableName(),
              refTable,refTable.getLabel());
        sourceTable = refTable;

        // The alias is copied only when it differs from the table name. getAlias must not return
        // null, since equals is called on it.
        if (!refTable.getTableAlias().equals(refTable.getTableName()))
           setLabel(refTable.getTableAlias()) ;


    }

}
