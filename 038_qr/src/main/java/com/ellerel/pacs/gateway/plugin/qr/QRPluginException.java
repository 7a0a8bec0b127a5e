package com.ellerel.pacs.gateway.plugin.qr;

/**
 * Unchecked, so configuration and network failures reach the gateway without throws clauses.
 */
public class QRPluginException extends RuntimeException {

    public QRPluginException(String message) {
        super(message);
    }

    public QRPluginException(String message, Throwable cause) {
        super(message, cause);
    }
}
