package com.ellerel.pacs.gateway.plugin.dicomweb;

/**
 * Unchecked failure of the DICOMweb plugin; each kind of failure has its own subclass.
 */
public class DicomWebPluginException extends RuntimeException {

    public DicomWebPluginException(String message) {
        super(message);
    }

    public DicomWebPluginException(String message, Throwable cause) {
        super(message, cause);
    }

    public DicomWebPluginException(Throwable cause) {
        super(cause);
    }

}
