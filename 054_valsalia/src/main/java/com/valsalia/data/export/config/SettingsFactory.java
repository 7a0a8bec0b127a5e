/*
 * Maps each supported Dialect to one shared settings object that is built when the class loads.
 * Callers look objects up through getSettings.
 */
package com.valsalia.data.export.config;

import com.valsalia.data.export.config.settings.Settings;
import com.valsalia.data.export.dialect2.Dialect;

import java.util.HashMap;

public final class SettingsFactory {

	private static HashMap settingsByType = new HashMap();
	
	static {
		settingsByType.put(Dialect.EXCEL, new ExcelSettings());
		settingsByType.put(Dialect.SYBASE, new SybaseSettings());
	}
	
	private SettingsFactory(){}
	
	public static Settings getSettings(Dialect type) {
		
		Settings as = null;
		// HashMap.get returns null for any dialect other than EXCEL or SYBASE, and for a null
		// argument, so each of those cases throws instead of returning null.
		if ((as = (Settings) settingsByType.get(type)) == null) {
			throw new UnsupportedOperationException(
					"Cannot find the expected object!");
		}
		return as;
	}
}
