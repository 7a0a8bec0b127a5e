/*
 * Registers DcmSndProperties as a bound configuration-properties bean; the class defines nothing
 * else.
 */
package com.ellerel.meddream.configuration;

import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Configuration;

@Configuration
@EnableConfigurationProperties(DcmSndProperties.class)
public class DcmSndConfiguration {

}
