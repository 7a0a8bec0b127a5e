/*
 * Decides whether audit sending is enabled and, at bean initialization, checks that the TLS store
 * settings are present. isEnabled is recomputed from the host name and port on each call, and
 * afterPropertiesSet relies on it. The properties stay reachable so subclasses can adjust them
 * after validation.
 */
package com.ellerel.meddream.configuration.audit;

import org.springframework.beans.factory.InitializingBean;
import org.springframework.util.Assert;
import org.springframework.util.StringUtils;

public class AuditConfiguration implements InitializingBean {

    protected final AuditProperties auditProperties;

    public AuditConfiguration(AuditProperties auditProperties) {
        this.auditProperties = auditProperties;
    }

    /**
     * A null setting makes Assert throw IllegalArgumentException, which aborts startup. When
     * auditing is disabled or TLS is off, nothing is checked.
     */
    public void afterPropertiesSet() {
        if (isEnabled() && auditProperties.isUseTls()) {
            Assert.notNull(auditProperties.getTrustStore(), "Missing parameter: 'com.ellerel.audit.trustStore'");
            Assert.notNull(auditProperties.getTrustStorePassword(), "Missing parameter: 'com.ellerel.audit.trustStorePassword'");
            Assert.notNull(auditProperties.getKeyStore(), "Missing parameter: 'com.ellerel.audit.keyStore'");
            Assert.notNull(auditProperties.getKeyStorePassword(), "Missing parameter: 'com.ellerel.audit.keyStorePassword'");
        }
    }

    /**
     * Both parts are required: a host with no port, or a port with a null or empty host, yields
     * false.
     */
    public boolean isEnabled() {
        return !StringUtils.isEmpty(auditProperties.getServerHostname()) && auditProperties.getServerPort() != null;
    }

    public AuditProperties getAuditProperties() {
        return auditProperties;
    }
}
