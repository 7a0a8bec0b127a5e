/*
 * Parses connection URLs into settings, names event codes, and turns server, connection, SQL,
 * table and error events into one pipe-separated text line each, stamped with the current time
 * from SeedSource. describeTransaction casts the Endpoint to the type its event code implies: a
 * ServiceInstance for server and error events, a ClientSession for connection and SQL events, and
 * a ResultProvider for table events. The caller must therefore pass an object that matches the
 * code. bindServer writes the host's properties to the file named through setLogFileName.
 * Subclasses supply the remaining ServerApi members.
 */
package com.valsalia.sql.admin;

import com.dorlafen.global.ErrorFactory;
import com.dorlafen.global.SeedSource;
import com.dorlafen.global.TextUtils;
import com.dorlafen.msg.ClientSession;
import com.dorlafen.msg.ConnectionSettings;
import com.dorlafen.msg.Endpoint;
import com.dorlafen.msg.ResultProvider;
import com.dorlafen.msg.ServiceInstance;
import com.dorlafen.msg.server.ServerApi;
import com.dorlafen.msg.server.ServiceHost;
import com.dorlafen.sql.ConnectionSettingsBuilder;

import java.io.FileOutputStream;
import java.sql.SQLException;
import java.util.Date;
import java.util.Properties;

public abstract class AdminEventLogger implements ServerApi {

    private boolean localized;
    /**
     * File that bindServer writes the host properties to; it stays null until setLogFileName is
     * called.
     */
    private String logFileName;

    public void setLogFileName(String logFileName){
        this.logFileName = logFileName;
    }

    @Override
    public ConnectionSettings loadConfig(String url, Properties props)
            throws SQLException {

        // A null result means the URL was not recognized; any non-null settings are returned
        // unchanged.
        ConnectionSettings settings = ConnectionSettingsBuilder.parse(url, props);
        if (settings == null) {
            // Both branches throw with error code 32771 and differ only in message language. The
            // localized one is in Chinese and includes an example of the expected address form.
            if (localized) {
                throw ErrorFactory.create(url + "不是正确的监控地址,正确范例erp:dcs:////erp!",
                        32771);
            }
            throw ErrorFactory.create(url + " is not a valid jdbc urll!",
                    32771);
        }

        return settings;
    }
    
    @Override
    public String getNameById(int eventType) {
        // Maps an event code to a label with a leading and trailing space, for example 202 gives "
        // begin execute sql: ". Codes not listed give " unknown ", and that includes the server
        // codes 100 and 101.
        switch (eventType) {
            case 200:
                return " added ";
            case 201:
                return " removed ";
            case 202:
                return " begin execute sql: ";
            case 203:
                return " complete execute sql: ";
            case 300:
                return " open table ";
            case 301:
                return " close table ";
            case 999:
                return " sql exception ";
        }
        return " unknown ";
    }

