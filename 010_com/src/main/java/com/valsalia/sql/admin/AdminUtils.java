/*
 * Static helpers for the admin tool: formatting dates through one shared formatter, turning
 * exceptions into text, and building the ServiceHost for a url. openConnection first normalizes
 * its inputs, then takes one of two paths. With server_type -1 it builds an AdminServerHandler fed
 * by a RemoteDispatcher on a daemon thread, with a ServerLogWriter as store. With any other value
 * it builds a ServerHandlerFactory that may open a channel and uses a FileLogger as store. On both
 * paths the returned host has its data store both set and registered.
 */
package com.valsalia.sql.admin;

import com.dorlafen.global.StringCodec;
import com.dorlafen.msg.admin.RemoteAdmin;
import com.dorlafen.msg.admin.RemoteDispatcher;
import com.dorlafen.msg.server.ServerChannel;
import com.dorlafen.msg.server.ServerFactory;
import com.dorlafen.msg.server.ValueCache;
import com.dorlafen.msg.server.ServiceHost;
import com.valsalia.monitor.ui.FileLogger;
import com.valsalia.monitor.ui.ServerLogWriter;
import com.valsalia.sql.server.AdminServerHandler;
import com.valsalia.sql.server.ServerHandlerFactory;

import java.io.File;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class AdminUtils {

    /**
     * Shared by every caller of formatDate, and each call re-applies its own pattern, so the
     * pattern left on this object is the one applied last.
     */
    public static final SimpleDateFormat dateFormat = new SimpleDateFormat();

    /**
     *
     * @param pattern String
     * @return String
     */
    public static String formatDate(String pattern, Date date) {
        // The pattern is applied before formatting, so the result follows the given pattern rather
        // than one left by an earlier call.
        dateFormat.applyPattern(pattern);
        return dateFormat.format(date);
    }

    /**
     * Transfrom an Exception to String
     * @param e Exception
     * @return String
     */
    public static String toStackTraceString(Exception e) {
        java.io.PrintWriter writer = null;
        try {
            java.io.StringWriter sw = new java.io.StringWriter();
            writer = new java.io.PrintWriter(sw);

            // SQLExceptions can chain further exceptions. For each link the loop prints the
            // message, vendor error code, SQL state and stack trace, following getNextException
            // until it returns null, so a chain of three gives three blocks.
            if (e instanceof SQLException) {
                SQLException se = (SQLException) e;
                do {
                    writer.println(se.getMessage());
                    writer.println("Error Code:" + se.getErrorCode());
                    writer.println("SQL State:" + se.getSQLState());
                    se.printStackTrace(writer);
                }
                while ( (se = se.getNextException()) != null);
            }
            else {
                e.printStackTrace(writer);
            }

            String s = sw.toString();

            return s;

        }
        catch (Exception ex) {
            // Any failure while building the text yields an empty string instead of propagating.
            return "";
        }
        finally {
            // The writer is closed on every path, including the return of the empty string.
            if (writer != null) {
                writer.close();
            }
        }
    }

    /**
     * Creates the server handler for a url and attaches its data store.
     * @param server_type int, -1 for a handler fed by a dispatcher thread
     * @param url String
     * @param local String
     * @param request String
     * @param sqlFilter String
     * @param configFile String, defaults to urlconfig.properties in the user's home
     * @param listener ServerFactory
     * @throws SQLException
     * @return ServiceHost
     */
    public final static ServiceHost openConnection(int server_type, String url, String local, String request,
                                                   String sqlFilter,
                                                   String configFile, ServerFactory listener) throws SQLException {
        // Null, empty and the literal text "null" in any case (for example "NULL") all mean no
        // filter and become null.
        String userFilter = (sqlFilter == null || sqlFilter.length() == 0 ||
                             "null".equalsIgnoreCase(sqlFilter)) ? null : sqlFilter;

        byte[] hexAdminSql = null;
        // The request is turned into bytes only when it is non-empty. Otherwise hexAdminSql stays
        // null and is passed to either handler type as null.
        if (request != null && request.length() > 0) {
            hexAdminSql = StringCodec.toBytes(request, "ISO8859_1");
        }

        // A missing local value defaults to "8029" on the dispatcher path, or whenever a request
        // is given, even an empty one. Otherwise it stays null, and the else branch then skips
        // opening a channel.
        if (local == null && (server_type == -1 || request != null)) {
            local = "8029";
        }
        if (configFile == null) {
            configFile = System.getProperty("user.home") + File.separator + "urlconfig.properties";
        }
        // Only a listener of this monitor type is told the resolved config path, which may be the
        // default.
        if (listener instanceof AbstractServerMonitor) {
            ( (AbstractServerMonitor) listener).setFilePath(configFile);
        }
        ServiceHost monitor = null;
        Object[][] rows = null;
        if (server_type == -1) {
            // The dispatcher runs on its own daemon thread
            monitor = new AdminServerHandler(url, local, hexAdminSql, userFilter, listener);
            RemoteDispatcher connection = RemoteDispatcher.create(monitor, server_type, url, local, userFilter, 20000,
                null);
            // Initial rows are queried synchronously before the dispatcher thread starts. They are
            // restored into the handler only after the dispatcher has been attached to it.
            rows = connection.queryRows(hexAdminSql);
            Thread t = new Thread(connection);
            // As a daemon, the dispatcher thread does not keep the JVM alive once all non-daemon
            // threads have ended.
            t.setDaemon(true);
            t.start();
            ( (RemoteAdmin) monitor).setDispatcher(connection);
            monitor.restoreTable(rows);
            ValueCache writer = new ServerLogWriter(monitor, connection);
            monitor.setDataStore(writer);
            monitor.registerDataStore(writer);

        }
        else {
            monitor = new ServerHandlerFactory(url, local, hexAdminSql, userFilter, configFile, listener);
            // A channel is opened only when a local value is present, and that one channel is both
            // registered and set as the remote handle.
            if (local != null) {
                ServerChannel channel = monitor.connect(url, local);
                monitor.registerChannel(channel);
                monitor.setRemoteHandle(channel);
            }
            ValueCache writer = new FileLogger(monitor);
            monitor.setDataStore(writer);
            monitor.registerDataStore(writer);
        }

        return monitor;
    }

}
