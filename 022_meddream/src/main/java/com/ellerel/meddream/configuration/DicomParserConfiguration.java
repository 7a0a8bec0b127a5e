/*
 * Enables binding of DicomParserProperties so other beans can inject it; the class defines nothing
 * else.
 */
package com.ellerel.meddream.configuration;

import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Configuration;

@Configuration
@EnableConfigurationProperties(DicomParserProperties.class)
public class DicomParserConfiguration {
}
