/*
 * Holds the DICOM parser charset settings bound from keys under com.ellerel.dicom-parser and
 * checked on binding. defaultCharset stays null unless its key is set, and defaultCharsetOverride
 * starts as false.
 */
package com.ellerel.meddream.configuration;

import javax.validation.constraints.NotNull;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.validation.annotation.Validated;

@Validated
@ConfigurationProperties(prefix = "com.ellerel.dicom-parser")
public class DicomParserProperties {

	private String defaultCharset;

	@NotNull
	private Boolean defaultCharsetOverride = false;

	public String getDefaultCharset() {
		return defaultCharset;
	}

	public void setDefaultCharset(String defaultCharset) {
		this.defaultCharset = defaultCharset;
	}

	public Boolean getDefaultCharsetOverride() {
		return defaultCharsetOverride;
	}

	public void setDefaultCharsetOverride(Boolean defaultCharsetOverride) {
		this.defaultCharsetOverride = defaultCharsetOverride;
	}
}
