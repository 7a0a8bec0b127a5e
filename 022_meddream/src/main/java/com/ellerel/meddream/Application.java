package com.ellerel.meddream;

import org.springframework.batch.core.configuration.annotation.EnableBatchProcessing;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.scheduling.annotation.EnableAsync;
import org.springframework.scheduling.annotation.EnableScheduling;

/**
 * Starts the web back end. Batch jobs (preparation, export, forward, upload) get their builders,
 * launcher, explorer, operator and registry from Spring Batch; jobs started from controllers run
 * asynchronously, and the cleaners and restarters run on schedules.
 */
@SpringBootApplication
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
}
