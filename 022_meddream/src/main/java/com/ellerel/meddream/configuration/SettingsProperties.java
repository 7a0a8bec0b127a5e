/*
 * Holds the settings file location and the global and system file names, bound from
 * com.ellerel.settings.
 */
package com.ellerel.meddream.configuration;

import java.nio.file.Path;

import javax.validation.constraints.NotNull;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.validation.annotation.Validated;

@Validated
@ConfigurationProperties(prefix = "com.ellerel.settings")
public class SettingsProperties {
    @NotNull
    private Path fileLocation;
    @NotNull
    private String globalFileName;
    @NotNull
    private String systemFileName;

    public Path getFileLocation() {
        return fileLocation;
    }

    public void setFileLocation(Path fileLocation) {
        this.fileLocation = fileLocation;
    }

    public String getGlobalFileName() {
        return globalFileName;
    }

    /**
     * Both name setters take a parameter named fileName. Each one writes only its own field.
     */
    public void setGlobalFileName(String fileName) {
        this.globalFileName = fileName;
    }

    public String getSystemFileName() {
        return systemFileName;
    }

    public void setSystemFileName(String fileName) {
        this.systemFileName = fileName;
    }
}
