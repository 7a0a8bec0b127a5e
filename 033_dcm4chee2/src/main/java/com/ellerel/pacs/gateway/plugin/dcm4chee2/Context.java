package com.ellerel.pacs.gateway.plugin.dcm4chee2;

import com.ellerel.pacs.gateway.plugin.dcm4chee2.dao.PacsDao;
import com.ellerel.pacs.gateway.plugin.dcm4chee2.entity.FileEntity;
import com.ellerel.pacs.gateway.plugin.dcm4chee2.entity.FileSystemEntity;
import com.ellerel.pacs.gateway.plugin.dcm4chee2.entity.InstanceEntity;
import com.ellerel.pacs.gateway.plugin.dcm4chee2.entity.PatientEntity;
import com.ellerel.pacs.gateway.plugin.dcm4chee2.entity.SeriesEntity;
import com.ellerel.pacs.gateway.plugin.dcm4chee2.entity.StudyEntity;
import com.ellerel.pacs.gateway.plugin.dcm4chee2.util.StorageMapper;

import javax.persistence.EntityManagerFactory;

import org.hibernate.cfg.Configuration;

/**
 * What one configured archive needs at run time: its settings, the DAO over its database (with
 * its own connection pool) and the mapping of stored paths to local ones.
 */
public class Context {

    /**
     * Hibernate's query parser (ANTLR 2) loads its token classes through the thread's context
     * class loader, which in the back end also holds ANTLR: the plugin's own copy must be used.
     */
    static {
        System.setProperty("ANTLR_USE_DIRECT_CLASS_LOADING", "true");
    }

    private final Config config;
    private final PacsDao pacsDao;
    private final StorageMapper storageMapper;

    public Context(Config config) {
        this.config = config;
        this.pacsDao = new PacsDao(createEntityManagerFactory(config), config);
        this.storageMapper = new StorageMapper(config.getMappedStorageLocations());
    }

    public Config getConfig() {
        return config;
    }

    public PacsDao getPacsDao() {
        return pacsDao;
    }

    public StorageMapper getStorageMapper() {
        return storageMapper;
    }

    /**
     * The dialect is detected from the database. The driver is named after the URL, because the
     * plugin's class loader is not the one DriverManager searches.
     */
    private static EntityManagerFactory createEntityManagerFactory(Config config) {
        Configuration cfg = new Configuration()
                .addAnnotatedClass(PatientEntity.class)
                .addAnnotatedClass(StudyEntity.class)
                .addAnnotatedClass(SeriesEntity.class)
                .addAnnotatedClass(InstanceEntity.class)
                .addAnnotatedClass(FileEntity.class)
                .addAnnotatedClass(FileSystemEntity.class)
                .setProperty("hibernate.connection.provider_class", "org.hibernate.c3p0.internal.C3P0ConnectionProvider")
                .setProperty("hibernate.connection.url", config.getUrl())
                .setProperty("hibernate.connection.username", config.getUsername())
                .setProperty("hibernate.connection.password", config.getPassword())
                .setProperty("hibernate.generate_statistics", String.valueOf(config.isEnableStatistics()));
        if (config.getIdleConnectionTestPeriod() != null) {
            cfg.setProperty("hibernate.c3p0.idle_test_period", config.getIdleConnectionTestPeriod().toString());
        }
        if (config.getUrl().startsWith("jdbc:mysql")) {
            cfg.setProperty("hibernate.connection.driver_class", "com.mysql.cj.jdbc.Driver");
        } else if (config.getUrl().startsWith("jdbc:postgresql")) {
            cfg.setProperty("hibernate.connection.driver_class", "org.postgresql.Driver");
        }
        return cfg.buildSessionFactory();
    }
}
