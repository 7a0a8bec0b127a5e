/*
 * Runs the periodic background work through Spring scheduling. Two tasks on this class run as soon
 * as the configuration loads: an hourly statistics event and a periodic eviction of expired
 * entries from the Ehcache file cache. Each nested job class has a @Scheduled method, but that
 * method only fires after one of the @Bean methods below registers the job. Each of those
 * registrations depends on a condition or property. The license is read once in the constructor,
 * and every statistics event reuses that object.
 */
package com.ellerel.meddream.configuration;

import com.ellerel.license.service.type.LicenseInfoData;
import com.ellerel.meddream.content.cache.EhCacheCacheStorage;
import com.ellerel.meddream.md.auth.condition.ArchiveControllerCondition;
import com.ellerel.meddream.md.auth.condition.ExportControllerCondition;
import com.ellerel.meddream.service.LicensingService;
import com.ellerel.meddream.service.export.TrackExportJobsService;
import com.ellerel.meddream.service.temp.TempCleanerService;
import com.ellerel.meddream.statistics.model.StatisticEvent;
import com.ellerel.meddream.statistics.model.SystemInfo;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.util.List;

import net.sf.ehcache.Ehcache;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.boot.autoconfigure.condition.ConditionalOnExpression;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.boot.info.BuildProperties;
import org.springframework.cache.CacheManager;
import org.springframework.context.ApplicationEventPublisher;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Conditional;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.env.Environment;
import org.springframework.scheduling.annotation.EnableScheduling;
import org.springframework.scheduling.annotation.Scheduled;

/**
 * Background processes configuration
 * <p>
 * Used {@link Scheduled} annotation to schedule background processing
 */
@Configuration
@EnableScheduling
public class ScheduleConfiguration {
    private static final Logger log = LoggerFactory.getLogger(ScheduleConfiguration.class);

    final BuildProperties buildProperties;
    final LicenseInfoData licenseInfoData;
    final PacsGatewayProperties pacsGatewayProperties;
    final Environment environment;
    final ApplicationEventPublisher publisher;
    final StatisticsProperties statisticsProperties;
    final TempCleanerProperties tempCleanerProperties;

    final CacheManager cacheManager;

    public ScheduleConfiguration(
            BuildProperties buildProperties,
            LicensingService licensingService,
            PacsGatewayProperties pacsGatewayProperties,
            Environment environment,
            ApplicationEventPublisher publisher,
            StatisticsProperties statisticsProperties,
            TempCleanerProperties tempCleanerProperties,
            CacheManager cacheManager) {
        this.buildProperties = buildProperties;
        // The license is fetched once, at construction. This class never asks LicensingService
        // again.
        this.licenseInfoData = licensingService.getLicense();
        this.pacsGatewayProperties = pacsGatewayProperties;
        this.environment = environment;
        this.publisher = publisher;
        this.statisticsProperties = statisticsProperties;
        this.tempCleanerProperties = tempCleanerProperties;
        this.cacheManager = cacheManager;
    }

    /**
     * 60 * 60 * 1000 = 3,600,000 ms, which is one hour. The delay is counted from the end of the
     * previous run, so runs never overlap.
     */
    @Scheduled(fixedDelay = 60 * 60 * 1000)
    public void scheduleSystemStatisticsTask() {
        // When statistics are disabled, the task still fires every hour but publishes nothing.
        if (statisticsProperties.isEnabled()) {
            // A new SystemInfo is built on each run. What happens to it is up to the
            // StatisticEvent listeners.
            publisher.publishEvent(
                    new StatisticEvent(this,
                    new SystemInfo(
                            buildProperties,
                            licenseInfoData,
                            pacsGatewayProperties,
                            environment)));
        }
    }

    /**
     * The interval in milliseconds comes from the cacheCleanRate property. fixedRate counts from
     * the start of each run, and the first run waits 30,000 ms after startup.
     */
    @Scheduled(
            fixedRateString = "${com.ellerel.ehcache.cacheCleanRate}",
            initialDelay = 30000)
    public void scheduleFixedRateTask() {
        // The cast relies on the cache registered under EhCacheCacheStorage.FILE_CACHE being a
        // net.sf.ehcache Ehcache.
        Ehcache ehcache = (Ehcache) cacheManager.getCache(EhCacheCacheStorage.FILE_CACHE).getNativeCache();
        ehcache.evictExpiredElements();
    }

