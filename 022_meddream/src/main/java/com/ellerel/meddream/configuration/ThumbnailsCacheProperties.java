/*
 * Holds the path of the ffMpeg executable, bound from com.ellerel.thumbnails.
 */
package com.ellerel.meddream.configuration;

import java.nio.file.Path;

import javax.validation.constraints.NotNull;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.validation.annotation.Validated;

@Validated
@ConfigurationProperties(prefix = "com.ellerel.thumbnails")
public class ThumbnailsCacheProperties {

    @NotNull
    private Path ffMpegExecutable;

    public Path getFfMpegExecutable() {
        return ffMpegExecutable;
    }

    public void setFfMpegExecutable(Path ffMpegExecutable) {
        this.ffMpegExecutable = ffMpegExecutable;
    }
}
