/*
 * Owns a StatementHandle that is released once, either at finalization with delay -1 or through
 * closeStatement, which then clears it.
 */
package com.valsalia.sql;

abstract class CloseableHolder {
    protected transient StatementHandle statement = null;

    protected void finalize() {
        closeStatement(-1);
    }

    protected void closeStatement(int msDelay) {
        if (statement != null) {
            statement.release(msDelay);
            statement = null;
        }
    }

}
