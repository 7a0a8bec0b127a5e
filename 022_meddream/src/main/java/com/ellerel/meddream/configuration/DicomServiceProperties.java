/*
 * Holds the DICOM store settings bound by Spring Boot, which DicomServiceConfiguration reads. Keys
 * left unset keep the initializers, such as port 11116 and local AE title MEDDREAM.
 */
package com.ellerel.meddream.configuration;

import java.net.URI;

import javax.validation.constraints.NotNull;

import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * Bound from keys under com.ellerel.dicom-store-service.
 */
@ConfigurationProperties(prefix = "com.ellerel.dicom-store-service")
public class DicomServiceProperties {

	@NotNull
	private String localAETitle = "MEDDREAM";
	@NotNull
	private Integer port = 11116;
	/**
	 * No default: it stays null until set, which makes DicomServiceConfiguration.isAvailable
	 * return false.
	 */
	private URI saveURIDirectory;
	/**
	 * Starts as an empty array rather than null, so isAvailable can read its length. The service
	 * stays unavailable until at least one title is bound.
	 */
	@NotNull
	private String[] acceptAETitles = new String[0];
	@NotNull
	private Integer multiThreadCount = 5;

	public Integer getPort() {
		return port;
	}

	public void setPort(Integer port) {
		this.port = port;
	}

	public URI getSaveURIDirectory() {
		return saveURIDirectory;
	}

	public void setSaveURIDirectory(URI saveURIDirectory) {
		this.saveURIDirectory = saveURIDirectory;
	}

	public String[] getAcceptAETitles() {
		return acceptAETitles;
	}

	public void setAcceptAETitles(String[] acceptAETitles) {
		this.acceptAETitles = acceptAETitles;
	}

	public String getLocalAETitle() {
		return localAETitle;
	}

	public void setLocalAETitle(String localAETitle) {
		this.localAETitle = localAETitle;
	}

	public Integer getMultiThreadCount() {
		return multiThreadCount;
	}

	public void setMultiThreadCount(Integer multiThreadCount) {
		this.multiThreadCount = multiThreadCount;
	}
}