    @Override
    public String describeTransaction(int eventType, Endpoint transaction) {

        // Stays empty for event codes not handled below and for an error event with no pending
        // error, so those calls return an empty string.
        StringBuffer buff = new StringBuffer(255);

        switch (eventType) {
        // Builds time|server|started|port|connectionUrl|url from the ServiceInstance. The ternary
        // is always true in this case, so only case 101 below writes stopped.
        case 100: // server start

            buff.append(TextUtils.formatDateTime(new Date(SeedSource.now())) +
                      "|");
            buff.append("server|");
            buff.append((eventType == 100)? "started|" :
                        "stopped|");

            ServiceInstance server = (ServiceInstance)
                                        transaction;
            buff.append(server.getPortNumber() + "|");
            buff.append(server.getConnectionUrl() + "|");
            buff.append(server.getUrl());
            break;

        // Same layout as case 100, but the ternary yields stopped| because eventType is 101 here.
        case 101: // server stop

            buff.append(TextUtils.formatDateTime(new Date(SeedSource.now())) +
                      "|");
            buff.append("server|");
            buff.append((eventType == 100)? "started|" :
                        "stopped|");

            server = (ServiceInstance)
                      transaction;
            buff.append(server.getPortNumber() + "|");
            buff.append(server.getConnectionUrl() + "|");
            buff.append(server.getUrl());
            break;

        // Writes time|connection|connected|port|originalUrl from the ClientSession; case 201
        // writes the same fields with closed instead.
        case 200: // conn add

            buff.append(TextUtils.formatDateTime(new Date(SeedSource.now())) +
                      "|");
            buff.append("connection|");
            buff.append((eventType == 200)?
                      "connected|" :
                      "closed|");
            ClientSession conn = (ClientSession)
                            transaction;
            buff.append(conn.getPortNumber() + "|");
            buff.append(conn.getOriginalUrl());
            break;

        case 201: // conn remove

            buff.append(TextUtils.formatDateTime(new Date(SeedSource.now())) +
                      "|");
            buff.append("connection|");
            buff.append((eventType == 200)?
                      "connected|" :
                      "closed|");
            conn = (ClientSession)
                    transaction;
            buff.append(conn.getPortNumber() + "|");
            buff.append(conn.getOriginalUrl());
            break;

        // Writes time|sql|started|port|description from the ClientSession; case 203 writes the
        // same fields with completed.
        case 202: // sql start

            buff.append(TextUtils.formatDateTime(new Date(SeedSource.now())) +
                      "|");
            buff.append("sql|");
            buff.append((eventType == 202)?
                      "started|" :
                      "completed|");
            ClientSession conn1 = (ClientSession)
                             transaction;
            buff.append(conn1.getPortNumber() + "|");
            buff.append(conn1.getDescription());
            break;

        case 203: // sql end

            buff.append(TextUtils.formatDateTime(new Date(SeedSource.now())) +
                      "|");
            buff.append("sql|");
            buff.append((eventType == 202)?
                      "started|" :
                      "completed|");
            conn1 = (ClientSession)
                    transaction;
            buff.append(conn1.getPortNumber() + "|");
            buff.append(conn1.getDescription());
            break;

        // Writes time|table| opened|sessionPort|tablePort|tableName|alias, taking the first port
        // from the table's owning session. The opened label carries a leading space that case
        // 301's closed| lacks.
        case 300: // table start
            buff.append(TextUtils.formatDateTime(new Date(SeedSource.now())) +
                      "|");
            buff.append("table|");
            buff.append((eventType == 300)? " opened|" :
                        "closed|");
            ResultProvider tbl = (ResultProvider)
                             transaction;
            conn1 = tbl.getSession();
            buff.append(conn1.getPortNumber() + "|");
            buff.append(tbl.getPortNumber() + "|");
            buff.append(tbl.getTableName() +
                      "|");
            buff.append(tbl.getAlias());
            break;

        case 301: // table end

            buff.append(TextUtils.formatDateTime(new Date(SeedSource.now())) +
                      "|");
            buff.append("table|");
            buff.append((eventType == 300)? " opened|" :
                        "closed|");
            tbl = (ResultProvider)
                  transaction;
            conn1 = tbl.getSession();
            buff.append(conn1.getPortNumber() + "|");
            buff.append(tbl.getPortNumber() + "|");
            buff.append(tbl.getTableName() +
                      "|");
            buff.append(tbl.getAlias());
            break;

        // Reads and then clears the instance's last error, so each error is formatted only once
        // and a repeated 999 event with no new error yields an empty string.
        case 999: // exception

            ServiceInstance entity = (ServiceInstance)
                                        transaction;
            Throwable th = entity.getLastError();
            if (th != null) {

                entity.setLastError((Throwable)null);

                buff.append(TextUtils.formatDateTime(new Date(SeedSource.now())) +
                          "|");
                if (th instanceof SQLException) {
                    SQLException ex = (SQLException) th;
                    buff.append("sqlexception|");
                    buff.append(entity.getPortNumber());

                    // Walks the chain of SQLExceptions, adding state and message for each one; a
                    // chain of two gives time|sqlexception|port|state1|msg1|state2|msg2.
                    do {
                        buff.append("|" + ex.getSQLState());
                        buff.append("|" + ex.getMessage());

                    }
                    while ((ex = ex.getNextException()) != null);
                }
                else {
                    // Any other throwable gives time|exception|port|message, with no chain walk.
                    buff.append("exception|");
                    buff.append(entity.getPortNumber());
                    buff.append("|" + th.getMessage());
                }
            }

        }

        return buff.toString();

    }

    @Override
    public void bindServer(ServiceHost host) {
        // try-with-resources closes the stream even when store fails. Any exception, including one
        // from a null file name, is caught here and not passed to the caller.
        try (FileOutputStream out = new FileOutputStream(logFileName)) {
            // Writes every host property as a key=value line in the Properties file format.
            host.getProperties().store(out, "");
        }catch(Exception e){
        }
    }
}
