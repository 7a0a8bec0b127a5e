package com.ellerel.meddream.configuration;

import java.nio.file.Path;

import javax.validation.constraints.NotNull;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.validation.annotation.Validated;

/**
 * The back end's own folders and switches.
 */
@Validated
@ConfigurationProperties("com.ellerel.meddream")
public class MedDreamProperties {

    /**
     * Installation folder: the web client (md5/), RELNOTES and the converter scripts live under it.
     */
    @NotNull
    private Path configRoot;

    @NotNull
    private Path tempDir;

    private String googleAnalyticsId;

    private boolean loginEnabled = true;

    private boolean patientStudyCountEnabled;

    public Path getConfigRoot() {
        return configRoot;
    }

    public void setConfigRoot(Path configRoot) {
        this.configRoot = configRoot;
    }

    public Path getTempDir() {
        return tempDir;
    }

    public void setTempDir(Path tempDir) {
        this.tempDir = tempDir;
    }

    public String getGoogleAnalyticsId() {
        return googleAnalyticsId;
    }

    public void setGoogleAnalyticsId(String googleAnalyticsId) {
        this.googleAnalyticsId = googleAnalyticsId;
    }

    public boolean isLoginEnabled() {
        return loginEnabled;
    }

    public void setLoginEnabled(boolean loginEnabled) {
        this.loginEnabled = loginEnabled;
    }

    public boolean isPatientStudyCountEnabled() {
        return patientStudyCountEnabled;
    }

    public void setPatientStudyCountEnabled(boolean patientStudyCountEnabled) {
        this.patientStudyCountEnabled = patientStudyCountEnabled;
    }
}
