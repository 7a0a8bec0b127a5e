/*
 * Holds the video settings bound from com.ellerel.video: script and output directories, a buffer
 * length and a field-injected MedDreamProperties reachable through its getter.
 */
package com.ellerel.meddream.configuration;

import java.nio.file.Path;

import javax.validation.constraints.NotNull;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.context.properties.ConfigurationProperties;

@ValidatedConfigurationProperties
@ConfigurationProperties("com.ellerel.video")
public class VideoProperties {

    @NotNull
    private Path shellScriptsDir;

    @NotNull
    private Path convertedDir;

    /**
     * The default is 1,000,000. The unit is left to the code that reads it.
     */
    private int outputStreamBufferLength = 1000000;

    /**
     * Injected by field rather than bound from properties. The public setter can replace it
     * afterwards.
     */
    @Autowired
    private MedDreamProperties medDreamProperties;

    public Path getShellScriptsDir() {
        return shellScriptsDir;
    }

    public Path getConvertedDir() {
        return convertedDir;
    }

    public int getOutputStreamBufferLength() {
        return outputStreamBufferLength;
    }

    public MedDreamProperties getMedDreamProperties() {
        return medDreamProperties;
    }

    public void setShellScriptsDir(final Path shellScriptsDir) {
        this.shellScriptsDir = shellScriptsDir;
    }

    public void setConvertedDir(final Path convertedDir) {
        this.convertedDir = convertedDir;
    }

    public void setOutputStreamBufferLength(final int outputStreamBufferLength) {
        this.outputStreamBufferLength = outputStreamBufferLength;
    }

    public void setMedDreamProperties(final MedDreamProperties medDreamProperties) {
        this.medDreamProperties = medDreamProperties;
    }
}
