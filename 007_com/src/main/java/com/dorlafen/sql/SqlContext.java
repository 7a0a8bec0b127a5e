package com.dorlafen.sql;

/**
 * A stand-in beside json.JsonDecoder: the options of binary JSON decoding, which this build
 * lacks, so none are kept.
 */
public class SqlContext {
    public static Object jsonOptions() {
        return null;
    }
}
