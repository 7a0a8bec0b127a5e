/*
 * Deletes old files from configured temporary directories in one pass per call. startCleaning
 * first checks that the clean rate is positive. It then filters the configured items through
 * isValid into validTempItems and, if any survive, doClean hands each item's directory, pattern,
 * age limit and depth flag to PathUtils.deleteDirectoryFiles.
 */
package com.ellerel.meddream.service.temp;

import com.ellerel.meddream.configuration.TempCleanerProperties;
import com.ellerel.meddream.service.temp.types.TempItem;
import com.ellerel.meddream.util.PathUtils;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TempCleanerService
{
	private static final Logger log = LoggerFactory.getLogger(TempCleanerService.class);

	private final TempCleanerProperties properties;
	/**
	 * Grows with each call to addTempItems; nothing in this class clears it.
	 */
	private List<TempItem> validTempItems = new ArrayList<>();

	public TempCleanerService(TempCleanerProperties properties)
	{
		this.properties = properties;
	}

	public void startCleaning()
	{
		log.debug("Loaded properties:{}", properties);

		// A rate of zero or less stops before any configured item is read or validated.
		if (properties.getCleanRateMilliSec() <= 0)
		{
			log.warn("Invalid cleanRateSec '{}' - will not start cleaning", properties.getCleanRateMilliSec());
			return;
		}

		addTempItems(properties.getTempItems());

		if (validTempItems.isEmpty())
		{
			log.debug("Empty tempItems - will not start cleaning"); // only if valid tempItems
			return;
		}

		doClean();
	}

	private void addTempItems(List<TempItem> items)
	{
		if (items == null || items.isEmpty())
		{
			return;
		}

		items.forEach(item ->
		{
			if (isValid(item))
			{
				validTempItems.add(item);
			}
		});
	}

	private boolean isValid(TempItem item)
	{
		if (item == null)
		{
			return false;
		}

		if (PathUtils.isEmpty(item.getDirectory()))
		{
			log.warn("Invalid directory in '{}' - skip", item);
			return false;
		}

		// getPattern cannot return null, because TempItem's setter turns null into an empty
		// string, so only the empty case needs rejecting here.
		if (item.getPattern().isEmpty())
		{
			log.warn("Invalid pattern in '{}' - skip", item);
			return false;
		}

		// Only positive ages pass; for example olderThanSec 0 or -5 skips the item with a warning.
		if (item.getOlderThanSec() <= 0)
		{
			log.warn("Invalid olderThanSec in '{}' - skip", item);
			return false;
		}

		return true;
	}

	private void doClean()
	{
		log.debug("Will be cleaned every {} ms: {}", properties.getCleanRateMilliSec(), validTempItems);
		for (TempItem tempItem : validTempItems)
		{
			PathUtils.deleteDirectoryFiles(tempItem.getDirectory(), tempItem.getPattern(), tempItem.getOlderThanSec(), tempItem.getMatchAnyDepth());
		}
	}
}
