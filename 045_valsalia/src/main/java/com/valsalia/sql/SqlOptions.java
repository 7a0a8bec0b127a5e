package com.valsalia.sql;

import java.util.Properties;

/** The connection's settings for what its statements write out (SELECT INTO OUTFILE), loaded from its properties. */
public class SqlOptions {
    private final Properties settings = new Properties();

    public void load(Properties properties) {
        settings.putAll(properties);
    }
}
