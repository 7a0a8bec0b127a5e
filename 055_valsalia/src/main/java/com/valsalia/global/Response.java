package com.valsalia.global;

/**
 * The answer a remote server sent to a request: the request's key, id and command and the bytes
 * of the answer.
 */
public class Response extends RequestKey {
    public final ByteArrayBuilder buffer;

    public Response(byte[] key, int id, int command, ByteArrayBuilder buffer) {
        super(key, id, command);
        this.buffer = buffer;
    }
}
