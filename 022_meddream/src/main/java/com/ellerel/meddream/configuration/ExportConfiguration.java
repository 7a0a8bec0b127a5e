/*
 * Holds export settings bound from keys under com.ellerel.export: a temporary directory, a cleanup
 * age in milliseconds, extra software paths, and a list of ISO sizes with a flag for appending
 * them. toString prints every field in one brace-wrapped line.
 */
package com.ellerel.meddream.configuration;

import com.ellerel.meddream.service.export.types.ISOSize;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * Export configuration
 */
@ValidatedConfigurationProperties
@ConfigurationProperties("com.ellerel.export")
public class ExportConfiguration {

	/**
	 * No default: null unless com.ellerel.export.temp-dir is set.
	 */
	private Path tempDir;
	/**
	 * Stays 0 when its key is absent.
	 */
	private long tmpCleanAfterMilliSec;
	/**
	 * Both lists start empty rather than null, so readers can iterate them when no keys are bound.
	 * A setter replaces the list with the caller's own.
	 */
	private List<Path> additionalSoftwarePath = new ArrayList<>();
	private boolean appendIsoSizes;
	private List<ISOSize> isoSizes = new ArrayList<>();

	public Path getTempDir() {
		return tempDir;
	}

	public void setTempDir(final Path tempDir) {
		this.tempDir = tempDir;
	}

	public long getTmpCleanAfterMilliSec() {
		return tmpCleanAfterMilliSec;
	}

	public void setTmpCleanAfterMilliSec(final long tmpCleanAfterMilliSec) {
		this.tmpCleanAfterMilliSec = tmpCleanAfterMilliSec;
	}

	public List<Path> getAdditionalSoftwarePath() {
		return additionalSoftwarePath;
	}

	public void setAdditionalSoftwarePath(final List<Path> additionalSoftwarePath) {
		this.additionalSoftwarePath = additionalSoftwarePath;
	}

	public List<ISOSize> getIsoSizes() {
		return isoSizes;
	}

	public void setIsoSizes(final List<ISOSize> isoSizes) {
		this.isoSizes = isoSizes;
	}

	public boolean isAppendIsoSizes() {
		return appendIsoSizes;
	}

	public void setAppendIsoSizes(final boolean appendIsoSizes) {
		this.appendIsoSizes = appendIsoSizes;
	}

	@Override
	public String toString() {
		return "{tempDir=" + tempDir + ", tmpCleanAfterMilliSec=" + tmpCleanAfterMilliSec
			+ ",additionalSoftwarePath=" + additionalSoftwarePath + ",appendIsoSizes=" + appendIsoSizes
			+ ",isoSizes=" + isoSizes + "}";
	}

}
