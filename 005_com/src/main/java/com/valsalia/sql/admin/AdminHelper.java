/*
 * Static helpers for the admin tools: a shared date formatter, and a text dump of an exception
 * that walks chained SQLExceptions. openConnection normalises its arguments and builds a remote or
 * a local service host. It attaches a request handler or a file log writer to that host, as both
 * handler and listener, and returns it.
 */
package com.valsalia.sql.admin;

import com.dorlafen.global.StringUtil;
import com.dorlafen.msg.server.ServerOptions;
import com.valsalia.c.monitor.AdminRequestHandler;
import com.valsalia.c.monitor.FileLogWriter;
import com.valsalia.sql.server.RemoteConnectionFactory;
import com.valsalia.sql.server.ServerConnectionFactory;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class AdminHelper {
  /**
   * SimpleDateFormat keeps state between calls and is not thread-safe, so formatDate locks it
   * around applyPattern and format.
   */
  public static final SimpleDateFormat dateFormat = new SimpleDateFormat();

  public static String formatDate(String pattern, Date date) {
    synchronized (dateFormat) {
      dateFormat.applyPattern(pattern);
      return dateFormat.format(date);
    }
  }

  public static String exceptionToString(Exception ex) {
    PrintWriter pw = null;
    try {
      StringWriter sw = new StringWriter();
      pw = new PrintWriter(sw);
      if (ex instanceof java.sql.SQLException) {
        java.sql.SQLException sqlEx = (java.sql.SQLException) ex;

        // Each exception in the getNextException chain is written in turn, with its message, error
        // code, SQL state and stack trace.
        do {
          pw.println(sqlEx.getMessage());
          pw.println("Error Code:" + sqlEx.getErrorCode());
          pw.println("SQL State:" + sqlEx.getSQLState());
          sqlEx.printStackTrace(pw);
          sqlEx = sqlEx.getNextException();
        }
        while (sqlEx != null);
      }
      else {
        ex.printStackTrace(pw);
      }
      return sw.toString();
    }
    catch (Exception e) {
      return "";
    }
    finally {
      if (pw != null) {
        pw.close();
      }
    }
  }

  /**
   * Creates the service host: a remote one when type is -1, else a local one.
   * @return ServiceHost
   * @throws SQLException
   */
  public static final com.dorlafen.msg.server.ServiceHost openConnection(int type, String host, String port, String utf, String user, String pass,
      ServerOptions server) throws SQLException {
    // Type -1 selects the remote branch; any other value builds a local host.
    int remorePort = -1;
    // An empty user, or the text "null" in any case, is treated as no user.
    if (user == null || user.length() == 0 || "null".equalsIgnoreCase(user)) {
      user = null;
    }
    byte[] i8bytes = null;
    // An empty utf leaves i8bytes null, but the port check below only tests utf for null. Example:
    // type 0, utf "" and port null still set port to "8029", while no bytes are passed on.
    if (utf != null && utf.length() > 0) {
      i8bytes = StringUtil.getBytes(utf, "ISO8859_1");
    }
    if (port == null && (type == remorePort || utf != null)) {
      port = "8029";
    }
    // With no pass given, a path to urlconfig.properties in the user's home directory is used. The
    // same value goes to setOutputFile when server is an AbstractAdminLogger.
    if (pass == null) {
      pass = System.getProperty("user.home") + File.separator + "urlconfig.properties";
    }

    if (server instanceof AbstractAdminLogger) {
      ( (AbstractAdminLogger) server).setOutputFile(pass);
    }

    com.dorlafen.msg.admin.AdminDispatcher operator = null;
    RemoteConnectionFactory remote = null;
    ServerConnectionFactory local = null;
    Object[][] rows = null;
    com.dorlafen.msg.server.ServiceHost factory;
    com.dorlafen.msg.server.RemoteObjectRegistry logger = null;
    if (type == remorePort) {
      remote = new RemoteConnectionFactory(host, port, i8bytes, user, server);
      operator = com.dorlafen.msg.admin.AdminDispatcher.open(remote,
                                                           type,
                                                           host,
                                                           port,
                                                           user,
                                                           20000,
                                                           null);
      // Rows are fetched before the dispatcher thread starts, and restored into the factory after
      // it has been given the dispatcher.
      rows = operator.fetchAll(i8bytes);

      Thread t = new Thread(operator);
      // As a daemon, the dispatcher thread does not keep the JVM running once the other threads
      // end.
      t.setDaemon(true);
      t.start();

      ( (com.dorlafen.msg.admin.AdminService) remote).setOp(operator);
      remote.restoreRows(rows);
      logger = new AdminRequestHandler(remote, operator);
      factory = remote;
    }
    else {
      local = new ServerConnectionFactory(host, port, i8bytes, user, pass, server);
      if (port != null) {

        com.dorlafen.msg.server.ChannelDaemon server2 = local.acquireRemote(host, port);
        local.addListener(server2);
        local.removeListener(server2);
      }
      logger = new FileLogWriter(local);
      factory = local;
    }

    // Both branches attach their logger to the returned host as its handler and as a listener.
    factory.setHandler(logger);
    factory.addListener(logger);
    // this machine's services: the Auto Run ones start with the host
    if (local != null) {
      com.dorlafen.msg.server.ServiceHost.closeServices(local);
    }

    return factory;
  }

}
