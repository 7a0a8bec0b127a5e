/*
 * Builds one Hibernate SessionFactory per storage id and keeps it in a static map guarded by the
 * class lock. A factory is built on the first request for an id and rebuilt only if the stored one
 * has been closed. The configuration uses a HikariCP connection pool and thread-bound current
 * sessions. The JDBC URL picks the driver, and for DBF also the dialect. MySQL and PostgreSQL
 * additionally get a GROUP_CONCAT_DISTINCT aggregate rendered in each one's own syntax.
 */
package com.ellerel.pacs.gateway.plugin.conquest.utils;

import com.ellerel.pacs.gateway.plugin.conquest.entities.ImageEntity;
import com.ellerel.pacs.gateway.plugin.conquest.entities.PatientEntity;
import com.ellerel.pacs.gateway.plugin.conquest.entities.SeriesEntity;
import com.ellerel.pacs.gateway.plugin.conquest.entities.StudyEntity;

import java.util.HashMap;
import java.util.Map;

import org.hibernate.SessionFactory;
import org.hibernate.cfg.Configuration;
import org.hibernate.query.sqm.function.FunctionKind;
import org.hibernate.query.sqm.function.PatternBasedSqmFunctionDescriptor;
import org.hibernate.query.sqm.produce.function.internal.PatternRenderer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class HibernateUtil {
    private static final Map<String, SessionFactory> sessionsFactories = new HashMap<>();
    private static final Logger LOG = LoggerFactory.getLogger(HibernateUtil.class);

    private static final String GROUP_CONCAT_DISTINCT = "GROUP_CONCAT_DISTINCT";

    private HibernateUtil() {
    }

    /**
     * The map is keyed by storage id alone, so url and credentials matter only when a factory is
     * built; later calls with different values get the existing one.
     */
    public static synchronized SessionFactory getSessionFactory(String storageId, String url, String username, String password) {

        SessionFactory currentSessionFactory = sessionsFactories.get(storageId);

        if (currentSessionFactory == null || currentSessionFactory.isClosed()) {
            if (LOG.isDebugEnabled()) {
                // Only whether a password is non-empty is logged, not the password itself.
                LOG.debug("Trying to create session factory with credentials: url={} username:{} password:{}", url, username, !CommonUtils.isEmpty(password));
            }
            // If getConfiguration throws for an unsupported URL, nothing is put in the map.
            currentSessionFactory = getConfiguration(url, username, password).buildSessionFactory();
            sessionsFactories.put(storageId, currentSessionFactory);
        }
        return currentSessionFactory;
    }

    private static Configuration getConfiguration(String connectionString, String username, String password) {
        LOG.debug(connectionString);
        // Connections time out after 2000 ms and idle ones close after 300000 ms (five minutes); a
        // minimum idle of zero lets the pool empty fully, and it holds at most 30 connections.
        Configuration cfg = new Configuration()
                .addAnnotatedClass(StudyEntity.class)
                .addAnnotatedClass(PatientEntity.class)
                .addAnnotatedClass(SeriesEntity.class)
                .addAnnotatedClass(ImageEntity.class)
                .setProperty("hibernate.hikari.connectionTimeout", "2000")
                .setProperty("hibernate.hikari.minimumIdle", "0")
                .setProperty("hibernate.hikari.maximumPoolSize", "30")
                .setProperty("hibernate.hikari.idleTimeout", "300000")
                .setProperty("hibernate.connection.provider_class", "org.hibernate.hikaricp.internal.HikariCPConnectionProvider")
                .setProperty("hibernate.current_session_context_class", "org.hibernate.context.internal.ThreadLocalSessionContext")
                .setProperty("hibernate.hikari.jdbcUrl", connectionString)
                .setProperty("hibernate.hikari.username", username)
                .setProperty("hibernate.hikari.password", password)
                .setProperty("hibernate.hikari.connectionTestQuery", "SELECT 1")
                .setProperty("hibernate.hikari.dataSource.cachePrepStmts", "false")
                .setProperty("hibernate.hikari.dataSource.prepStmtCacheSize", "250")
                .setProperty("hibernate.hikari.dataSource.prepStmtCacheSqlLimit", "2048")
                .setProperty("hibernate.hikari.dataSource.useServerPrepStmts", "true");

        // The URL checks run in this order and the first substring match wins; SQL Server and DBF
        // get no GROUP_CONCAT_DISTINCT function.
        if (connectionString.contains("jdbc:mysql")) {
            cfg.setProperty("jakarta.persistence.jdbc.driver", "com.mysql.cj.jdbc.Driver")
                    .addSqlFunction(GROUP_CONCAT_DISTINCT, new PatternBasedSqmFunctionDescriptor(
                            new PatternRenderer("group_concat(distinct ?1 SEPARATOR ', ')"), null, null, null, GROUP_CONCAT_DISTINCT, FunctionKind.AGGREGATE, null));
        } else if (connectionString.contains("jdbc:postgresql")) {
            cfg.setProperty("jakarta.persistence.jdbc.driver", "org.postgresql.Driver")
                    .addSqlFunction(GROUP_CONCAT_DISTINCT, new PatternBasedSqmFunctionDescriptor(
                            new PatternRenderer("array_to_string(array_agg(distinct ?1), ', ')"), null, null, null, GROUP_CONCAT_DISTINCT, FunctionKind.AGGREGATE, null));
        } else if (connectionString.contains("jdbc:sqlserver")) {
            cfg.setProperty("jakarta.persistence.jdbc.driver", "com.microsoft.sqlserver.jdbc.SQLServerDriver");
        } else if (connectionString.contains("jdbc:dbf")) {
            cfg.setProperty("hibernate.dialect", "com.valsalia.support.hibernate.HxttDbfDialect")
                    .setProperty("jakarta.persistence.jdbc.driver", "com.valsalia.sql.dbf.DBFDriver");
            LOG.debug("DBF = HxttDbfDialect");
        } else {
            // Any other URL is rejected here, before a factory is built.
            throw new ConquestPluginException("Unsupported DBMS in the connection string");
        }

        // Statement logging and statistics are turned on only when debug logging is enabled at
        // build time.
        if (LOG.isDebugEnabled()) {
            cfg.setProperty("hibernate.show_sql", "true").setProperty("hibernate.format_sql", "true").setProperty("hibernate.generate_statistics",
                    "true");
        }

        return cfg;
    }
}
