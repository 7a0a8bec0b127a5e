package com.valsalia.concurrent;

import java.io.File;

/**
 * A file of limited size; block directories on it use half blocks.
 */
public class LimitedDbFile extends DbFile {
	public LimitedDbFile(File file) {
		super(file);
	}
}
