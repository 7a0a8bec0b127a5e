package com.valsalia.core.util;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Turns an exception into the text written to a log.
 */
public class ErrorFormatter {

    /** The exception's stack trace as text. */
    public static String format(Throwable e) {
        StringWriter out = new StringWriter();
        e.printStackTrace(new PrintWriter(out));
        return out.toString();
    }
}
