package com.valsalia.f;

import java.io.File;

/**
 * A table file that TableFileResolver resolved.
 */
public class TableFile extends File {
	public TableFile(File parent, String child) {
		super(parent, child);
	}

	/** Whether the table file is there. */
	public boolean isPresent() {
		return isFile();
	}
}
