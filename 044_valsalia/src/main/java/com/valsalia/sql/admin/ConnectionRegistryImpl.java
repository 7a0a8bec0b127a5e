/*
 * Exposes the statements of one ConnectionEntry as a ConnectionRegistry.
 */
package com.valsalia.sql.admin;

import com.valsalia.sql.common.ConnectionEntry;
import com.valsalia.sql.common.SessionBase;

import java.util.Vector;

class ConnectionRegistryImpl implements ConnectionRegistry
{
  ConnectionEntry instance = null;
  ConnectionRegistryImpl(ConnectionEntry connection)
  {
    instance = connection;
  }

  public Vector getConnections()
  {
    return instance.getStatements();
  }

  /**
   * Scans the list, comparing each session's getStatus with the argument, and returns the first
   * match; it returns null when nothing matches or the list is empty.
   */
  public SessionBase findConnection(int status)
  {
    Vector v = getConnections();
    for (int i = 0; i < v.size(); i++)
    {
      if ( ( (SessionBase) v.elementAt(i)).getStatus() == status)
      {
        return (SessionBase) v.elementAt(i);
      }
    }
    return null;
  }

}
