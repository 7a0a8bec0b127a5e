/*
 * Holds the statistics settings bound from com.ellerel.statistics: a file location and two flags.
 */
package com.ellerel.meddream.configuration;

import java.nio.file.Path;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.validation.annotation.Validated;

@Validated
@ConfigurationProperties(prefix = "com.ellerel.statistics")
public class StatisticsProperties {

    /**
     * There is no constraint and no default, so this is null unless configured.
     */
    Path fileLocation;
    /**
     * Checked on every hourly run of ScheduleConfiguration's statistics task. It is true unless
     * configured otherwise.
     */
    boolean enabled = true;
    boolean reduced = false;

    public Path getFileLocation() {
        return fileLocation;
    }

    public void setFileLocation(Path fileLocation) {
        this.fileLocation = fileLocation;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isReduced() {
        return reduced;
    }

    public void setReduced(boolean reduced) {
        this.reduced = reduced;
    }
}
