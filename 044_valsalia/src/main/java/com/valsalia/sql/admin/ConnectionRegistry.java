/*
 * Gives a connection's session list and finds one session by an int key.
 */
package com.valsalia.sql.admin;

import com.valsalia.sql.common.SessionBase;

import java.util.Vector;

public interface ConnectionRegistry
{
  public Vector getConnections();
  public SessionBase findConnection(int handle);
}
