package com.valsalia.concurrent;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * The options of a connection that reach its files: the key of encrypted files, and for a remote
 * file its host, port, user and path delimiter.
 */
public class ConnectionOptions {
    public String key;
    public String host;
    public int port;
    public String user;
    public char delimiter = '/';

    /**
     * A user name or password as it may stand in a URL (URL-encoded as UTF-8); null stays null.
     */
    public static String encode(String text) {
        if (text == null) {
            return null;
        }
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return text;
        }
    }
}
