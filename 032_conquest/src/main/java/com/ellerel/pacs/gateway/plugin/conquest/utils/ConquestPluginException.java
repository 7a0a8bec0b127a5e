package com.ellerel.pacs.gateway.plugin.conquest.utils;

/**
 * Unchecked, so configuration, database and file failures reach the gateway without throws
 * clauses.
 */
public class ConquestPluginException extends RuntimeException {

    public ConquestPluginException(String message) {
        super(message);
    }

    public ConquestPluginException(String message, Throwable cause) {
        super(message, cause);
    }
}
