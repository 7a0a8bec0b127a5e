package com.valsalia.sql;

import java.util.Properties;

/**
 * The connection's settings as the text database loads them from its properties (in no file),
 * written from its callers: TextDatabase loads them and hands them to the tables it opens.
 */
public class PropertySettings {
    private final Properties properties = new Properties();

    public void load(Properties props) {
        if (props != null) {
            properties.putAll(props);
        }
    }
}
