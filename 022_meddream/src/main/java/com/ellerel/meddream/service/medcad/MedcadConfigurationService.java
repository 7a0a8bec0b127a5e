/*
 * Spring configuration class that enables binding of MedcadPluginProperties and serves that bean's
 * plugin directories through the medcad ConfigurationService interface. Both getters pass the
 * bound path values straight through.
 */
package com.ellerel.meddream.service.medcad;

import com.ellerel.medcad.services.ConfigurationService;
import com.ellerel.meddream.configuration.MedcadPluginProperties;

import java.nio.file.Path;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Configuration;

@Configuration
@EnableConfigurationProperties(MedcadPluginProperties.class)
public class MedcadConfigurationService implements ConfigurationService {

    /**
     * Field injection means the properties exist only once Spring has built the bean; calling a
     * getter on an instance created with new would find this field null.
     */
    @Autowired
    private MedcadPluginProperties properties;

    public Path getPluginsDirectory() {
        return properties.getPluginsDir();
    }

    public Path getFrontendPluginsDirectory() {
        return properties.getFrontendPluginsDir();
    }
}
