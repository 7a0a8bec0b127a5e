package com.ellerel.pacs.gateway.plugin.pacsone;

/**
 * Unchecked, so configuration, database and file failures reach the gateway without throws
 * clauses.
 */
public class PacsOnePluginException extends RuntimeException {

    public PacsOnePluginException(String message) {
        super(message);
    }

    public PacsOnePluginException(String message, Throwable cause) {
        super(message, cause);
    }
}
