package com.dorlafen.msg;

import java.util.Calendar;

/**
 * The settings that a Connection and its ConnectionPool read: where the connection goes (scheme,
 * host, port, path, url), how idle connections are handled, and the calendar for its dates.
 */
public class ConnectionConfig {
    public String scheme;
    public String host;
    /**
     * Null for the default port.
     */
    public String port;
    public String path;
    public String url;
    public String description;
    public Calendar calendar;
    /**
     * Whether a connection reports how long it has been idle.
     */
    public boolean idleTracking;
    /**
     * Milliseconds after which an idle connection of a pool with policy 1 is closed.
     */
    public long idleTimeout;
    /**
     * 1: the pool closes connections idle longer than idleTimeout.
     */
    public int policy;
    public boolean immediate;
}
