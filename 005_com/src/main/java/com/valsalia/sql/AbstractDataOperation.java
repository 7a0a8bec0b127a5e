/*
 * Defines a base for data operations on top of AbstractMetaDataSet. Subclasses supply
 * executeInternal, fetchRowCount, computeResult and matchesValue, and runOperation and
 * evaluateWith route calls into executeInternal and computeResult.
 */
package com.valsalia.sql;

import com.dorlafen.sql.DbValue;
import com.valsalia.concurrent.StorageConfig;
import java.sql.ResultSet;
import java.sql.SQLException;

public abstract class AbstractDataOperation extends AbstractMetaDataSet {

    protected AbstractDataOperation(String s, StorageConfig df) {
        super(s, df);
    }

    protected abstract Object executeInternal(DbValue dbvalue[], Object aobj[], ResultHolder resultholder)
            throws SQLException;

    /**
     * Discards whatever executeInternal returns, so a caller that needs the result must call
     * executeInternal itself.
     */
    protected void runOperation(DbValue[] aparadoxdouble, Object[] aobj, ResultHolder resultholder)
            throws SQLException {
        executeInternal(aparadoxdouble, aobj, resultholder);
    }

    protected abstract int fetchRowCount(DbValue[] aparadoxdouble, ResultSet resultSet)
            throws SQLException;

    protected abstract Object computeResult(Object obj, Object obj1, Object[] aobj, Object aobj1[], int ai[],
                                            boolean flag)
            throws SQLException;

    protected abstract boolean matchesValue(Object obj, boolean flag)
            throws SQLException;

    /**
     * Passes getSnapshot() as the first argument of computeResult and returns true for any
     * non-null result, Boolean.FALSE included.
     */
    protected boolean evaluateWith(Object obj, Object aobj[], Object aobj1[], int ai[], boolean flag)
            throws SQLException {
        return computeResult(getSnapshot(), obj, aobj, aobj1, ai, flag) != null;
    }
}
