/*
 * Once its properties are set, this bean points the JVM-wide java.io.tmpdir at the configured temp
 * dir and sets the default locale to US.
 */
package com.ellerel.meddream.configuration;

import java.util.Locale;

import org.springframework.beans.factory.InitializingBean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class SystemPropertiesConfiguration implements InitializingBean {

    private final MedDreamProperties medDreamProperties;

    public SystemPropertiesConfiguration(MedDreamProperties medDreamProperties) {
        this.medDreamProperties = medDreamProperties;
    }

    @Override
    public void afterPropertiesSet() {
        // Code that read java.io.tmpdir before this bean initialized keeps the old value.
        System.setProperty("java.io.tmpdir", this.medDreamProperties.getTempDir().toString());
        Locale.setDefault(Locale.US);
    }
}
