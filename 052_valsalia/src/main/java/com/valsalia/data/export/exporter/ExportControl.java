/*
 * Extends ExportTarget with getters for a source and a target JDBC Connection.
 */
package com.valsalia.data.export.exporter;

import java.sql.Connection;

public interface ExportControl extends ExportTarget {

  public Connection getSourceConnection();

  public Connection getTargetConnection();

}
