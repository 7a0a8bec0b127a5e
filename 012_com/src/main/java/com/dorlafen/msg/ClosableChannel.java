/*
 * Describes a pool member that reports its Connection and login details, and that can be tested
 * for closure and closed.
 */
package com.dorlafen.msg;

import java.sql.SQLException;

public interface ClosableChannel extends PoolMember {
  public Connection getConnection();
    
    public String getHost();

    public String getUser();

    public String getPassword();

    public String getDatabase();

    public String getAddress();
    
    public boolean isClosed();

    public void close() throws SQLException;
}
