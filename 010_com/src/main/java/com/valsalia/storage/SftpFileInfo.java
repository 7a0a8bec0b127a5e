/*
 * Holds the lstat result and a not-found flag for one SFTP path, both set by SftpEntry, and turns
 * them into a type code, a size and a modification time.
 */
package com.valsalia.storage;

import com.dorlafen.msg.MessageContext;
import com.jcraft.jsch.SftpATTRS;

class SftpFileInfo extends PathUtil {
	protected boolean notFound;
	protected SftpATTRS attributes;

	protected SftpFileInfo(String path, MessageContext cfg) {
		super(2, path, cfg);
	}

	/**
	 * 4：不存在；2：目录；1：文件；8：状态未知。
	 */
	protected int getType() {
		if (notFound) {
			return 4;
		} else if (attributes != null) {
			if (attributes.isDir()) {
				return 2;
			} else {
				return 1;
			}
		} else {
			return 8;
		}
	}

	protected long getSize() {
		// Returns 0 when there are no attributes or the server did not send a size.
		if (attributes == null
				|| (attributes.getFlags() & SftpATTRS.SSH_FILEXFER_ATTR_SIZE) == 0) {
			return 0;
		}
		return attributes.getSize();
	}

	protected long getLastModified() {
		if (attributes == null
				|| (attributes.getFlags() & SftpATTRS.SSH_FILEXFER_ATTR_ACMODTIME) == 0) {
			return 0;
		}
		// The modification time arrives in seconds and is converted to milliseconds, so 5 becomes
		// 5000.
		return attributes.getMTime() * 1000L;
	}

}
