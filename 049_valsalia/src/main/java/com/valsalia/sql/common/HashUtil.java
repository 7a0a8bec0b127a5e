package com.valsalia.sql.common;

public final class HashUtil {
    private HashUtil() {
    }
}
