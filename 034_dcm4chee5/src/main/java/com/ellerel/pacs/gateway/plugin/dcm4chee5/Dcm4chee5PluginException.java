package com.ellerel.pacs.gateway.plugin.dcm4chee5;

/**
 * Unchecked, so configuration, database and file failures reach the gateway without throws
 * clauses.
 */
public class Dcm4chee5PluginException extends RuntimeException {

    public Dcm4chee5PluginException(String message) {
        super(message);
    }

    public Dcm4chee5PluginException(String message, Throwable cause) {
        super(message, cause);
    }
}
