package com.valsalia.f;

import java.io.File;

/**
 * A table file that aq resolved.
 */
public class ar extends File {
	public ar(File parent, String child) {
		super(parent, child);
	}

	/** Whether the table file is there. */
	public boolean e() {
		return isFile();
	}
}
