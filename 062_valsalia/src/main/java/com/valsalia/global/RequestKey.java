package com.valsalia.global;

import java.util.Arrays;

/**
 * Names one remote request: the session key it was sent under, its request id and its command.
 */
public class RequestKey {
    protected final byte[] sessionKey;
    protected final int requestId;
    protected final int commandKey;

    public RequestKey(byte[] sessionKey, int requestId, int commandKey) {
        this.sessionKey = sessionKey;
        this.requestId = requestId;
        this.commandKey = commandKey;
    }

    public boolean equals(Object o) {
        if (!(o instanceof RequestKey))
            return false;
        RequestKey k = (RequestKey) o;
        return requestId == k.requestId && commandKey == k.commandKey && Arrays.equals(sessionKey, k.sessionKey);
    }

    public int hashCode() {
        return Arrays.hashCode(sessionKey) * 31 + requestId * 17 + commandKey;
    }
}
