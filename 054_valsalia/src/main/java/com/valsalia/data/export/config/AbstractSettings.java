package com.valsalia.data.export.config;

import com.valsalia.data.export.config.settings.Settings;

/**
 * Settings held in two fields that each subclass's constructor fills: the driver property
 * names and the example URL.
 */
abstract class AbstractSettings implements Settings {

	protected String[] props;
	protected String urlExample;

	public String[] getPropNames(String driverClass) {
		return props;
	}

	public String getDisplayName(String driverClass) {
		return urlExample;
	}
}
