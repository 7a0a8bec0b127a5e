package com.valsalia.data.export.exception;

/**
 * An error whose message is meant for the user as it is.
 */
public class UserVisibleException extends Exception {

    public UserVisibleException(String message) {
        super(message);
    }
}
