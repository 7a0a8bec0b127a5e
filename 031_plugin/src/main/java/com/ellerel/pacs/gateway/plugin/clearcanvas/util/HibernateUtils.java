/*
 * Builds and caches one Hibernate SessionFactory per configuration id, connecting to a SQL Server
 * database through a HikariCP connection pool. getSessionFactory looks up the cache under a
 * class-wide lock. Only when no factory exists for the id, or the cached one is closed, does it
 * build a Configuration mapping the seven table entities and store the new factory. The map is the
 * only shared state and is read and written only inside that synchronized method, so concurrent
 * callers with the same id get the same factory.
 */
package com.ellerel.pacs.gateway.plugin.clearcanvas.util;

import com.ellerel.pacs.gateway.plugin.clearcanvas.ClearCanvasPluginException;
import com.ellerel.pacs.gateway.plugin.clearcanvas.Config;
import com.ellerel.pacs.gateway.plugin.clearcanvas.entities.FileSystemStudyStorageEntity;
import com.ellerel.pacs.gateway.plugin.clearcanvas.entities.FilesystemEntity;
import com.ellerel.pacs.gateway.plugin.clearcanvas.entities.PatientEntity;
import com.ellerel.pacs.gateway.plugin.clearcanvas.entities.SeriesEntity;
import com.ellerel.pacs.gateway.plugin.clearcanvas.entities.ServerPartitionEntity;
import com.ellerel.pacs.gateway.plugin.clearcanvas.entities.StudyEntity;
import com.ellerel.pacs.gateway.plugin.clearcanvas.entities.StudyStorageEntity;

import java.util.HashMap;
import java.util.Map;

import org.hibernate.SessionFactory;
import org.hibernate.cfg.Configuration;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Hibernate utility class.
 */
public final class HibernateUtils {
    private static final Logger log = LoggerFactory.getLogger(HibernateUtils.class);
    /**
     * Keyed by Config id; in this class entries are only added or overwritten, never removed.
     */
    private static final Map<String, SessionFactory> sessionsFactories = new HashMap<>();

    private HibernateUtils() {
    }

    /**
     * Provide {@link SessionFactory} instance for given {@link Config}.
     *
     * @param configData to create/get connection to.
     * @return created or reused {@link SessionFactory}.
     */
    public static synchronized SessionFactory getSessionFactory(final Config configData) {
        final String storageId = configData.getId();

        SessionFactory currentSessionFactory = sessionsFactories.get(storageId);
        // A closed factory counts as missing, so if a caller closes it, the next call for that id
        // builds a fresh one and replaces the map entry.
        if (currentSessionFactory == null || currentSessionFactory.isClosed()) {
            try {
                currentSessionFactory = getConfiguration(configData.getUrl(),
                        configData.getUserName(), configData.getPassword()).buildSessionFactory();
            } catch (Exception e) {
                // Any failure while building is wrapped in the plugin exception; because nothing
                // was stored, the next call retries from scratch.
                log.error("Failed to create connection for {}", configData);
                throw new ClearCanvasPluginException("Failed to connect database", e);
            }

            // Stored only after a successful build, so the map never holds a factory that failed
            // to build.
            sessionsFactories.put(storageId, currentSessionFactory);
        }

        return currentSessionFactory;
    }

    private static Configuration getConfiguration(final String url, final String username, final String password) {
        // Pool timings are in milliseconds: 20000 is a 20 second connection wait and 300000 is a 5
        // minute idle timeout, with 5 to 30 pooled connections.
        final Configuration cfg = new Configuration()
                .addAnnotatedClass(FilesystemEntity.class)
                .addAnnotatedClass(FileSystemStudyStorageEntity.class)
                .addAnnotatedClass(PatientEntity.class)
                .addAnnotatedClass(SeriesEntity.class)
                .addAnnotatedClass(ServerPartitionEntity.class)
                .addAnnotatedClass(StudyEntity.class)
                .addAnnotatedClass(StudyStorageEntity.class)
                .setProperty("hibernate.hikari.connectionTimeout", "20000")
                .setProperty("hibernate.hikari.minimumIdle", "5")
                .setProperty("hibernate.hikari.maximumPoolSize", "30")
                .setProperty("hibernate.hikari.idleTimeout", "300000")
                .setProperty("hibernate.connection.provider_class", "org.hibernate.hikaricp.internal.HikariCPConnectionProvider")
                .setProperty("hibernate.current_session_context_class", "org.hibernate.context.internal.ThreadLocalSessionContext")
                .setProperty("hibernate.dialect", "org.hibernate.dialect.SQLServerDialect")
                .setProperty("hibernate.connection.driver_class", "com.microsoft.sqlserver.jdbc.SQLServerDriver")
                .setProperty("hibernate.hikari.jdbcUrl", url)
                .setProperty("hibernate.hikari.username", username)
                .setProperty("hibernate.hikari.password", password)
                .setProperty("hibernate.hikari.dataSource.cachePrepStmts", "true")
                .setProperty("hibernate.hikari.dataSource.prepStmtCacheSize", "250")
                .setProperty("hibernate.hikari.dataSource.prepStmtCacheSqlLimit", "2048")
                .setProperty("hibernate.hikari.dataSource.useServerPrepStmts", "true");

        // Checked once, at build time; changing the log level later does not alter a factory
        // already cached.
        if (log.isDebugEnabled()) {
            cfg.setProperty("hibernate.show_sql", "true")
                    .setProperty("hibernate.format_sql", "true")
                    .setProperty("hibernate.generate_statistics", "true");
        }

        return cfg;
    }
}
