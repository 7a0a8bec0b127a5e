/*
 * Sends log entries to the remote admin client. Each entry is a handle's long name, which is
 * opened, written to and closed on AdminState.remoteClient.
 */
package com.valsalia.sql.admin;

import com.valsalia.sql.common.NamedElement;
import com.valsalia.sql.server.ServerHandlePool;

import java.sql.SQLException;

class RemoteLogHandler extends LogHandler {
  protected RemoteLogHandler(ServerHandlePool b) {
    // Passing false keeps the constructor from opening remote logs for the handles already in the
    // pool.
    super(b, false);
  }

  protected void closeEntry(Object entry) throws SQLException {
    AdminState.remoteClient.close((String) entry); //close client
  }

  protected void applyTransaction(Object entry, String message) throws SQLException {
    AdminState.remoteClient.write((String) entry, message);
  }

  protected Object createEntry(NamedElement source) throws SQLException {
    AdminState.remoteClient.open(source.getLongName());
    return source.getLongName();
  }
}
