package com.ellerel.pacs.gateway.plugin.filesystem;

/**
 * Unchecked, so parse and file failures reach the gateway without throws clauses.
 */
public class PluginException extends RuntimeException {

    public PluginException(String message) {
        super(message);
    }

    public PluginException(String message, Throwable cause) {
        super(message, cause);
    }
}
