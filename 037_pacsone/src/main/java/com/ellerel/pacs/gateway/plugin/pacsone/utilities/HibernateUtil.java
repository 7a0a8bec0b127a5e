/*
 * Creates and caches one Hibernate SessionFactory per storage id. Each factory uses a HikariCP
 * connection pool configured for MySQL or PostgreSQL. The JDBC URL decides the dialect, the
 * driver, and which study entity is registered. It also decides the SQL behind
 * GROUP_CONCAT_DISTINCT, so HQL can use one function name on both DBMS. The cache map is touched
 * only inside the synchronized getSessionFactory.
 */
package com.ellerel.pacs.gateway.plugin.pacsone.utilities;

import com.ellerel.pacs.gateway.plugin.pacsone.PacsOnePluginException;
import com.ellerel.pacs.gateway.plugin.pacsone.entities.InstanceEntity;
import com.ellerel.pacs.gateway.plugin.pacsone.entities.PatientEntity;
import com.ellerel.pacs.gateway.plugin.pacsone.entities.SeriesEntity;
import com.ellerel.pacs.gateway.plugin.pacsone.entities.StudyMySqlEntity;
import com.ellerel.pacs.gateway.plugin.pacsone.entities.StudyPostgreSqlEntity;

import java.util.HashMap;
import java.util.Map;

import org.hibernate.SessionFactory;
import org.hibernate.cfg.Configuration;
import org.hibernate.dialect.function.SQLFunctionTemplate;
import org.hibernate.type.StringType;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class HibernateUtil
{
    /**
     * Keyed by storage id.
     */
    private static final Map<String, SessionFactory> sessionsFactories = new HashMap<>();
    private static final Logger log = LoggerFactory.getLogger(HibernateUtil.class);

    /**
     * Hibernate's query parser (ANTLR 2) loads its token classes through the thread's context
     * class loader, which in the back end also holds ANTLR: the plugin's own copy must be used.
     */
    static {
        System.setProperty("ANTLR_USE_DIRECT_CLASS_LOADING", "true");
    }

    private HibernateUtil()
    {
    }

    /**
     * The url and credentials are used only when a factory is first built or the cached one is
     * closed. A later call with the same storage id returns the cached factory whatever url it
     * passes.
     */
    public static synchronized SessionFactory getSessionFactory(String storageId, String url, String username, String password)
    {
        SessionFactory currentSessionFactory = sessionsFactories.get(storageId);
        if (currentSessionFactory == null || currentSessionFactory.isClosed())
        {
            currentSessionFactory = createSessionFactory(url, username, password);
            sessionsFactories.put(storageId, currentSessionFactory);
        }
        return currentSessionFactory;
    }

    private static SessionFactory createSessionFactory(String url, String username, String password)
    {
        final String connectionString = getUrl(url);
        if(log.isDebugEnabled())
        {
            // Only whether a password is present is logged, not its value.
            log.debug("Trying to create session factory with credentials: url={} username:{} password:{}", connectionString, username, !CommonUtil.isEmpty(password));
        }
        return getConfiguration(connectionString, username, password).buildSessionFactory();
    }

    private static Configuration getConfiguration(String connectionString, String username, String password)
    {
        // The patient, series and instance entities are registered for every DBMS. The study
        // entity is added below because both study classes map the same table with a different
        // studydate type.
        final Configuration cfg = new Configuration()
                .addAnnotatedClass(PatientEntity.class)
                .addAnnotatedClass(SeriesEntity.class)
                .addAnnotatedClass(InstanceEntity.class)
                // HikariCP settings
                .setProperty("hibernate.hikari.connectionTimeout", "20000")
                .setProperty("hibernate.hikari.minimumIdle", "5")
                .setProperty("hibernate.hikari.maximumPoolSize", "30")
                .setProperty("hibernate.hikari.idleTimeout", "300000")
                .setProperty("hibernate.connection.provider_class", "org.hibernate.hikaricp.internal.HikariCPConnectionProvider")
                // management of a current session
                .setProperty("hibernate.current_session_context_class", "org.hibernate.context.internal.ThreadLocalSessionContext")
                // jdbc connection
                .setProperty("hibernate.hikari.jdbcUrl", connectionString)
                .setProperty("hibernate.hikari.username", username)
                .setProperty("hibernate.hikari.password", password)
                //performance improvements
                .setProperty("hibernate.hikari.dataSource.cachePrepStmts", "true")
                .setProperty("hibernate.hikari.dataSource.prepStmtCacheSize", "250")
                .setProperty("hibernate.hikari.dataSource.prepStmtCacheSqlLimit", "2048")
                .setProperty("hibernate.hikari.dataSource.useServerPrepStmts", "true");

        // The DBMS is recognised by a substring of the URL. GROUP_CONCAT_DISTINCT expands to the
        // DBMS-specific aggregate, with ?1 replaced by the function's argument.
        if (connectionString.contains("jdbc:mysql"))
        {
            cfg.addAnnotatedClass(StudyMySqlEntity.class);
            cfg.setProperty("hibernate.dialect", "org.hibernate.dialect.MySQLDialect")
               .setProperty("hibernate.connection.driver_class", "com.mysql.cj.jdbc.Driver")
               .addSqlFunction("GROUP_CONCAT_DISTINCT",
                               new SQLFunctionTemplate(new StringType(), "group_concat(distinct ?1 SEPARATOR ', ')"));
        }
        else if (connectionString.contains("jdbc:postgresql"))
        {
            cfg.addAnnotatedClass(StudyPostgreSqlEntity.class);
            cfg.setProperty("hibernate.dialect", "org.hibernate.dialect.PostgreSQL82Dialect")
               .setProperty("hibernate.connection.driver_class", "org.postgresql.Driver")
               .addSqlFunction("GROUP_CONCAT_DISTINCT",
                               new SQLFunctionTemplate(new StringType(), "array_to_string(array_agg(distinct ?1), ', ')"));
        }
        else
        {
            // Any other URL fails here, before a factory is built, and nothing is cached.
            throw new PacsOnePluginException("Unsupported DBMS in the connection string");
        }
        // SQL echo and statistics follow the logger's debug level as it stands when the factory is
        // built.
        if (log.isDebugEnabled())
        {
            cfg.setProperty("hibernate.show_sql", "true")
               .setProperty("hibernate.format_sql", "true")
               .setProperty("hibernate.generate_statistics", "true");
        }
        return cfg;
    }

    /**
     * Adds timezone options to the URL. With a query string, "base?x=1" becomes
     * "base?useJDBCCompliantTimezoneShift=true&serverTimezone=UTC&autoReconnect=true&x=1". A
     * trailing "?" still yields two parts because of the -1 limit, so no extra '&' is added.
     * Without "?" the options are appended without autoReconnect.
     */
    private static String getUrl(String url)
    {
        if (!url.isEmpty() && url.contains("?"))
        {
            final String[] urlParts = url.split("\\?", -1);
            if (urlParts.length > 1)
            {
                return urlParts[0] + "?useJDBCCompliantTimezoneShift=true&serverTimezone=UTC&autoReconnect=true"
                        + (urlParts[1].isEmpty() ? "" : "&" + urlParts[1]);
            }
        }
        return url + "?useJDBCCompliantTimezoneShift=true&serverTimezone=UTC";
    }
}
