/*
 * Wires the audit beans by Spring profile. Each pair of methods is guarded by one profile and by
 * its negation, so exactly one configuration bean and one message factory exist at a time. Each
 * factory method's AuditConfiguration parameter therefore resolves to the single configuration
 * bean built for the active profiles, and its properties come from the class enabled above.
 */
package com.ellerel.meddream.configuration.audit;

import com.ellerel.meddream.audit.AuditMessageFactory;
import com.ellerel.meddream.audit.impl.AuditMessageFactoryImpl;
import com.ellerel.meddream.audit.impl.SwisscomAuditMessageFactoryImpl;

import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Profile;

@Configuration
@EnableConfigurationProperties(AuditProperties.class)
public class ConfigurationAuditBeans {

    @Bean
    @Profile("!auth-swisscom")
    public AuditConfiguration auditConfiguration(AuditProperties auditProperties) {
        return new AuditConfiguration(auditProperties);
    }

    /**
     * Returns the subclass under the base type, so the matching message factory below receives it
     * without a different parameter type.
     */
    @Bean
    @Profile("auth-swisscom")
    public AuditConfiguration swisscomAuditConfiguration(AuditProperties auditProperties) {
        return new SwisscomAuditConfiguration(auditProperties);
    }

    @Bean
    @Profile("!auth-swisscom")
    public AuditMessageFactory auditMessageFactory(AuditConfiguration auditConfiguration) {
        return new AuditMessageFactoryImpl(auditConfiguration);
    }

    @Bean
    @Profile("auth-swisscom")
    public AuditMessageFactory swisscomAuditMessageFactory(AuditConfiguration auditConfiguration) {
        return new SwisscomAuditMessageFactoryImpl(auditConfiguration);
    }
}
