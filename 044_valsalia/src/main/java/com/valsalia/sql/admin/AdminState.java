/*
 * Holds the admin service as process-wide static state guarded by LOCK: startService builds it
 * once, and stop tears it down so it can be built again. In remote mode it connects to another
 * admin, performs a handshake with the access key and restores that side's handles into a
 * RemoteAdminServer. Otherwise, or when the remote attempt fails, it runs a LocalAdminServer with
 * file logging and, when the port is positive, a socket listener.
 */
package com.valsalia.sql.admin;

import com.valsalia.global.BytesDecoder;
import com.valsalia.sql.server.ServerHandlePool;
import com.valsalia.sql.server.SocketListener;

import java.sql.SQLException;

class AdminState {
  static final Object LOCK = new Object();
  static TransactionDispatcher dispatcher = null;
  static ServerHandlePool server = null;
  static LogHandler logHandler = null;
  static SocketListener listener = null;
  static RemoteAdminClient remoteClient = null;
  static byte[] key = null;

  protected final static void startService(int type, String serverLabel, String connectionLabel, int timeout, String
                                             accessLabel) throws SQLException {
    synchronized (LOCK) {
      // A second call while the service is running returns without changing anything.
      if (server != null) {
        return;
      }
      byte[] accessKey = null;
      if (accessLabel != null && accessLabel.length() > 0) {
        accessKey = BytesDecoder.encode(accessLabel, "ISO8859_1");
      }

      ServerHandlePool srv = null;
      LogHandler log = null;
      Object[][] data = (Object[][]) null;
      RemoteAdminClient remote = null;
      if (type == -1) { //open as remote admin mode

        if (timeout <= 0) {
          // Zero or negative values fall back to 8029, which is passed to connect as its port
          // argument.
          timeout = 8029;
        }

        try {
          remote = RemoteAdminClient.connect(type, connectionLabel, timeout, 20000);
          data = remote.handshake(accessKey);
          new Thread(remote).start();
        } catch (SQLException ex) {
          if (remote != null) remote.close();
          remote = null;
          data = (Object[][]) null;
          timeout = 0;
          System.err.println(ex);
          System.err.println("Failed to do remote control so that try local admin setting.");
        }
      } else {
        if (accessLabel != null && timeout <= 0) {
          timeout = 8029;
        }
      }

      TransactionDispatcher admin = new TransactionDispatcher();
      SocketListener socket = null;
      if (remote == null) { //local admin mode
        srv = new LocalAdminServer(admin, connectionLabel, timeout, serverLabel);

        log = new FileLogHandler(srv);
      } else {
        srv = new RemoteAdminServer(admin, connectionLabel, timeout);

        log = new RemoteLogHandler(srv);
      }
      // The log handler is registered as a watcher in both modes.
      admin.addWatcher(log); //讓日志控制器一直监听
      if (remote == null) {
        if (timeout <= 0) {
          socket = null;
        } else {
          socket = srv.getListener(connectionLabel, timeout);
          admin.addWatcher(socket);
        }

        dispatcher = admin;
        server = srv;
        logHandler = log;
        listener = socket;
        remoteClient = remote;
        key = accessKey;
      } else {
        dispatcher = admin;
        server = srv;
        logHandler = log;
        listener = null;
        remoteClient = remote;
        key = accessKey;
        // Only in remote mode is the handle data from the handshake restored into the new server.
        srv.restoreHandles(data);
      }
    }
  }

  protected final static void stop() {
    synchronized (LOCK)
    {
      // Does nothing when no service is running. Otherwise it closes the server, log handler,
      // remote client and listener in that order and clears every field except key.
      if (server == null) return;
      if (dispatcher != null)
      {
        dispatcher = null;

      }
      if (server != null)
      {
        server.closeAll();

      }
      if (logHandler != null)
      {

        logHandler.closeAll();
        logHandler = null;
      }
      if (remoteClient != null)
      {
        remoteClient.close();
        remoteClient = null;
      }
      if (listener != null)
      {
        listener.stop();
        listener = null;
      }
      server = null;
    }
  }
}
