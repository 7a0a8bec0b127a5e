/*
 * Holds one cleanup rule: a directory, a file pattern, a minimum age in seconds and a
 * matchAnyDepth flag. TempCleanerService checks these values and passes them on to the delete
 * call.
 */
package com.ellerel.meddream.service.temp.types;

import java.nio.file.Path;

public class TempItem
{
	private long olderThanSec = 90000; // 25h
	/**
	 * The no-argument and three-argument constructors both leave this true.
	 */
	private boolean matchAnyDepth = true;
	/**
	 * Stays null until set; the no-argument constructor never assigns it.
	 */
	private Path directory;

	private String pattern = "";

	public TempItem()
	{
	}

	public TempItem(long olderThanSec, Path directory, String pattern, boolean matchAnyDepth)
	{
		this(olderThanSec, directory, pattern);
		this.matchAnyDepth = matchAnyDepth;
	}

	/**
	 * The pattern goes through setPattern, so a null argument is stored as an empty string.
	 */
	public TempItem(long olderThanSec, Path directory, String pattern)
	{
		this.olderThanSec = olderThanSec;
		this.directory = directory;
		setPattern(pattern);
	}

	public Path getDirectory()
	{
		return directory;
	}

	public void setDirectory(Path directory)
	{
		this.directory = directory;
	}

	public String getPattern()
	{
		return pattern;
	}

	public void setPattern(String pattern)
	{
		// Storing an empty string instead of null lets callers use getPattern().isEmpty() without
		// a null check.
		if (pattern == null)
		{
			pattern = "";
		}

		this.pattern = pattern;
	}

	public long getOlderThanSec()
	{
		return olderThanSec;
	}

	public void setOlderThanSec(long olderThanSec)
	{
		this.olderThanSec = olderThanSec;
	}

	public boolean getMatchAnyDepth()
	{
		return matchAnyDepth;
	}

	public void setMatchAnyDepth(boolean matchAnyDepth)
	{
		this.matchAnyDepth = matchAnyDepth;
	}

	@Override
	public String toString()
	{
		return "{" +
				"olderThanSec=" + olderThanSec +
				", matchAnyDepth=" + matchAnyDepth +
				", directory=" + directory +
				", pattern=" + pattern +
				'}';
	}
}
