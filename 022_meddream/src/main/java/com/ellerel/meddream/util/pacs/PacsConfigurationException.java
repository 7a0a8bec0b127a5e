/*
 * Unchecked exception for a missing or malformed PACS node setting, with an optional underlying
 * cause.
 */
package com.ellerel.meddream.util.pacs;

public class PacsConfigurationException extends RuntimeException {
    public PacsConfigurationException(String message) {
        super(message);
    }

    public PacsConfigurationException(String message, Throwable cause) {
        super(message, cause);
    }
}
