package com.dorlafen.msg;

import java.util.Calendar;

/**
 * Where a session runs: the server's name, the location it opened, the remote host and port it
 * talks to (none for a local session) and the calendar its dates are read in; for a service task,
 * its name and URL, whether it is fixed (always running), its mode (1: close idle children) and the
 * idle time after which a child is closed; trackIdle makes a session report how long it has idled.
 */
public class SessionConfig {
    public String server;
    public String location;
    public String remoteHost;
    public String remotePort;
    public Calendar calendar = Calendar.getInstance();
    public String name;
    public String url;
    public boolean fixed;
    public int mode;
    public long idleTimeout;
    public boolean trackIdle;
    /** For a service: its kind, number, name, key, host and domain. */
    public int type;
    public int infoId;
    public String serviceName;
    public String key;
    public String host;
    public String domain;
}
