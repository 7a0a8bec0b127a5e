/*
 * Supplies a ConnectionPool and an integer session version to callers such as TransactionCallback.
 */
package com.valsalia.sql.common;

public interface SessionContext {
   ConnectionPool getConnection();

   int getSessionVersion();
}
