package com.valsalia.collect;

import java.util.Arrays;

/**
 * What a reply is matched to its request by: the handle of the remote object, the request id and
 * the function. A Response is equal to the key of its request.
 */
public class ResponseKey {
    public final byte[] handle;
    public final int requestId;
    public final int function;

    public ResponseKey(byte[] handle, int requestId, int function) {
        this.handle = handle;
        this.requestId = requestId;
        this.function = function;
    }

    public int hashCode() {
        return Arrays.hashCode(handle) * 31 + requestId;
    }

    public boolean equals(Object o) {
        if (!(o instanceof ResponseKey))
            return false;
        ResponseKey k = (ResponseKey) o;
        return requestId == k.requestId && function == k.function && Arrays.equals(handle, k.handle);
    }
}
