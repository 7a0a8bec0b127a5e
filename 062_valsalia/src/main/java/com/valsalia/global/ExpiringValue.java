package com.valsalia.global;

/**
 * A placeholder that holds a cache slot for the given number of milliseconds while its value is
 * being loaded.
 */
public class ExpiringValue {
    private final long expiry;

    public ExpiringValue(long milliseconds) {
        this.expiry = System.currentTimeMillis() + milliseconds;
    }

    public boolean isExpired() {
        return System.currentTimeMillis() > expiry;
    }
}
