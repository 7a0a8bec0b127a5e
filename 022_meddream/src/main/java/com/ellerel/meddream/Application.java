package com.ellerel.meddream;

import com.ellerel.meddream.configuration.ExportConfiguration;
import com.ellerel.meddream.configuration.MedDreamProperties;
import com.ellerel.meddream.configuration.RemotingSecurityProperties;
import com.ellerel.meddream.job.PreparationJobFactory;
import com.ellerel.meddream.job.SendToDLJobFactory;
import com.ellerel.meddream.service.ArchiveService;
import com.ellerel.meddream.service.export.ExportService;
import com.ellerel.meddream.service.export.TrackExportJobsService;

import javax.sql.DataSource;

import org.springframework.batch.core.Job;
import org.springframework.batch.core.configuration.annotation.EnableBatchProcessing;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.autoconfigure.jdbc.DataSourceProperties;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Primary;
import org.springframework.scheduling.annotation.EnableAsync;
import org.springframework.scheduling.annotation.EnableScheduling;

/**
 * Starts the web back end. Batch jobs (preparation, export, forward, upload) get their builders,
 * launcher, explorer, operator and registry from Spring Batch; jobs started from controllers run
 * asynchronously, and the cleaners and restarters run on schedules. The security header settings
 * have no other configuration that binds them. ISO export and archive (zip) jobs are tracked apart,
 * each in its own temporary folders.
 */
@SpringBootApplication
@EnableConfigurationProperties(RemotingSecurityProperties.class)
@EnableBatchProcessing
@EnableAsync
@EnableScheduling
public class Application {

    /**
     * When this JVM started the application; jobs begun before it belong to an earlier run.
     */
    public static final long START_TIME = System.currentTimeMillis();

    public static void main(String[] args) {
        SpringApplication.run(Application.class, args);
    }

    /**
     * The batch job repository's database (spring.datasource). It is the primary one: with the report
     * feature on, the report store brings its own data source and settings (ReportConfiguration).
     */
    @Bean
    @Primary
    @ConfigurationProperties("spring.datasource")
    public DataSourceProperties batchDataSourceProperties() {
        return new DataSourceProperties();
    }

    @Bean
    @Primary
    public DataSource batchDataSource(DataSourceProperties batchDataSourceProperties) {
        return batchDataSourceProperties.initializeDataSourceBuilder().build();
    }

    /**
     * The cache preparation job, started for each instance and restarted when it failed.
     */
    @Bean
    public Job preparationJob(PreparationJobFactory preparationJobFactory) {
        return preparationJobFactory.createPreparationJob();
    }

    /**
     * The upload to the DICOM library, one execution per send.
     */
    @Bean
    public Job sendToDLJob(SendToDLJobFactory sendToDLJobFactory) {
        return sendToDLJobFactory.createJob("sendToDLJob", null);
    }

    @Bean
    public TrackExportJobsService trackExportIsoJobs(MedDreamProperties medDreamProperties, ExportConfiguration exportConfiguration) {
        return new TrackExportJobsService(medDreamProperties, exportConfiguration, ExportService.EXPORT_DIR_PREFIX);
    }

    @Bean
    public TrackExportJobsService trackExportArchiveJobs(MedDreamProperties medDreamProperties, ExportConfiguration exportConfiguration) {
        return new TrackExportJobsService(medDreamProperties, exportConfiguration, ArchiveService.ARCHIVE_DIR_PREFIX);
    }
}
