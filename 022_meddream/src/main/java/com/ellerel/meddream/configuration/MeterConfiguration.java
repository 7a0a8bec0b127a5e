/*
 * Tags every meter in each customized registry with application set to "MedDream " followed by the
 * build version, so metrics from different releases can be told apart.
 */
package com.ellerel.meddream.configuration;

import io.micrometer.core.instrument.MeterRegistry;

import org.springframework.boot.actuate.autoconfigure.metrics.MeterRegistryCustomizer;
import org.springframework.boot.info.BuildProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class MeterConfiguration {

    private final BuildProperties buildProperties;

    public MeterConfiguration(BuildProperties buildProperties) {
        this.buildProperties = buildProperties;
    }

    @Bean
    MeterRegistryCustomizer<MeterRegistry> metricsCommonTags() {
        // The lambda reads the version when the customizer is applied to a registry.
        return registry -> registry.config().commonTags("application", "MedDream " + buildProperties.getVersion());
    }
}
