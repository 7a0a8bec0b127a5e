package com.dorlafen.msg;

import java.util.Calendar;

/**
 * Where a session runs: the server's name, the location it opened, the remote host and port it
 * talks to (none for a local session) and the calendar its dates are read in.
 */
public class SessionConfig {
    public String server;
    public String location;
    public String remoteHost;
    public String remotePort;
    public Calendar calendar = Calendar.getInstance();
}
