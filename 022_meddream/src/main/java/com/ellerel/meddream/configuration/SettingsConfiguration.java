/*
 * Registers SettingsProperties as a bound bean that other beans can inject.
 */
package com.ellerel.meddream.configuration;

import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Configuration;

@Configuration
@EnableConfigurationProperties({SettingsProperties.class})
public class SettingsConfiguration {

}
