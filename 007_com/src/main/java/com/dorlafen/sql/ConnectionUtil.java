package com.dorlafen.sql;

import java.util.Properties;

/**
 * Splits a connection URL (the part after the driver's prefix) into server, database path and
 * options. Options follow the path after ';' (separated by ';') or after '?' (separated by
 * '&'), as key=value.
 */
public final class ConnectionUtil {
    private ConnectionUtil() {
    }

    /** Whether the URL starts with the prefix of driver type subtype. */
    public static boolean matchesSubprotocol(int subtype, String url) {
        if (url == null || subtype <= 0 || subtype > DriverInfo.names.length) {
            return false;
        }
        String prefix = DriverInfo.names[subtype - 1][DriverInfo.URL_PREFIX];
        return url.regionMatches(true, 0, prefix, 0, prefix.length());
    }

    /** The subprotocol a property names as a number, or -1. */
    public static int parseSubprotocol(String value) {
        if (value == null) {
            return -1;
        }
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /**
     * Moves the URL's options into p and returns the server ("host" or "host:port") when the URL
     * starts with "//" followed by a name, else null.
     */
    public static String resolveHost(Properties p, String url) {
        if (url == null) {
            return null;
        }
        String options = null;
        int semi = url.indexOf(';');
        int query = url.indexOf('?');
        if (semi >= 0 && (query < 0 || semi < query)) {
            options = url.substring(semi + 1);
            putOptions(p, options, ';');
        } else if (query >= 0) {
            options = url.substring(query + 1);
            putOptions(p, options, '&');
        }
        if (url.startsWith("//") && !url.startsWith("///")) {
            int end = url.indexOf('/', 2);
            String host = end < 0 ? url.substring(2) : url.substring(2, end);
            int cut = host.indexOf(';');
            int mark = host.indexOf('?');
            if (mark >= 0 && (cut < 0 || mark < cut)) {
                cut = mark;
            }
            if (cut >= 0) {
                host = host.substring(0, cut);
            }
            return host.length() == 0 ? null : host;
        }
        return null;
    }

    private static void putOptions(Properties p, String options, char separator) {
        int from = 0;
        while (from <= options.length()) {
            int end = options.indexOf(separator, from);
            if (end < 0) {
                end = options.length();
            }
            String pair = options.substring(from, end);
            int eq = pair.indexOf('=');
            if (eq > 0) {
                p.put(pair.substring(0, eq).trim(), pair.substring(eq + 1));
            }
            from = end + 1;
        }
    }

    /**
     * The database path of the URL: its options cut off, and for a URL naming a server, what
     * follows the server. "///c:/data" and "/c:/data" give "c:/data" when the second character after
     * the slashes is a drive colon; "/data" stays "/data".
     */
    public static String buildUrl(int subtype, String url, Properties p, String host) {
        if (url == null) {
            return "";
        }
        int semi = url.indexOf(';');
        int query = url.indexOf('?');
        int cut = semi < 0 ? query : query < 0 ? semi : Math.min(semi, query);
        String path = cut < 0 ? url : url.substring(0, cut);
        if (host != null) {
            int end = path.indexOf('/', 2);
            path = end < 0 ? "" : path.substring(end + 1);
        } else if (path.startsWith("///")) {
            path = path.substring(2);
        }
        if (path.length() > 2 && path.charAt(0) == '/' && path.charAt(2) == ':') {
            path = path.substring(1);
        }
        return path;
    }
}
