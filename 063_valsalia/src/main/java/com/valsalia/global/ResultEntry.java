package com.valsalia.global;

/**
 * An answer received for a request: its key and the bytes of the answer.
 */
public class ResultEntry extends RequestKey {
    public final ByteArrayBuilder buffer;

    public ResultEntry(byte[] handle, int requestId, int type, ByteArrayBuilder buffer) {
        super(handle, requestId, type);
        this.buffer = buffer;
    }
}
