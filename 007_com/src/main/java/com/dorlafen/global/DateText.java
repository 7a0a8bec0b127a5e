package com.dorlafen.global;

import java.text.SimpleDateFormat;
import java.util.Date;

/** Dates in messages: "yyyy-MM-dd HH:mm:ss". */
public final class DateText {
    private DateText() {
    }

    public static String format(Date d) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(d);
    }
}
