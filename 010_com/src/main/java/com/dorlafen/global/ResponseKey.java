package com.dorlafen.global;

import java.util.Arrays;

/**
 * What a response answers: the handle of the object asked, the command and the request number.
 * It hashes like its handle, so a table keyed by handles finds it too.
 */
public final class ResponseKey {
    final byte[] handle;
    final int type;
    final int requestId;

    public ResponseKey(byte[] handle, int type, int requestId) {
        this.handle = handle == null ? new byte[0] : handle;
        this.type = type;
        this.requestId = requestId;
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(handle);
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof Response) {
            o = ((Response) o).getKey();
        }
        if (o instanceof byte[]) {
            return Arrays.equals(handle, (byte[]) o);
        }
        if (!(o instanceof ResponseKey)) {
            return false;
        }
        ResponseKey k = (ResponseKey) o;
        return type == k.type && requestId == k.requestId && Arrays.equals(handle, k.handle);
    }
}
