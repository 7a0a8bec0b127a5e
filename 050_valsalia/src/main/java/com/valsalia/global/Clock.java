package com.valsalia.global;

/** The time stamps the files carry, in milliseconds since 1970. */
public class Clock {

    public static long now() {
        return System.currentTimeMillis();
    }
}
