package com.valsalia.msg;

/**
 * A driver server that remote connections come through. This release's part holds no server:
 * every connection is embedded and has none.
 */
public interface MessageServer {
}
