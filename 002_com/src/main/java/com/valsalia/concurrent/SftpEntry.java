/*
 * Derives a type code, size and modification time for an SFTP path from its JSch attributes, using
 * fixed codes or zero when attributes are absent or lack the needed flag bit.
 */
package com.valsalia.concurrent;

import com.jcraft.jsch.SftpATTRS;

class SftpEntry extends ConnectionParams {
	protected boolean symlink;
	protected SftpATTRS attrs;

	protected SftpEntry(String path) {
		super(path);
	}

	protected int getFileType() {
		if (symlink) {
			return 4;
		}
		if (attrs != null) {
			if (attrs.isDir()) {
				return 2;
			}
			return 1;
		}
		return 8;
	}

	protected long getFileSize() {
		if ((attrs != null) && ((attrs.getFlags() & 0x1) != 0)) {
			return attrs.getSize();
		}
		return 0L;
	}

	protected long getModifiedTime() {
		if ((attrs != null) && ((attrs.getFlags() & 0x8) != 0)) {
			// JSch gives seconds; times 1000 gives milliseconds.
			return attrs.getMTime() * 1000L;
		}
		return 0L;
	}
}
