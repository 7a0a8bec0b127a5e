package com.dorlafen.concurrent;

import com.dorlafen.global.ErrorUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.sql.SQLException;

/**
 * The address of a file on a server, as DataSource.prefixes names the kinds:
 * scheme://[domain;]user[:password]@host[:port]/path. Credentials are URL-encoded in the text.
 */
public class FtpUrl {
    public final int kind;
    /** 0 plain FTP, 1 FTP over implicit TLS, 7 FTP with explicit TLS (AUTH in FtpConnection), other kinds their number. */
    public final int protocol;
    public String host;
    public int port;
    public String user;
    public String password;
    public String domain;
    public String path;
    /** 1 while extended passive mode is to be tried. */
    public int capabilities = 1;

    public FtpUrl(int kind, String name, StoreConfig config) throws SQLException {
        this.kind = kind;
        this.protocol = kind == 2 ? 0 : kind == 3 ? 1 : kind == 4 ? 7 : kind;
        String rest = name == null ? "" : name;
        String prefix = DataSource.prefixes[kind];
        if (rest.regionMatches(true, 0, prefix, 0, prefix.length())) {
            rest = rest.substring(prefix.length());
        }
        int slash = rest.indexOf('/');
        String authority = slash < 0 ? rest : rest.substring(0, slash);
        this.path = slash < 0 ? "/" : rest.substring(slash);
        int at = authority.lastIndexOf('@');
        if (at >= 0) {
            String creds = authority.substring(0, at);
            authority = authority.substring(at + 1);
            int semi = creds.indexOf(';');
            if (semi >= 0) {
                domain = decode(creds.substring(0, semi));
                creds = creds.substring(semi + 1);
            }
            int colon = creds.indexOf(':');
            user = decode(colon < 0 ? creds : creds.substring(0, colon));
            password = colon < 0 ? null : decode(creds.substring(colon + 1));
        }
        int colon = authority.lastIndexOf(':');
        if (colon >= 0) {
            try {
                port = Integer.parseInt(authority.substring(colon + 1));
            } catch (NumberFormatException e) {
                throw ErrorUtil.create("Invalid port in " + name, 0x08001);
            }
            host = authority.substring(0, colon);
        } else {
            host = authority;
            port = defaultPort(kind);
        }
        if (user == null && config != null) {
            user = config.user;
            password = config.password;
        }
    }

    private static int defaultPort(int kind) {
        switch (kind) {
            case 3:
                return 990;
            case 5:
                return 22;
            case 6:
                return 445;
            case 7:
                return 80;
            case 8:
                return 443;
            default:
                return 21;
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return s;
        }
    }

    /** A user name or password as it goes in the address text. */
    public static String encode(String s, int kind) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return s;
        }
    }

    public String getPath() {
        return path;
    }

    /** The path of a name in this address's folder. */
    public String resolve(String name) {
        if (name.startsWith("/")) {
            return name;
        }
        int slash = path.lastIndexOf('/');
        return (slash < 0 ? "/" : path.substring(0, slash + 1)) + name;
    }

    /** The address text, with or without the credentials, the port and the path. */
    public String getAuthParams(boolean withCredentials, boolean withPort, boolean withoutPath) {
        StringBuilder sb = new StringBuilder(DataSource.prefixes[kind]);
        if (withCredentials && user != null) {
            if (domain != null) {
                sb.append(encode(domain, kind)).append(';');
            }
            sb.append(encode(user, kind));
            if (password != null) {
                sb.append(':').append(encode(password, kind));
            }
            sb.append('@');
        }
        sb.append(host);
        if (withPort || port != defaultPort(kind)) {
            sb.append(':').append(port);
        }
        if (!withoutPath) {
            sb.append(path);
        }
        return sb.toString();
    }

    public String toString() {
        return getAuthParams(false, false, false);
    }
}
