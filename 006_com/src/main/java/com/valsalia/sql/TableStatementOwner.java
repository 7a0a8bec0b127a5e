/*
 * Exposes an AbstractTable's connection, status text, open state and schema through
 * StatementOwner. It keeps statements in openResults so that they can be force-closed together.
 */
package com.valsalia.sql;

import java.sql.ResultSet;
import java.util.Vector;

class TableStatementOwner implements StatementOwner{

  protected AbstractTable owner ;
  public  com.valsalia.concurrent.DatabaseFile getTransactionLock() {
    return this.owner.getConnection();
  }
  public  String getDatabasePath() {
        return this.owner.getStatusText();
  }
  protected TableStatementOwner(AbstractTable owner) {
    this.owner = owner;
  }
  public boolean isOpen() {
    return !this.owner.isClosed();
  }

  public String getSchema() {
    return this.owner.getSchemaName();
  }
  protected Vector openResults = new Vector();

  protected  void closeOpenResults() throws java.sql.SQLException {
    synchronized (openResults) {
      // Walks from the end while holding the vector's lock, removing each statement before calling
      // forceClose on it.
      for (int i = openResults.size() - 1; i >= 0; i--) {
        AbstractStatement statement = (AbstractStatement)openResults.elementAt(i);
        openResults.removeElementAt(i);
        statement.forceClose();
      }
    }
  }
  public ResultSet getResultSet() throws java.sql.SQLException {
    return owner.describe();
  }
}
