/*
 * Sets up report storage only when ReportControllerCondition matches: a separate Hikari
 * datasource, schema migrations, a JPA entity manager factory, and three DAOs that feed
 * ReportService. The report entity manager factory bean sets the order of work. Flyway first
 * migrates the datasource from a folder chosen by the database kind in the configured URL. The
 * factory is then built over the same datasource, with Hibernate told to validate the schema but
 * not change it. Each DAO gets the factory's native EntityManagerFactory, so all three share one
 * persistence unit.
 */
package com.ellerel.meddream.configuration;

import com.ellerel.meddream.md.auth.condition.ReportControllerCondition;
import com.ellerel.report.dao.AttachmentDao;
import com.ellerel.report.dao.ReportDao;
import com.ellerel.report.dao.TemplateDao;
import com.ellerel.report.service.ReportService;
import com.zaxxer.hikari.HikariDataSource;

import java.util.HashMap;
import java.util.Map;

import javax.sql.DataSource;

import org.flywaydb.core.Flyway;
import org.flywaydb.core.api.Location;
import org.flywaydb.core.api.configuration.ClassicConfiguration;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.boot.autoconfigure.jdbc.DataSourceProperties;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.boot.orm.jpa.EntityManagerFactoryBuilder;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Conditional;
import org.springframework.context.annotation.Configuration;
import org.springframework.orm.jpa.LocalContainerEntityManagerFactoryBean;
import org.springframework.orm.jpa.vendor.HibernateJpaVendorAdapter;

@Configuration
@Conditional(ReportControllerCondition.class)
@EnableConfigurationProperties(ReportProperties.class)
public class ReportConfiguration {

    private static final Logger LOG = LoggerFactory.getLogger(ReportConfiguration.class);

    private final ReportProperties reportProperties;

    public ReportConfiguration(ReportProperties reportProperties) {
        this.reportProperties = reportProperties;
    }

    @Bean
    @ConfigurationProperties("report.datasource")
    public DataSourceProperties reportDataSourceProperties() {
        return new DataSourceProperties();
    }

    @Bean
    @ConfigurationProperties("datasource.report.configuration")
    public DataSource reportDataSource(@Qualifier("reportDataSourceProperties") DataSourceProperties batchDataSourceProperties) {
        return batchDataSourceProperties.initializeDataSourceBuilder()
            .type(HikariDataSource.class)
            .build();
    }

    @Bean
    public EntityManagerFactoryBuilder entityManagerFactoryBuilder() {
        // Starts with an empty JPA property map and no persistence unit manager; the
        // report-specific properties are set on the factory below.
        return new EntityManagerFactoryBuilder(new HibernateJpaVendorAdapter(), new HashMap<>(), null);
    }

    @Bean("reportEntityManagerFactory")
    public LocalContainerEntityManagerFactoryBean reportEntityManagerFactory(EntityManagerFactoryBuilder builder,
                                                                             @Qualifier("reportDataSource") DataSource reportDatasource) {
        LOG.debug("MD report datasource: {}", reportDatasource);
        String[] urlParts = ((String) reportProperties.getDatasource().get("url")).split(":");
        String db = urlParts.length > 1 ? urlParts[1] : "h2";

        //flyway
        final ClassicConfiguration configuration = new ClassicConfiguration();
        configuration.setDataSource(reportDatasource);
        // Baseline on migrate lets Flyway adopt a non-empty schema that has no history table.
        // Turning validation off skips the checksum checks of scripts already applied.
        configuration.setBaselineOnMigrate(true);
        configuration.setValidateOnMigrate(false);
        // Scripts are looked up under classpath:/report/db/ followed by the database name, so each
        // kind of database needs its own folder.
        configuration.setLocations(new Location("classpath:/report/db/" + db));
        final Flyway flyway = new Flyway(configuration);
        // Runs during bean creation, before the factory is built, so a failed migration aborts
        // startup.
        flyway.migrate();

        LocalContainerEntityManagerFactoryBean emf = builder.dataSource(reportDatasource)
            .packages("com.ellerel.report.entity")
            .persistenceUnit("report")
            .build();

        // The map from ReportProperties is changed in place. The entries below override any
        // configured values for those keys; the H2 dialect is set only for an H2 URL.
        Map<String,String> properties = reportProperties.getJpaProperties();
        // With validate, Hibernate checks the entity mapping against the migrated schema without
        // changing it.
        properties.put("hibernate.hbm2ddl.auto", "validate");
        if ("h2".equals(db)) {
            properties.put("hibernate.dialect", "org.hibernate.dialect.H2Dialect");
        }
        emf.setJpaPropertyMap(properties);

        return emf;
    }

    @Bean
    public ReportService reportService(ReportDao reportDao, TemplateDao templateDao, AttachmentDao attachmentDao) {
        return new ReportService(reportDao, templateDao, attachmentDao);
    }

    @Bean
    public ReportDao reportDao(LocalContainerEntityManagerFactoryBean localContainerEntityManagerFactoryBean) {
        // getNativeEntityManagerFactory gives the underlying factory built by
        // reportEntityManagerFactory. templateDao and attachmentDao receive the same one.
        return new ReportDao(localContainerEntityManagerFactoryBean.getNativeEntityManagerFactory());
    }

    @Bean
    public TemplateDao templateDao(LocalContainerEntityManagerFactoryBean localContainerEntityManagerFactoryBean) {
        return new TemplateDao(localContainerEntityManagerFactoryBean.getNativeEntityManagerFactory());
    }

    @Bean
    public AttachmentDao attachmentDao(LocalContainerEntityManagerFactoryBean localContainerEntityManagerFactoryBean) {
        return new AttachmentDao(localContainerEntityManagerFactoryBean.getNativeEntityManagerFactory());
    }
}
