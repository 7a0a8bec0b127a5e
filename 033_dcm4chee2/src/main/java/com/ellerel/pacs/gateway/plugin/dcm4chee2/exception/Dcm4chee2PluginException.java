package com.ellerel.pacs.gateway.plugin.dcm4chee2.exception;

/**
 * Unchecked, so configuration, database and file failures reach the gateway without throws
 * clauses.
 */
public class Dcm4chee2PluginException extends RuntimeException {

    public Dcm4chee2PluginException(String message) {
        super(message);
    }

    public Dcm4chee2PluginException(String message, Throwable cause) {
        super(message, cause);
    }

    public Dcm4chee2PluginException(Throwable cause) {
        super(cause);
    }
}
