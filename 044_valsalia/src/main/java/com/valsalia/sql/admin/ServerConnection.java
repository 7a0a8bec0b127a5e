package com.valsalia.sql.admin;

import com.valsalia.sql.common.ConnectionEntry;
import com.valsalia.sql.common.QualifiedName;
import com.valsalia.sql.common.RemoteConnection;
import com.valsalia.sql.common.SessionBase;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

/**
 * Used to holder sphinx connection information.
 *
 */
public class ServerConnection extends QualifiedName implements RemoteConnection {
  private int timeout;
  private SessionBase owner;
  private boolean closed = false;

  /**
   * webUrl becomes the catalog, oldUrl the schema and host_name the label. timeout is what
   * getStatus returns.
   */
  public ServerConnection(int timeout, String webUrl, String oldUrl, String name_En,
                          String host_name, SessionBase owner) {
    super(name_En);
    this.timeout = timeout;
    setLabel(host_name);
    setCatalog(webUrl);
    setSchema(oldUrl);
    this.owner = owner;
  }

  public SessionBase getQuery() {
    return this.owner;
  }

  /**
   * Reports the open or closed state, not a URL.
   */
  public String getUrl() {
    return (closed ? "CLOSED" : "OPEN");
  }

  public ConnectionEntry getHandle() {
    return owner.getHandle();
  }

  /**
   * return connections id
   * @return int
   */
  public int getStatus() {
    return timeout;
  }

  /**
   * A closed connection reports read-only.
   */
  public boolean isReadOnly() {
    return closed;
  }

  /**
   * Only the first call notifies the owner with type 301. closed is set first, so later calls do
   * nothing even if that notification throws.
   */
  public void execute() throws SQLException {
    if (closed == false) {
      closed = true;
      owner.doTransaction(301, this);
    }
  }

  public ResultSet getResult() throws SQLException {
    throw new UnsupportedOperationException("Method getRecordLocks() not yet implemented.");
  }

  public void setValues(Vector filters) throws SQLException {
    throw new UnsupportedOperationException("Method setRecordLocks() not yet implemented.");
  }
}
