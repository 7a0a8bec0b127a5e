/*
 * Unchecked exception raised by the plugin's HTTP layer for failed connections, non-success
 * replies and unmappable responses.
 */
package com.ellerel.pacs.gateway.plugin.orthancplugin.exceptions;

public final class OrthancPluginException extends RuntimeException {

    public OrthancPluginException(String message) {
        super(message);
    }

    public OrthancPluginException(String message, Throwable cause) {
        super(message, cause);
    }

}
