/*
 * Builds and caches Hibernate session factories, one per storage ID, for the plugin's four entity
 * classes over a HikariCP connection pool. getSessionFactory checks the cache and creates a
 * factory on first use or after the cached one was closed. Creation adds options to the JDBC URL,
 * picks the dialect, driver and a GROUP_CONCAT_DISTINCT SQL function from the URL, and turns on
 * SQL output when debug logging is on.
 */
package com.ellerel.pacs.gateway.plugin.pacsone.utilities;

import com.ellerel.pacs.gateway.plugin.pacsone.PacsOnePluginException;
import com.ellerel.pacs.gateway.plugin.pacsone.entities.InstanceEntity;
import com.ellerel.pacs.gateway.plugin.pacsone.entities.PatientEntity;
import com.ellerel.pacs.gateway.plugin.pacsone.entities.SeriesEntity;
import com.ellerel.pacs.gateway.plugin.pacsone.entities.StudyEntity;

import java.util.HashMap;
import java.util.Map;

import org.hibernate.SessionFactory;
import org.hibernate.cfg.Configuration;
import org.hibernate.dialect.function.SQLFunctionTemplate;
import org.hibernate.type.StringType;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class HibernateUtil {
    /**
     * Keyed by storage ID only, so later calls with a different URL or different credentials for
     * the same ID reuse the cached factory until it is closed.
     */
    private final static Map<String, SessionFactory> sessionsFactories = new HashMap<>();
    private final static Logger log = LoggerFactory.getLogger(HibernateUtil.class);

    private HibernateUtil() {
    }

    /**
     * Synchronized, so concurrent first calls for one storage ID build one factory instead of each
     * putting its own into the map.
     */
    public static synchronized SessionFactory getSessionFactory(String storageId, String url, String username, String password) {
        SessionFactory currentSessionFactory = sessionsFactories.get(storageId);

        if (currentSessionFactory == null || currentSessionFactory.isClosed()) {
            currentSessionFactory = createSessionFactory(url, username, password);
            sessionsFactories.put(storageId, currentSessionFactory);
        }

        return currentSessionFactory;
    }

    private static SessionFactory createSessionFactory(String url, String username, String password) {
        url = getUrl(url);

        if (log.isDebugEnabled()) {
            // Logs only whether a password was given, not its value.
            log.debug("Trying to create session factory with credentials: " +
                    "url={} username:{} password:{}", url, username, !CommonUtil.isEmpty(password));
        }

        return getConfiguration(url, username, password).buildSessionFactory();
    }

    private static Configuration getConfiguration(String url, String username, String password) {

        // Pool timings are in milliseconds: a caller waits up to 20 seconds for a connection, and
        // idle connections above the minimum of 5 may close after 5 minutes, with at most 30 open.
        // Sessions from getCurrentSession are bound to the calling thread.
        Configuration cfg = new Configuration()
                .addAnnotatedClass(StudyEntity.class)
                .addAnnotatedClass(PatientEntity.class)
                .addAnnotatedClass(SeriesEntity.class)
                .addAnnotatedClass(InstanceEntity.class)
                .setProperty("hibernate.hikari.connectionTimeout", "20000")
                .setProperty("hibernate.hikari.minimumIdle", "5")
                .setProperty("hibernate.hikari.maximumPoolSize", "30")
                .setProperty("hibernate.hikari.idleTimeout", "300000")
                .setProperty("hibernate.connection.provider_class", "org.hibernate.hikaricp.internal.HikariCPConnectionProvider")
                .setProperty("hibernate.current_session_context_class",
                        "org.hibernate.context.internal.ThreadLocalSessionContext")
                .setProperty("hibernate.hikari.jdbcUrl", url)
                .setProperty("hibernate.hikari.username", username)
                .setProperty("hibernate.hikari.password", password)
                .setProperty("hibernate.hikari.dataSource.cachePrepStmts", "true")
                .setProperty("hibernate.hikari.dataSource.prepStmtCacheSize", "250")
                .setProperty("hibernate.hikari.dataSource.prepStmtCacheSqlLimit", "2048")
                .setProperty("hibernate.hikari.dataSource.useServerPrepStmts", "true");

        // Both branches register GROUP_CONCAT_DISTINCT so HQL can use one name: MySQL maps it to
        // group_concat(distinct x) and PostgreSQL to array_to_string(array_agg(distinct x), ', ').
        // Any other URL, including an empty one, throws PacsOnePluginException.
        if (url.contains("jdbc:mysql")) {
            cfg.setProperty("hibernate.dialect", "org.hibernate.dialect.MySQLDialect")
                    .setProperty("hibernate.connection.driver_class", "com.mysql.cj.jdbc.Driver")
                    .addSqlFunction("GROUP_CONCAT_DISTINCT", new SQLFunctionTemplate(
                            new StringType(), "group_concat(distinct ?1)"));
        } else if (url.contains("jdbc:postgresql")) {
            cfg.setProperty("hibernate.dialect", "org.hibernate.dialect.PostgreSQL82Dialect")
                    .setProperty("hibernate.connection.driver_class", "org.postgresql.Driver")
                    .addSqlFunction("GROUP_CONCAT_DISTINCT", new SQLFunctionTemplate(
                            new StringType(), "array_to_string(array_agg(distinct ?1), ', ')"));
        } else {
            throw new PacsOnePluginException("Unsupported DBMS in the connection string");
        }

        // Debug logging also prints formatted SQL and turns on statistics collection.
        if (log.isDebugEnabled()) {
            cfg.setProperty("hibernate.show_sql", "true")
                    .setProperty("hibernate.format_sql", "true")
                    .setProperty("hibernate.generate_statistics", "true");
        }

        return cfg;
    }

    private static String getUrl(String url) {
        if (!url.isEmpty() && url.contains("?")) {
            String[] urlParts = url.split("\\?", -1);
            if (urlParts.length > 1) {
                return urlParts[0] + "?useJDBCCompliantTimezoneShift=true&serverTimezone=UTC&autoReconnect=true"
                        + (urlParts[1].isEmpty() ? "" : "&" + urlParts[1]);
            }
        }

        return url + "?useJDBCCompliantTimezoneShift=true&serverTimezone=UTC";
    }
}
