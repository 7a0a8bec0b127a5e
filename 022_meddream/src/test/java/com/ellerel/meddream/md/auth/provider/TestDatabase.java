package com.ellerel.meddream.md.auth.provider;

import java.sql.Connection;
import java.sql.DriverManager;

import org.springframework.core.io.ClassPathResource;
import org.springframework.jdbc.datasource.init.ScriptUtils;
import org.springframework.util.SystemPropertyUtils;

/** Fills a database server on loopback from a script beside the tests. */
final class TestDatabase {
    private TestDatabase() {
    }

    /** The URL's ${name:default} parts are system properties, as in the back end's settings. */
    static void run(String url, String user, String password, String script) throws Exception {
        try (Connection db = DriverManager.getConnection(SystemPropertyUtils.resolvePlaceholders(url), user, password)) {
            ScriptUtils.executeSqlScript(db, new ClassPathResource(script));
        }
    }
}