    /**
     * Writes the file cache keys to EhCacheCacheStorage.CACHE_KEYS_FILE. Only the persistCacheKeys
     * bean method creates this job.
     */
    static public class PersistCacheKeysJob {

        final CacheManager cacheManager;

        public PersistCacheKeysJob(CacheManager cacheManager) {
            this.cacheManager = cacheManager;
        }
        @Scheduled(
                fixedRateString = "${com.ellerel.ehcache.cachePersistRate}",
                initialDelay = 30000)
        public void persistCacheKeys() {
            Ehcache ehcache = (Ehcache) cacheManager.getCache(EhCacheCacheStorage.FILE_CACHE).getNativeCache();
            // The keys are taken before the file is opened. The loop treats each key as a String.
            List<String> keys = ehcache.getKeys();
            // FileWriter without append truncates the file, so after a successful run the file
            // lists only that run's keys.
            try(BufferedWriter bufferedWriter = new BufferedWriter(new FileWriter(EhCacheCacheStorage.CACHE_KEYS_FILE))) {
                for (String key : keys) {
                    bufferedWriter.write(key);
                    bufferedWriter.write('\n');
                }
            } catch(Exception e) {
                // Any failure is logged and swallowed, so the next tick tries again.
                log.error(e.getMessage(), e);
            }
        }
    }

    static public class TempCleanJob {

        final TempCleanerProperties tempCleanerProperties;

        public TempCleanJob(TempCleanerProperties tempCleanerProperties) {
            this.tempCleanerProperties = tempCleanerProperties;
        }

        @Scheduled(
                fixedRateString = "${com.ellerel.temp-cleaner.cleanRateMilliSec}",
                initialDelay = 30000)
        public void cleanTemp() {
            // A fresh TempCleanerService is made on every tick, so no service state carries
            // between runs.
            TempCleanerService cleanerService = new TempCleanerService(tempCleanerProperties);
            cleanerService.startCleaning();
        }
    }

    /**
     * This job has the same body as ArchiveTempCleanJob. The two differ only in which service is
     * injected and which condition registers them.
     */
    static public class ExportTempCleanJob {

        final TrackExportJobsService exportService;

        public ExportTempCleanJob(TrackExportJobsService exportService) {
            this.exportService = exportService;
        }

        @Scheduled(
                fixedRateString = "${com.ellerel.export.tmpCleanAfterMilliSec}",
                initialDelay = 30000)
        public void cleaExportTemp() {
            // removeOld decides what counts as old. This job only sets how often it is called.
            exportService.removeOld();
        }
    }

    static public class ArchiveTempCleanJob {

        final TrackExportJobsService exportService;

        public ArchiveTempCleanJob(TrackExportJobsService exportService) {
            this.exportService = exportService;
        }

        @Scheduled(
                fixedRateString = "${com.ellerel.export.tmpCleanAfterMilliSec}",
                initialDelay = 30000)
        public void cleanExportTemp() {
            exportService.removeOld();
        }
    }

    /**
     * Registered only when ExportControllerCondition matches, and wired to the service qualified
     * as trackExportIsoJobs.
     */
    @Bean
    @Conditional(ExportControllerCondition.class)
    public ExportTempCleanJob scheduleExportTempCleanTask(
            @Qualifier("trackExportIsoJobs") TrackExportJobsService exportService) {
        return new ExportTempCleanJob(exportService);
    }

    /**
     * Registered only when ArchiveControllerCondition matches, and wired to the service qualified
     * as trackExportArchiveJobs.
     */
    @Bean
    @Conditional(ArchiveControllerCondition.class)
    public ArchiveTempCleanJob scheduleArchiveTempCleanTask(
            @Qualifier("trackExportArchiveJobs") TrackExportJobsService exportService) {
        return new ArchiveTempCleanJob(exportService);
    }

    /**
     * A rate of 0 leaves the job unregistered, so temp cleaning never runs. A rate of 60000
     * registers it to run every minute.
     */
    @Bean
    @ConditionalOnExpression("${com.ellerel.temp-cleaner.cleanRateMilliSec} > 0")
    public TempCleanJob cleanTemp() {
        return new TempCleanJob(tempCleanerProperties);
    }

    /**
     * Registered only when persistCache is the string true. An absent property leaves the job out.
     */
    @Bean
    @ConditionalOnProperty(value = "com.ellerel.preparation.persistCache", havingValue = "true")
    public PersistCacheKeysJob persistCacheKeys() {
        return new PersistCacheKeysJob(cacheManager);
    }
}
