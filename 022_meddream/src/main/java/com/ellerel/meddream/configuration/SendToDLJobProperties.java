/*
 * Holds the upload job's pool sizing settings, bound from com.ellerel.dicom.library.upload.job.
 * Each setting defaults to 10.
 */
package com.ellerel.meddream.configuration;

import javax.validation.constraints.Min;

import org.springframework.boot.context.properties.ConfigurationProperties;

@ValidatedConfigurationProperties
@ConfigurationProperties("com.ellerel.dicom.library.upload.job")
public class SendToDLJobProperties {
    @Min(1)
    private int corePoolSize = 10;

    @Min(1)
    private int maxPoolSize = 10;

    @Min(1)
    private int keepIdleForSeconds = 10;

    public int getCorePoolSize() {
        return corePoolSize;
    }

    public int getMaxPoolSize() {
        return maxPoolSize;
    }

    public int getKeepIdleForSeconds() {
        return keepIdleForSeconds;
    }

    public void setCorePoolSize(final int corePoolSize) {
        this.corePoolSize = corePoolSize;
    }

    public void setMaxPoolSize(final int maxPoolSize) {
        this.maxPoolSize = maxPoolSize;
    }

    public void setKeepIdleForSeconds(final int keepIdleForSeconds) {
        this.keepIdleForSeconds = keepIdleForSeconds;
    }
}
