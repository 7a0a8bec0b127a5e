/*
 * Holds the upload service settings bound from com.ellerel.dicom.library.upload: the target URL,
 * part size, retry count and delay, a temp directory and an anonymization flag.
 */
package com.ellerel.meddream.configuration;

import java.nio.file.Path;

import javax.validation.constraints.NotEmpty;

import org.springframework.boot.context.properties.ConfigurationProperties;

@ValidatedConfigurationProperties
@ConfigurationProperties("com.ellerel.dicom.library.upload")
public class SendToDLServiceProperties {

    @NotEmpty
    private String url = "https://www.dicomlibrary.com/acceptMDMultipleFiles.php";

    /**
     * The default is 1,000,000. The unit is left to the code that reads it.
     */
    private int partSize = 1000000;

    /**
     * Defaults to 5 repeats, 5 seconds apart.
     */
    private int repeatTimes = 5;

    private int repeatAfterSeconds = 5;

    /**
     * There is no default, so this stays null unless configured.
     */
    private Path tempDir;

    private boolean anonymized = true;

    public String getUrl() {
        return url;
    }

    public int getPartSize() {
        return partSize;
    }

    public int getRepeatTimes() {
        return repeatTimes;
    }

    public int getRepeatAfterSeconds() {
        return repeatAfterSeconds;
    }

    public Path getTempDir() {
        return tempDir;
    }

    public boolean isAnonymized() {
        return anonymized;
    }

    public void setUrl(final String url) {
        this.url = url;
    }

    public void setPartSize(final int partSize) {
        this.partSize = partSize;
    }

    public void setRepeatTimes(final int repeatTimes) {
        this.repeatTimes = repeatTimes;
    }

    public void setRepeatAfterSeconds(final int repeatAfterSeconds) {
        this.repeatAfterSeconds = repeatAfterSeconds;
    }

    public void setTempDir(final Path tempDir) {
        this.tempDir = tempDir;
    }

    public void setAnonymized(final boolean anonymized) {
        this.anonymized = anonymized;
    }
}
