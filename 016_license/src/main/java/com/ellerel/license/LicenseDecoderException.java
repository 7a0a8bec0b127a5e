package com.ellerel.license;

/**
 * Thrown when the decoder config is incomplete or license data cannot be decoded.
 */
public class LicenseDecoderException extends RuntimeException {

    public LicenseDecoderException(String message) {
        super(message);
    }
}
