package com.dorlafen.global;

/**
 * A response of a remote server: the handle of the object asked, the request number, the
 * command it answers (negative when the server pushed it) and the value.
 */
public class Response {
    public final byte[] handle;
    public final int requestId;
    public int code;
    public final Object value;

    public Response(byte[] handle, int requestId, int code, Object value) {
        this.handle = handle;
        this.requestId = requestId;
        this.code = code;
        this.value = value;
    }

    public ResponseKey getKey() {
        return new ResponseKey(handle, code, requestId);
    }

    @Override
    public int hashCode() {
        return getKey().hashCode();
    }

    @Override
    public boolean equals(Object o) {
        return getKey().equals(o);
    }
}
