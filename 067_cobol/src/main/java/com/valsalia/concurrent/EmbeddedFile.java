package com.valsalia.concurrent;

import java.io.File;

/**
 * A table kept inside another file rather than as a file of its own: it needs no file created
 * for it and carries no meta file.
 */
public class EmbeddedFile extends StorageFile {
	public EmbeddedFile(File file) {
		super(file);
	}
}
