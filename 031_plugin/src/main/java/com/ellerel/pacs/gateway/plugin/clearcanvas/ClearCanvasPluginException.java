package com.ellerel.pacs.gateway.plugin.clearcanvas;

/**
 * Unchecked, so configuration, database and file failures reach the gateway without throws
 * clauses.
 */
public class ClearCanvasPluginException extends RuntimeException {

    public ClearCanvasPluginException(String message) {
        super(message);
    }

    public ClearCanvasPluginException(String message, Throwable cause) {
        super(message, cause);
    }
}
