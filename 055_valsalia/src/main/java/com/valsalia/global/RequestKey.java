package com.valsalia.global;

import java.util.Arrays;

/**
 * Identifies a remote request: the connection's key bytes, the request id and the command. A
 * Response carries the same three values and equals the key of its request.
 */
public class RequestKey {
    final byte[] key;
    final int id;
    final int command;

    public RequestKey(byte[] key, int id, int command) {
        this.key = key;
        this.id = id;
        this.command = command;
    }

    public boolean equals(Object o) {
        if (!(o instanceof RequestKey))
            return false;
        RequestKey k = (RequestKey) o;
        return id == k.id && command == k.command && Arrays.equals(key, k.key);
    }

    public int hashCode() {
        return id * 31 + command;
    }
}
