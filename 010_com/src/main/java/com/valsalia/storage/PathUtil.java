package com.valsalia.storage;

import com.dorlafen.msg.MessageContext;

/**
 * A remote path taken apart: protocol://user:password@host:port/path. User and password left
 * out of the URL come from the settings.
 */
public class PathUtil {
    public final int type;
    public String host;
    public int port;
    public String user;
    public String password;
    /** The path on the host, without a leading '/'. */
    public String path;

    /** The default port of each protocol number of VfsEntry. */
    private static final int[] DEFAULT_PORTS = {0, 0, 22, 80, 443, 21, 445};

    public PathUtil(int type, String url, MessageContext cfg) {
        this.type = type;
        if (cfg != null) {
            user = cfg.user;
            password = cfg.password;
        }
        port = type >= 0 && type < DEFAULT_PORTS.length ? DEFAULT_PORTS[type] : 0;
        if (url == null) {
            return;
        }
        String rest = url;
        int scheme = rest.indexOf("://");
        if (scheme >= 0) {
            rest = rest.substring(scheme + 3);
        }
        int slash = rest.indexOf('/');
        String authority = slash >= 0 ? rest.substring(0, slash) : rest;
        path = slash >= 0 ? rest.substring(slash + 1) : "";
        int at = authority.lastIndexOf('@');
        if (at >= 0) {
            String login = authority.substring(0, at);
            authority = authority.substring(at + 1);
            int colon = login.indexOf(':');
            user = colon >= 0 ? login.substring(0, colon) : login;
            if (colon >= 0) {
                password = login.substring(colon + 1);
            }
        }
        int colon = authority.lastIndexOf(':');
        if (colon >= 0) {
            try {
                port = Integer.parseInt(authority.substring(colon + 1));
            } catch (NumberFormatException e) {
                // not a port
            }
            authority = authority.substring(0, colon);
        }
        host = authority;
    }

    public String getPath() {
        return path;
    }

    /** The path as the server takes it: rooted at '/'. */
    public String remotePath() {
        return remotePathOf(path);
    }

    public String remotePathOf(String p) {
        if (p == null) {
            return "/";
        }
        int scheme = p.indexOf("://");
        if (scheme >= 0) {
            return new PathUtil(type, p, null).remotePath();
        }
        return p.startsWith("/") ? p : "/" + p;
    }

    /** The number of directories P lies below the root. */
    public static int depth(String p) {
        int n = 0;
        if (p != null) {
            for (int i = 0; i < p.length(); i++) {
                if (p.charAt(i) == '/' && i + 1 < p.length()) {
                    n++;
                }
            }
        }
        return n;
    }
}
