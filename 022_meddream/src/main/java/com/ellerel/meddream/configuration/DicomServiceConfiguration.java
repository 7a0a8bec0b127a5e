/*
 * Adapts DicomServiceProperties to the store's Configuration interface, each method reading the
 * bound property when called. getSaveURI maps to saveURIDirectory and getCallingTitles maps to
 * acceptAETitles.
 */
package com.ellerel.meddream.configuration;

import java.net.URI;

import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Configuration;

@Configuration
@EnableConfigurationProperties(DicomServiceProperties.class)
public class DicomServiceConfiguration implements com.ellerel.meddream.dicom.store.Configuration {

	private DicomServiceProperties properties;

	public DicomServiceConfiguration(DicomServiceProperties properties){
		this.properties = properties;
	}

	@Override
	public String getLocalAETitle() {
		return properties.getLocalAETitle();
	}

	@Override
	public URI getSaveURI() {
		return properties.getSaveURIDirectory();
	}

	@Override
	public String[] getCallingTitles() {
		return properties.getAcceptAETitles();
	}

	@Override
	public Integer getPort() {
		return properties.getPort();
	}

	/**
	 * True only when the save URI is set and non-empty and at least one AE title is accepted. With
	 * the defaults (no URI and an empty title array) it returns false.
	 */
	@Override
	public boolean isAvailable(){
		URI saveUri = properties.getSaveURIDirectory();

		return saveUri != null && !saveUri.toString().isEmpty() &&
				properties.getAcceptAETitles().length > 0;
	}

	@Override
	public int getMultiThreadCount() {
		return properties.getMultiThreadCount();
	}
}
