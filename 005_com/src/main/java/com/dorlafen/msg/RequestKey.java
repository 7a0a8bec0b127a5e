package com.dorlafen.msg;

/**
 * Identifies a queued request by the two numbers of its packet; equal keys mean the same request.
 */
public final class RequestKey {
    private final int first;
    private final int second;

    public RequestKey(int first, int second) {
        this.first = first;
        this.second = second;
    }

    public boolean equals(Object o) {
        return o instanceof RequestKey && ((RequestKey) o).first == first && ((RequestKey) o).second == second;
    }

    public int hashCode() {
        return first * 31 + second;
    }
}
