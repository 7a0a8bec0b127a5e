/*
 * Wraps a request tied to a result-set cursor, forwarding activation, closing and release of its
 * region handle to that cursor's handler. The constructor only copies arguments into inherited
 * fields.
 */
package com.valsalia.sql;

import com.valsalia.concurrent.RegionHandle;

import java.sql.SQLException;

public class LobRequest extends AbstractRequest
{
  public int caseIndex;
  public ResultSetCursor lobOwner;

  public LobRequest(ResultSetCursor owner, RegionHandle handle, int kind, int caseIndex, BinaryContent newClause, BinaryContent tryClause, int flags, int priority, String label)
  {
    this.lobOwner = owner;
    this.data = handle;
    this.mode = kind;
    this.caseIndex = caseIndex;
    this.newClause = newClause;
    this.tryClause = tryClause;
    this.index = flags;
    // Priority is stored shifted by 2000, so a priority of 5 is kept as 2005.
    this.count = (priority + 2000);
    this.name = label;
  }

  public void setActive(boolean active) throws SQLException
  {
    this.lobOwner.getHandler().setActive(this, active);
  }

  public void close() throws SQLException
  {
    this.lobOwner.getHandler().close(this);
  }

  public void open() throws SQLException
  {
    if (this.data != null)
    {
      this.lobOwner.getHandler().release(this.caseIndex, this.data);
      // Clearing the handle makes a second open call do nothing.
      this.data = null;
    }
  }
}
