package com.valsalia.global;

/**
 * Defaults of the message server. The built-in remote-control key (DEFAULT_KEY, used when the
 * server is given no key) is not in the first commit: left empty, remote control works only with
 * the key the server is started with.
 */
public class Defaults {
    public static final byte[] DEFAULT_KEY = new byte[0];
}
