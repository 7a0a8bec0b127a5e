/*
 * Supplies the admin layer with driver-specific pieces: it parses URLs into ConnectionInfo, gives
 * the connection table's labels and cell values, turns event codes into short phrases or
 * pipe-separated log lines, and picks a remote or local server connection. The event codes match
 * the ones AdminPanel.doTransaction routes: 100/101 server, 200/201 connection, 202/203 SQL,
 * 300/301 table, plus 9999 for SQL errors.
 */
package com.valsalia.sql.admin;

import com.valsalia.collect.ConnectionInfo;
import com.valsalia.collect.DateTimeConverter;
import com.valsalia.collect.ErrorFactory;
import com.valsalia.msg.ConnectionHandle;
import com.valsalia.msg.GetServerInterface;
import com.valsalia.msg.RemoteService;
import com.valsalia.msg.TableHandle;
import com.valsalia.msg.TransactionListener;
import com.valsalia.msg.channel.AdminProvider;
import com.valsalia.msg.channel.ServiceRegistry;
import com.valsalia.sql.common.BaseConnection;
import com.valsalia.sql.HxttDriver;

import java.sql.SQLException;
import java.util.Date;

public class AdminSupport implements AdminProvider {

    public ConnectionInfo openConnection(String as)
        throws SQLException {
        // A null result means the URL was not accepted. The method then throws with error code
        // 32771 and a message that begins with the given text.
        ConnectionInfo thejdbcurl = HxttDriver.parseConnectionInfo(as);
        if (thejdbcurl == null) {
            throw ErrorFactory.createException("" + as + " is not a valid jdbc urll!",
                                 32771);
        } else {
            return thejdbcurl;
        }
    }

    public String[] listNames() {
        // Returns the shared static array itself.
        return BaseConnection.connectionInfoLabels;
    }

    /** The column of the connection table that holds the connection's id (see readValue). */
    public int getIdColumn() {
        return 3;
    }

    public int getState() {
        return BaseConnection.getJdbcVersion();
    }

    public int getCapability(int i) {
        return BaseConnection.toSqlType(i);
    }

    public String getMessage(int i) {
        // Maps event codes to short phrases padded with spaces on both sides. Codes without a case
        // here, including 100 and 101, give " unknown ".
        switch (i) {
        case 200:
            return " added ";

        case 201:
            return " removed ";

        case 9999:
            return " sql exception ";

        case 202:
            return " begin execute sql: ";

        case 203:
            return " complete execute sql: ";

        case 300:
            return " open table ";

        case 301:
            return " close table ";

        default:
            return " unknown ";
        }
    }

    /**
     * Builds one line in the form time|kind|state|ids... The object passed in must be the type the
     * code expects, or the cast fails. For example, code 200 gives
     * "<time>|connection|connected|<id>|<summary>". A code not listed here gives an empty string.
     */
    public String getRemoteMessage(int event, GetServerInterface source) {
        StringBuffer s = new StringBuffer(255);
        switch (event) {
        case 100:
        case 101:
            s.append(FormatUtil.formatDateTime(new Date(DateTimeConverter.currentTimeMillis())) +
                     "|");
            s.append("server|");
            // 100 gives "started|" and 101 gives "stopped|". The negative codes -100 and -101 have
            // no case in this switch, so they give an empty string.
            s.append(event != 100 ? "stopped|" : "started|");

            // process server
            RemoteService remoteServer = (RemoteService)source;
            s.append(remoteServer.getId() + "|");
            s.append(remoteServer.getDescription() + "|");
            s.append(remoteServer.getUrl());
            break;

        case 200:
        case 201:
            s.append(FormatUtil.formatDateTime(new Date(DateTimeConverter.currentTimeMillis())) +
                     "|");
            s.append("connection|");
            s.append(event != 200 ? "closed|" : "connected|");

            ConnectionHandle connScheme = (ConnectionHandle)source;
            s.append(connScheme.getId() + "|");
            s.append(connScheme.getSummary());
            break;

        case 202:
        case 203:
            s.append(FormatUtil.formatDateTime(new Date(DateTimeConverter.currentTimeMillis())) +
                     "|");
            s.append("sql|");
            s.append(event != 202 ? "completed|" : "started|");

            connScheme = (ConnectionHandle)source;
            s.append(connScheme.getId() + "|");
            s.append(connScheme.getCurrentSql());
            break;

        case 9999:
            RemoteService jAEERemote = (RemoteService)source;
            // A line is written only when the server holds a pending exception. The exception is
            // cleared first, so the same error is not logged again.
            SQLException sqle = jAEERemote.getLastException();
            if (sqle != null) {
                jAEERemote.setLastException((SQLException)null);
                s.append(FormatUtil.formatDateTime(new Date(DateTimeConverter.currentTimeMillis())) +
                         "|");

                s.append("sqlexception|");
                s.append(jAEERemote.getId());

                // Appends the state and message of each chained exception. Two chained errors give
                // "time|sqlexception|id|S1|m1|S2|m2".
                do {
                    s.append("|" + sqle.getSQLState());
                    s.append("|" + sqle.getMessage());
                }
                while ( (sqle = sqle.getNextException()) != null);
            }
            break;

        case 300:
        case 301:
            s.append(FormatUtil.formatDateTime(new Date(DateTimeConverter.currentTimeMillis())) +
                     "|");
            s.append("table|");
            s.append(event != 300 ? "closed|" : " opened|");

            // The line carries the owning connection's id before the table's own id, name and open
            // mode.
            TableHandle tableHandle = (TableHandle)source;
            ConnectionHandle connHandle = tableHandle.getConnectionHandle();
            s.append(connHandle.getId() + "|");
            s.append(tableHandle.getId() + "|");
            s.append(tableHandle.getTableName() + "|");
            s.append(tableHandle.getOpenMode());
            break;
        }
        return s.toString();
    }

    public RemoteService createRemoteConnection(ServiceRegistry serverHost, int connId,
                                      int windowId, int onError,
                                      ConnectionInfo connectInfo, TransactionListener source,
                                      String receiver, boolean commit,
                                      boolean acceptsURL, String url) throws SQLException {
        // connectInfo must not be null. With a host set, the remote registrar is built and
        // receives the registry. Without one, a local basic connection is built without the
        // registry.
        if (connectInfo.host != null) {
              return new com.valsalia.sql.server.RmiDriverRegistrar(serverHost,connId,windowId,onError,connectInfo,source,receiver,commit,acceptsURL,url);

        } else {
            return new com.valsalia.sql.server.ServerConnectionBasic(connId, windowId,
                onError,connectInfo,source,receiver,commit,acceptsURL,url);
        }
    }

    public Object readValue(ConnectionHandle myConnection, int j) {
        // j picks a column: 0 user, 1 catalog, 2 open time, 3 id, 4 open table count, 5 host, 6
        // statement count. Case 3 matches getIdColumn. A failing catalog lookup shows " error ",
        // and any other j gives an empty string.
        switch (j) {
        case 0:
            return myConnection.getUser();

        case 1:
            try {
                return myConnection.getCatalog();
            } catch (SQLException sqle) {
                return " error ";
            }

        case 2:
            return myConnection.getOpenTime().toString();

        case 3:
            return new Integer(myConnection.getId());

        case 4:
            return new Integer(myConnection.getOpenTableCount());

        case 5:
            return myConnection.getHost();

        case 6:
            return new Integer(myConnection.getStatementCount());
        }
        return "";
    }
}
