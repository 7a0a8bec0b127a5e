package com.valsalia.msg;

import java.util.Locale;

/**
 * The messages a driver's connections share, in the locale they were made for. A connection
 * holds the bundle its driver hands it.
 */
public class MessageBundle {

    private final Locale locale;

    public MessageBundle(Locale locale) {
        this.locale = locale;
    }
}
