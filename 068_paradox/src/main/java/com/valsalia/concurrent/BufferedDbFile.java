package com.valsalia.concurrent;

import java.io.File;

/**
 * A file read through a buffer of its own; lock files on it use half blocks.
 */
public class BufferedDbFile extends DbFile {
	public BufferedDbFile(File file) {
		super(file);
	}
}
