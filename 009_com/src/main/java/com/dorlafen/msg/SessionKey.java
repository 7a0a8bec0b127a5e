/*
 * Hash key that packs status into the high 32 bits and sequence into the low 32; masking stops a
 * negative sequence from overwriting status.
 */
package com.dorlafen.msg;

public class SessionKey {
    private long key;

    public SessionKey(int status, int sequence) {
        key = (((long) status) << 32) | (sequence & 0xFFFFFFFFL);
    }

    public int hashCode() {
        return 37 * (7) + ((int) (key ^ (key >>> 32)));
    }

    public boolean equals(Object o) {
        return (o instanceof SessionKey)
                && ((SessionKey) o).key == key;
    }
}
