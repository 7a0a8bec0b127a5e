package com.valsalia.concurrent;

import java.io.File;

/**
 * A file reached through a driver server rather than the local file system. Locks on such a file
 * cover smaller regions. This release's part holds no driver server, so every file it opens is
 * local.
 */
public abstract class RemoteFile extends VirtualFile {
	protected RemoteFile(File file) {
		super(file);
	}
}
