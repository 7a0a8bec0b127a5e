package com.dorlafen.concurrent;

/**
 * Where a file is on a server: the server's address and account, and the file's path there.
 * A URL "scheme://user:password@host:port/path;options" is split into these; a plain path
 * keeps the server of the file options it is used with.
 */
public class ConnectionSettings {
    public int type;
    public String host;
    public int port = -1;
    public String user;
    public String password;
    /** 3 or 4: send the account as HTTP basic authentication (4 also without caches). */
    public int authType;
    /** The file's path on the server, without a leading '/'; null or "" for the root. */
    public String path;
    public int flags;
    protected final ConnectOptions options;

    public ConnectionSettings(int type, String pathname, ConnectOptions options) {
        this.type = type;
        this.options = options;
        String rest = pathname;
        if (rest != null) {
            int scheme = rest.indexOf("://");
            if (scheme > 0) {
                rest = rest.substring(scheme + 3);
                int slash = rest.indexOf('/');
                String server = slash < 0 ? rest : rest.substring(0, slash);
                rest = slash < 0 ? "" : rest.substring(slash + 1);
                int at = server.lastIndexOf('@');
                if (at >= 0) {
                    String account = server.substring(0, at);
                    server = server.substring(at + 1);
                    int colon = account.indexOf(':');
                    user = decode(colon < 0 ? account : account.substring(0, colon));
                    password = colon < 0 ? null : decode(account.substring(colon + 1));
                    authType = type == 3 || type == 4 ? 3 : 0;
                }
                int colon = server.lastIndexOf(':');
                if (colon > 0 && server.indexOf(']') < colon) {
                    try {
                        port = Integer.parseInt(server.substring(colon + 1));
                    } catch (NumberFormatException e) {
                        port = -1;
                    }
                    server = server.substring(0, colon);
                }
                host = server;
            }
        }
        while (rest != null && rest.startsWith("/")) {
            rest = rest.substring(1);
        }
        this.path = rest;
        if (port < 0) {
            port = defaultPort(type);
        }
    }

    private static String decode(String s) {
        try {
            return java.net.URLDecoder.decode(s, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            return s;
        }
    }

    static int defaultPort(int type) {
        switch (type) {
            case 2:
                return 22;
            case 3:
                return 80;
            case 4:
                return 443;
            case 5:
            case 8:
                return 21;
            case 6:
                return 445;
            case 7:
                return 990;
            default:
                return -1;
        }
    }

    static String scheme(int type) {
        switch (type) {
            case 2:
                return "sftp";
            case 3:
                return "http";
            case 4:
                return "https";
            case 6:
                return "smb";
            case 7:
                return "ftps";
            case 8:
                return "ftpes";
            default:
                return "ftp";
        }
    }

    /** The file's path on the server, as its commands take it. */
    public String getPath() {
        return getRemoteName();
    }

    /** The URL of the file. */
    public String getUrl() {
        StringBuffer b = new StringBuffer();
        b.append(scheme(type)).append("://").append(host == null ? "" : host);
        if (port >= 0 && port != defaultPort(type)) {
            b.append(':').append(port);
        }
        if (path != null && path.length() > 0) {
            b.append('/').append(path);
        }
        return b.toString();
    }

    /** The file's path as the server's commands take it. */
    public String getRemoteName() {
        return path == null || path.length() == 0 ? "/" : "/" + path;
    }

    /** The last segment of the path. */
    public String getFileName() {
        if (path == null) {
            return null;
        }
        String p = path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
        int slash = p.lastIndexOf('/');
        return slash < 0 ? p : p.substring(slash + 1);
    }

    /** How many folders deep a path goes ("a/b/c.txt" is 2 deep). */
    public static int countDirectories(String path) {
        if (path == null) {
            return 0;
        }
        int n = 0;
        String p = path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
        for (int i = 0; i < p.length(); i++) {
            if (p.charAt(i) == '/') {
                n++;
            }
        }
        return n;
    }
}
