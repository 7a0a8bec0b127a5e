package com.ellerel.meddream.settings;

/**
 * Access to settings data is done via this interface.
 * The specific approach depends on a concrete implementation.
 *
 * @param <T> Type of a structure that is returned.
 */
public interface SettingsRepository<T>
{

	/**
	 * Checks if the file exists.
	 *
	 * @return Whether the file exists.
	 */
	boolean fileExists();

	/**
	 * Loads data.
	 *
	 * @param type Class of the structure to be loaded.
	 * @return Structure that has been loaded.
	 */
	T loadSettings(final Class<T> type);

	/**
	 * Stores data.
	 *
	 * @param settingsResource Structure to be stored.
	 */
	void storeSettings(final T settingsResource);
}
