package com.valsalia.sql;

import com.valsalia.concurrent.Environment;

import java.util.Properties;

/**
 * Reads a driver URL: what follows the driver's prefix is the folder of the tables; properties
 * may follow it after '?', as name=value pairs split by '&', and are added to info.
 */
public final class UrlParser {

    private UrlParser() {
    }

    public static Environment parse(int driverType, String url, Properties info) {
        String prefix = HxttDriver.urlPrefix(driverType);
        String rest = url.substring(prefix == null ? 0 : prefix.length());
        int q = rest.indexOf('?');
        if (q >= 0) {
            String[] pairs = rest.substring(q + 1).split("&");
            for (int i = 0; i < pairs.length; i++) {
                int eq = pairs[i].indexOf('=');
                if (eq > 0)
                    info.setProperty(pairs[i].substring(0, eq), pairs[i].substring(eq + 1));
            }
            rest = rest.substring(0, q);
        }
        Environment env = new Environment(null, null);
        env.path = rest;
        return env;
    }
}
