/*
 * Reads the global settings JSON file through JsonFileSettings, adds any default entries the file
 * lacks, checks the result with Bean Validation and caches it. loadSettings falls back to a fresh
 * default object when reading or merging throws, and validation runs on whichever object results.
 * getGlobalSettingsResource and storeSettings share the instance lock and the cached field.
 * Storing validates, writes the file and then clears the cache, so the next get reloads from disk.
 */
package com.ellerel.meddream.settings;

import com.ellerel.meddream.MedDreamException;
import com.ellerel.meddream.api.resource.GlobalSettingsResource;
import com.ellerel.meddream.configuration.SettingsProperties;

import java.io.File;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import javax.validation.ConstraintViolation;
import javax.validation.ConstraintViolationException;
import javax.validation.Validation;
import javax.validation.Validator;
import javax.validation.ValidatorFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Loads and stores settings stored in the file system.
 */
@Service
public class GlobalSettingsService
{

	private static final Logger log = LoggerFactory.getLogger(GlobalSettingsService.class);
	private JsonFileSettings<GlobalSettingsResource> repository;

	private GlobalSettingsResource globalSettingsResource;

	@Autowired
	public GlobalSettingsService(final SettingsProperties properties)
	{
		repository = new JsonFileSettings<>(new File(properties.getFileLocation().toFile(), properties.getGlobalFileName()));
	}

	/**
	 * Loads settings from the file system.
	 *
	 * @return Loaded global settings.
	 */
	public GlobalSettingsResource loadSettings()
	{
		GlobalSettingsResource loadedSettings;
		try
		{
			loadedSettings = repository.loadSettings(GlobalSettingsResource.class);
			loadedSettings = mergeWithDefaultSettings(loadedSettings);
		}
		catch (Exception e)
		{
			// Any exception is caught here, including ones thrown while merging, and the whole
			// loaded object is then replaced by defaults.
			log.warn("Failed to load global settings. {}. Default global settings will be loaded.", e.getMessage());
			log.debug("Global Settings load failure exception", e);
			loadedSettings = getDefaultSettings();
		}

		// Validation sits outside the try, so a constraint failure throws MedDreamException to the
		// caller even for the default object.
		validateSettings(loadedSettings);

		return loadedSettings;
	}

	private GlobalSettingsResource mergeWithDefaultSettings(final GlobalSettingsResource loadedSettings)
	{
		GlobalSettingsResource defaultSettings = getDefaultSettings();

		mergeViewerToolbarButtons(loadedSettings, defaultSettings);
		mergeViewerWindowing(loadedSettings, defaultSettings);

		// The merge only adds entries missing from the loaded object; it never overwrites or
		// removes entries the file already has.
		return loadedSettings;
	}

	private void mergeViewerWindowing(final GlobalSettingsResource loadedSettings, final GlobalSettingsResource defaultSettings)
	{
		for (GlobalSettingsResource.ViewerSettings.Window defaultWindow : defaultSettings.viewer.windowing)
		{
			// Windows are matched by label, and a default window whose label is absent is
			// appended; for example, file labels {A} with default labels {A, B} give {A, B}.
			if (loadedSettings.viewer.windowing.stream().noneMatch(window -> defaultWindow.label.equals(window.label)))
			{
				loadedSettings.viewer.windowing.add(defaultWindow);
			}
		}
	}

	/**
	 * Matches on three levels by uniqueName: a missing button is added whole, a missing group
	 * inside a present button is added whole, and inside a present group only the missing actions
	 * are added. For example, file button X with group G holding action a, merged with defaults
	 * X/G holding a and b, gives X/G with a and b.
	 */
	private void mergeViewerToolbarButtons(final GlobalSettingsResource loadedSettings, final GlobalSettingsResource defaultSettings)
	{
		// Add missing buttons, groups and group actions from default settings to loaded settings
		for (GlobalSettingsResource.ViewerSettings.ToolbarButton defaultButton : defaultSettings.viewer.toolbarButtons)
		{
			Optional<GlobalSettingsResource.ViewerSettings.ToolbarButton> loadedButton = loadedSettings.viewer.toolbarButtons
					.stream()
					.filter(b -> b.uniqueName.equals(defaultButton.uniqueName))
					.findFirst();
			if (loadedButton.isPresent())
			{
				for (GlobalSettingsResource.ViewerSettings.ToolbarButton.Group defaultGroup : defaultButton.groups)
				{
					Optional<GlobalSettingsResource.ViewerSettings.ToolbarButton.Group> loadedGroup = loadedButton.get().groups.
							stream()
							.filter(g -> g.uniqueName.equals(defaultGroup.uniqueName))
							.findFirst();
					if (loadedGroup.isPresent())
					{
						for (GlobalSettingsResource.ViewerSettings.ToolbarButton.Group.Action defaultAction : defaultGroup.actions)
						{
							if (loadedGroup.get().actions.stream().noneMatch(a -> defaultAction.uniqueName.equals(a.uniqueName)))
							{
								loadedGroup.get().actions.add(defaultAction);
							}
						}
					}
					else
					{
						loadedButton.get().groups.add(defaultGroup);
					}
				}
			}
			else
			{
				loadedSettings.viewer.toolbarButtons.add(defaultButton);
			}
		}
	}

	/**
	 * Gets default settings.
	 *
	 * @return Default global settings.
	 */
	public GlobalSettingsResource getDefaultSettings()
	{
		// Builds a new object on each call, so default entries appended during a merge are not
		// shared with other results.
		return new GlobalSettingsResource();
	}

	/**
	 * Stores given settings in the file system.
	 *
	 * @param settingsToStore Global settings to be stored.
	 * @return Stored global settings.
	 */
	public synchronized GlobalSettingsResource storeSettings(final GlobalSettingsResource settingsToStore)
	{
		// Validation comes first, so an invalid object throws before the file is written and the
		// cache is left as it was.
		validateSettings(settingsToStore);
		repository.storeSettings(settingsToStore);
		globalSettingsResource = null;
		return settingsToStore;
	}

	private void validateSettings(final GlobalSettingsResource globalSettingsResource)
	{
		ValidatorFactory factory = Validation.buildDefaultValidatorFactory();
		Validator validator = factory.getValidator();

		Set<ConstraintViolation<GlobalSettingsResource>> errorsFound = validator.validate(globalSettingsResource);

		if (!errorsFound.isEmpty())
		{
			throw new MedDreamException("Invalid global settings structure",
					new ConstraintViolationException(errorsFound.stream()
							.map(e -> e.getPropertyPath().toString() + " " + e.getMessage())
							.collect(Collectors.joining(", ")), errorsFound));
		}
	}

	// Loads the settings on first access and keeps them until the next store
	public synchronized GlobalSettingsResource getGlobalSettingsResource()
	{
		// If loadSettings throws, the field stays null and the next call tries again.
		if (globalSettingsResource == null)
		{
			globalSettingsResource = loadSettings();
		}

		return globalSettingsResource;
	}
}
