/*
 * Turns monitoring events into pipe-separated log lines, resolves a monitoring URL into connection
 * properties, and writes a service host's properties to a file. formatLogEntry reads the event id
 * to decide how to cast the source: a pool for server events (100/101) and errors (999), a channel
 * for connection (200/201) and SQL (202/203) events, and a ResultSource for table events
 * (300/301). A source of the wrong type for its id makes the cast throw ClassCastException. For
 * error events the method consumes the pool's pending error, so a second call for the same error
 * produces an empty line.
 */
package com.valsalia.sql.admin;

import com.dorlafen.global.DateUtils;
import com.dorlafen.global.SqlErrors;
import com.dorlafen.global.TextUtils;
import com.dorlafen.msg.Endpoint;
import com.dorlafen.msg.server.ServerOptions;

import java.io.FileOutputStream;
import java.sql.SQLException;
import java.util.Date;

public abstract class AbstractAdminLogger implements ServerOptions {
    /**
     * Picks which of the two error messages parseUrl throws; nothing in this class assigns it.
     */
    private boolean showFailures;
    /**
     * Target path for saveProperties; it stays null until setOutputFile is called.
     */
    private String outputFile;

    public void setOutputFile(String val) {
        this.outputFile = val;
    }

    /**
     * Delegates to JdbcDrivers.connectByUrl and returns its result unchanged. A null result
     * becomes an SQLException with error code 32771; only the message text depends on
     * showFailures.
     */
    public com.dorlafen.msg.ConnectionProperties parseUrl(String url) throws SQLException {
        com.dorlafen.msg.ConnectionProperties props = com.dorlafen.sql.JdbcDrivers.connectByUrl(url);
        if (props == null) {
            if (this.showFailures) {
                throw SqlErrors.createSqlException(url + "不是正确的监控地址,正确范例erp:dcs:////erp!", 32771);
            } else {
                throw SqlErrors.createSqlException(url + " is not a valid jdbc urll!", 32771);
            }
        }
        return props;
    }

    /**
     * Maps an event id to a short label padded with spaces, e.g. 202 gives " begin execute sql: ".
     * Ids without a case, including the server ids 100 and 101, give " unknown ".
     */
    public String getEventName(int eventId) {
        switch (eventId) {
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

    /**
     * Every non-empty record starts with the current formatted time, then category, action and
     * ids, e.g. event 201 on channel 7 gives "<time>|connection|closed|7|<baseUrl>". An id with no
     * case leaves the buffer empty and returns "".
     */
    public String formatLogEntry(int eventId, Endpoint source) {
        StringBuffer result = new StringBuffer(255);
        switch (eventId) {
            case 100:
            case 101:
                result.append(TextUtils.formatDateTime(new Date(DateUtils.currentMillis())) + "|");
                result.append("server|");
                result.append((eventId == 100) ? "started|" : "stopped|");
                com.dorlafen.msg.ConnectionPool pool = (com.dorlafen.msg.ConnectionPool) source;
                result.append(pool.getId() + "|");
                result.append(pool.getUrl() + "|");
                result.append(pool.getName());
                break;
            case 200:
            case 201:
                result.append(TextUtils.formatDateTime(new Date(DateUtils.currentMillis())) + "|");
                result.append("connection|");
                result.append((eventId == 200) ? "connected|" : "closed|");
                com.dorlafen.msg.AbstractChannel connection = (com.dorlafen.msg.AbstractChannel) source;
                result.append(connection.getId() + "|");
                result.append(connection.getBaseUrl());
                break;
            case 202:
            case 203:
                result.append(TextUtils.formatDateTime(new Date(DateUtils.currentMillis())) + "|");
                result.append("sql|");
                result.append((eventId == 202) ? "started|" : "completed|");
                connection = (com.dorlafen.msg.AbstractChannel) source;
                result.append(connection.getId() + "|");
                result.append(connection.getLabel());
                break;
            case 300:
            case 301:
                result.append(TextUtils.formatDateTime(new Date(DateUtils.currentMillis())) + "|");
                result.append("table|");
                result.append((eventId == 300) ? " opened|" : "closed|");
                com.dorlafen.msg.ResultSource oe = (com.dorlafen.msg.ResultSource) source;
                connection = oe.getChannel();
                result.append(connection.getId() + "|");
                result.append(oe.getId() + "|");
                result.append(oe.getLabel() + "|");
                result.append((oe.getPassword()));
                break;
            case 999:
                com.dorlafen.msg.ConnectionPool csource = (com.dorlafen.msg.ConnectionPool) source;
                Throwable ea = csource.getError();
                // With no pending error nothing is appended, so the result is an empty string.
                if (ea == null) {
                    break;
                }
                // the pending error is consumed so it is logged only once
                csource.setError((Throwable) null);
                result.append(TextUtils.formatDateTime(new Date(DateUtils.currentMillis())) + "|");
                if (ea instanceof SQLException) {
                    SQLException e = (SQLException) ea;
                    result.append("sqlexception|");
                    result.append(csource.getId());
                    // Walks the getNextException chain, appending state and message for each link,
                    // e.g. two chained exceptions give "...|sqlexception|<poolId>|S1|m1|S2|m2".
                    do {
                        result.append("|" + e.getSQLState());
                        result.append("|" + e.getMessage());
                    } while ((e = e.getNextException()) != null);
                } else {
                    result.append("exception|");
                    result.append(csource.getId());
                    result.append("|" + ea.getMessage());
                }
                break;
        }
        return result.toString();
    }

    /**
     * Stores the host's properties to outputFile with an empty header comment. Any exception,
     * including the one from a null outputFile, is caught and discarded, so the caller gets no
     * sign of failure.
     */
    public void saveProperties(com.dorlafen.msg.server.ServiceHost server) {
        try (FileOutputStream out = new FileOutputStream(this.outputFile)) {
            server.getProperties().store(out, "");
        } catch (Exception e) {
        }
    }
}
