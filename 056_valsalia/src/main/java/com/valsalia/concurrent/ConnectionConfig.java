package com.valsalia.concurrent;

/**
 * The settings of a connection that its files are read with, such as the character set of
 * their text.
 */
public class ConnectionConfig {

    /** The character set of text in the files; null is the platform's. */
    public String encoding;

    public ConnectionConfig(String encoding) {
        this.encoding = encoding;
    }
}
