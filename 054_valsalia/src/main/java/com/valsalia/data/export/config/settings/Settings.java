package com.valsalia.data.export.config.settings;

/**
 * The connection settings of a database kind: the property names its driver takes and the
 * text that shows the user its URL form.
 */
public interface Settings {

   String[] getPropNames(String driverClass);

   String getDisplayName(String driverClass);
}
