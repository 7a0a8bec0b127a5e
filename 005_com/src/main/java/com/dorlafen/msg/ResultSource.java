/*
 * A pending message that can also supply its result as a JDBC ResultSet.
 */
package com.dorlafen.msg;

import java.sql.ResultSet;
import java.sql.SQLException;

public interface ResultSource extends PendingMessage
{
   public ResultSet getResultSet()
   throws SQLException;
}
