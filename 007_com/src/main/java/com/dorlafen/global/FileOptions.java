package com.dorlafen.global;

import com.dorlafen.concurrent.ConnectionSettings;

/**
 * The server the files of one URL are on, shared by those files: the first file, whose URL
 * names the server, sets it, and the files below it (named by their path on the server) take
 * it from here.
 */
public class FileOptions {
    private int type;
    private String host;
    private int port = -1;
    private String user;
    private String password;
    private int authType;

    public synchronized void setServer(ConnectionSettings settings) {
        type = settings.type;
        host = settings.host;
        port = settings.port;
        user = settings.user;
        password = settings.password;
        authType = settings.authType;
    }

    /** Gives the server to settings that name none. */
    public synchronized void applyServer(ConnectionSettings settings) {
        if (host == null) {
            return;
        }
        settings.host = host;
        settings.port = port;
        if (settings.user == null) {
            settings.user = user;
            settings.password = password;
            settings.authType = authType;
        }
    }

    /** The URL of the server with its account, for a file named by its path on it. */
    public synchronized String getServerUrl(ConnectionSettings settings) {
        StringBuffer b = new StringBuffer("smb://");
        if (user != null) {
            b.append(user);
            if (password != null) {
                b.append(':').append(password);
            }
            b.append('@');
        }
        b.append(host == null ? settings.host : host);
        if (port >= 0 && port != 445) {
            b.append(':').append(port);
        }
        return b.toString();
    }

    /** The server as "type://user@host:port". */
    public synchronized String getServerKey() {
        StringBuffer b = new StringBuffer();
        b.append(type).append("://");
        if (user != null) {
            b.append(user).append('@');
        }
        b.append(host).append(':').append(port);
        return b.toString();
    }
}
