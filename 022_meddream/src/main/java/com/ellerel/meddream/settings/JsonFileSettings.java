package com.ellerel.meddream.settings;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.ellerel.meddream.MedDreamException;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * Implements {@link SettingsRepository} interface using file system as a storage.
 *
 * @param <T> A structure to be stored in the file system.
 */
public class JsonFileSettings<T> implements SettingsRepository<T>
{

	/**
	 * Location of the settings file.
	 */
	private File settingsFile;

	/**
	 * Creates the object for storing and loading the settings to/from the file system.
	 *
	 * @param settingsFile Location of the settings file.
	 */
	public JsonFileSettings(final File settingsFile)
	{
		this.settingsFile = settingsFile;
	}

    /**
     * Checks if the file exists.
     *
     * @return Whether the file exists.
     */
    @Override
    public boolean fileExists()
    {
        // Only checks that the file exists; not synchronized with load or store.
        return this.settingsFile.exists();
    }

	/**
	 * Loads the settings of the given class from the file system.
	 *
	 * @param type Structure class.
	 * @return The structure that has been loaded.
	 */
	@Override
	public synchronized T loadSettings(final Class<T> type)
	{
		ObjectMapper mapper = new ObjectMapper();
		try
		{
			// With default ObjectMapper settings, a JSON property that the type does not declare
			// makes the load fail.
			return mapper.readValue(settingsFile, type);
		}
		catch (IOException e)
		{
			// Every IOException, a missing file included, becomes an unchecked MedDreamException.
			throw new MedDreamException("Failed to load Settings from file", e);
		}
	}

	/**
	 * Stores the settings to the file system.
	 *
	 * @param settingsResource The structure to be stored.
	 */
	@Override
	public synchronized void storeSettings(final T settingsResource)
	{
		ObjectMapper mapper = new ObjectMapper();
		try
		{
			// Missing parent directories are created first, then writeValue overwrites any
			// existing file.
			Files.createDirectories(settingsFile.getParentFile().toPath());
			mapper.writeValue(settingsFile, settingsResource);
		}
		catch (IOException e)
		{
			throw new MedDreamException("Failed to store Settings to file", e);
		}
	}

}
