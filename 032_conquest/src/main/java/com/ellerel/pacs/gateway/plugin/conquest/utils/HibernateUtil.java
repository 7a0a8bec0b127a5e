/*
 * Keeps one Hibernate SessionFactory per storage id, building it on first request or when the
 * cached one has been closed. The configuration registers the four entities, routes connections
 * through a HikariCP pool, and picks dialect and driver from substrings of the JDBC URL, adding a
 * GROUP_CONCAT_DISTINCT HQL function for MySQL and PostgreSQL. The cache is keyed by storage id
 * alone, so later calls with another URL or credentials for that id get the existing factory.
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
import org.hibernate.dialect.function.SQLFunctionTemplate;
import org.hibernate.type.StringType;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class HibernateUtil {

	/**
	 * Read and written only inside the synchronized getSessionFactory.
	 */
	private static final Map<String, SessionFactory> sessionsFactories = new HashMap<>();
	private static final Logger log = LoggerFactory.getLogger(HibernateUtil.class);

	private HibernateUtil() {
	}

	public synchronized static SessionFactory getSessionFactory(final String storageId, final String url, final String username,
			final String password) {
		SessionFactory currentSessionFactory = sessionsFactories.get(storageId);
		if (currentSessionFactory == null || currentSessionFactory.isClosed()) {
			if (log.isDebugEnabled()) {
				// Only whether a password is set is logged, not its value.
				log.debug("Trying to create session factory with credentials: url={} username:{} password:{}", url,
						username, !CommonUtils.isEmpty(password));
			}
			// If building fails, including for an unsupported URL, the exception propagates and
			// nothing is cached, so the next call tries again.
			currentSessionFactory = getConfiguration(url, username, password).buildSessionFactory();
			sessionsFactories.put(storageId, currentSessionFactory);
		}
		return currentSessionFactory;
	}

	private static Configuration getConfiguration(final String connectionString, final String username,
			final String password) {
		log.debug(connectionString);
		// Pool: 2000 ms connection timeout, no minimum idle connections, at most 30, idle ones
		// closed after 300000 ms (five minutes); ThreadLocalSessionContext binds getCurrentSession
		// to the calling thread.
		Configuration cfg = new Configuration().addAnnotatedClass(StudyEntity.class)
				.addAnnotatedClass(PatientEntity.class).addAnnotatedClass(SeriesEntity.class)
				.addAnnotatedClass(ImageEntity.class).setProperty("hibernate.hikari.connectionTimeout", "2000")
				.setProperty("hibernate.hikari.minimumIdle", "0").setProperty("hibernate.hikari.maximumPoolSize", "30")
				.setProperty("hibernate.hikari.idleTimeout", "300000")
				.setProperty("hibernate.connection.provider_class",
						"org.hibernate.hikaricp.internal.HikariCPConnectionProvider")
				.setProperty("hibernate.current_session_context_class",
						"org.hibernate.context.internal.ThreadLocalSessionContext")
				.setProperty("hibernate.hikari.jdbcUrl", connectionString)
				.setProperty("hibernate.hikari.username", username).setProperty("hibernate.hikari.password", password)
				.setProperty("hibernate.hikari.connectionTestQuery", "SELECT 1")
				.setProperty("hibernate.hikari.dataSource.cachePrepStmts", "false")
				.setProperty("hibernate.hikari.dataSource.prepStmtCacheSize", "250")
				.setProperty("hibernate.hikari.dataSource.prepStmtCacheSqlLimit", "2048")
				.setProperty("hibernate.hikari.dataSource.useServerPrepStmts", "true");

		// The first matching substring decides the dialect, checked in this order.
		if (connectionString.contains("jdbc:mysql")) {
			cfg.setProperty("hibernate.dialect", "org.hibernate.dialect.MySQLDialect")
					.setProperty("hibernate.connection.driver_class", "com.mysql.cj.jdbc.Driver")
					.addSqlFunction("GROUP_CONCAT_DISTINCT",
							new SQLFunctionTemplate(StringType.INSTANCE, "group_concat(distinct ?1 SEPARATOR ', ')"));
		} else if (connectionString.contains("jdbc:postgresql")) {
			cfg.setProperty("hibernate.dialect", "org.hibernate.dialect.PostgreSQL82Dialect")
					.setProperty("hibernate.connection.driver_class", "org.postgresql.Driver")
					.addSqlFunction("GROUP_CONCAT_DISTINCT", new SQLFunctionTemplate(StringType.INSTANCE,
							"array_to_string(array_agg(distinct ?1), ', ')"));
		} else if (connectionString.contains("jdbc:sqlserver")) {
			// No GROUP_CONCAT_DISTINCT is registered for SQL Server or DBF;
			// QueryBuilder.searchQuery turns modality aggregation off for both.
			cfg = cfg.setProperty("hibernate.dialect", "org.hibernate.dialect.SQLServerDialect").setProperty(
					"hibernate.connection.driver_class", "com.microsoft.sqlserver.jdbc.SQLServerDriver");
		} else if (connectionString.contains("jdbc:dbf")) {
			cfg = cfg.setProperty("hibernate.dialect", "com.valsalia.support.hibernate.HxttDbfDialect").setProperty(
					"hibernate.connection.driver_class", "com.valsalia.sql.dbf.DBFDriver");
			log.debug("DBF = HxttDbfDialect");
		} else {
			// Any other URL fails here, before a factory is built or cached.
			throw new ConquestPluginException("Unsupported DBMS in the connection string");
		}

		// With debug logging on, Hibernate also prints formatted SQL and gathers statistics.
		if (log.isDebugEnabled()) {
			cfg = cfg.setProperty("hibernate.show_sql", "true").setProperty("hibernate.format_sql", "true")
					.setProperty("hibernate.generate_statistics", "true");
		}
		return cfg;
	}

}
