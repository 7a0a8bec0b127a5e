package com.valsalia.global;

/**
 * The answer to a remote request, kept under the request's key until its sender takes it.
 */
public class PendingResult extends RequestKey {
    public final SerialBuffer data;

    public PendingResult(byte[] sessionKey, int requestId, int commandKey, SerialBuffer data) {
        super(sessionKey, requestId, commandKey);
        this.data = data;
    }
}
