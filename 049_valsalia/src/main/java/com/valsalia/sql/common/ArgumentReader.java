package com.valsalia.sql.common;

import com.valsalia.global.CallArgs;
import com.valsalia.global.ValueConverter;

import java.sql.SQLException;

/**
 * Reads a call's arguments back from the bytes they came in: one serialized object (an array of
 * the arguments, or a single value), as ValueConverter.serialize writes it. Written from
 * CallInterface, which casts what it reads to the arguments of each call.
 */
public final class ArgumentReader {
    private ArgumentReader() {
    }

    public static Object read(CallArgs args) throws SQLException {
        return ValueConverter.deserialize(args.toByteArray());
    }
}
