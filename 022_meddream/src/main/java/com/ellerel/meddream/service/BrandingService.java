/*
 * Reads optional branding settings from a JSON file under the configured settings directory and
 * returns null when that file does not exist.
 */
package com.ellerel.meddream.service;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.ellerel.meddream.api.resource.BrandingResource;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;
import org.springframework.util.StringUtils;

@Service
public class BrandingService {

	@Value("${com.ellerel.settings.fileLocation}")
	private Path settingsDir;

	/**
	 * Read or parse failures propagate as IOException rather than yielding null.
	 */
	public BrandingResource getBrandingResource() throws IOException {
		BrandingResource brandingResource = null;
		// Resolves settingsDir/rebranding/rebranding_configuration.json.
		File file = settingsDir.resolve("rebranding").resolve("rebranding_configuration.json").toFile();
		if (file.exists()) {
			// Unknown JSON fields are ignored instead of failing the whole read.
			ObjectMapper objectMapper = new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

			brandingResource = objectMapper.readValue(file, BrandingResource.class);
			// When the support email is null or empty, it falls back to the general email.
			if (StringUtils.isEmpty(brandingResource.getSupportEmail())) {
				brandingResource.setSupportEmail(brandingResource.getEmail());
			}
		}
		return brandingResource;
	}
}
