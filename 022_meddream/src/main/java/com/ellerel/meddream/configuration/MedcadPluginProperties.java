package com.ellerel.meddream.configuration;

import java.nio.file.Path;
import java.nio.file.Paths;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.validation.annotation.Validated;

/**
 * Bound from com.ellerel.meddream.medcad.*. Both defaults are relative paths, so they resolve
 * against the working directory of the process.
 */
@Validated
@ConfigurationProperties(prefix = "com.ellerel.meddream.medcad")
public class MedcadPluginProperties {

    /**
     * Plugins directory
     */
    private Path pluginsDir = Paths.get("./medcadPlugins");

    /**
     * Directory for frontend plugins
     */
    private Path frontendPluginsDir = Paths.get("../MedDream/md5/plugins");

    public Path getPluginsDir() {
        return pluginsDir;
    }

    public void setPluginsDir(Path pluginsDir) {
        this.pluginsDir = pluginsDir;
    }

    public Path getFrontendPluginsDir() {
        return frontendPluginsDir;
    }

    public void setFrontendPluginsDir(Path frontendPluginsDir) {
        this.frontendPluginsDir = frontendPluginsDir;
    }
}
