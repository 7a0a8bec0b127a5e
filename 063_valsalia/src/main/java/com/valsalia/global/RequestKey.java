package com.valsalia.global;

/**
 * The key of an answer a client waits for: the handle it asked through, the request id and the
 * request type.
 */
public class RequestKey {
    protected final byte[] handle;
    protected final int requestId;
    protected final int type;

    public RequestKey(byte[] handle, int requestId, int type) {
        this.handle = handle;
        this.requestId = requestId;
        this.type = type;
    }

    public boolean equals(Object o) {
        if (!(o instanceof RequestKey))
            return false;
        RequestKey k = (RequestKey) o;
        return k.requestId == requestId && k.type == type && java.util.Arrays.equals(k.handle, handle);
    }

    public int hashCode() {
        return requestId * 31 + type;
    }
}
