/*
 * Declares connect, which returns an Object, and configure; both take Properties and may throw
 * SQLException.
 */
package com.valsalia.data.export.exporter;

public interface ConnectionFactory {

  public java.lang.Object connect(java.util.Properties _param) throws
      java.sql.
      SQLException;

  public void configure(java.util.Properties _d) throws java.sql.SQLException;

}
