/*
 * Wraps the JSch SftpATTRS of a remote path and maps them to a numeric file type, a size in bytes
 * and a modification time in milliseconds.
 */
package com.dorlafen.cache;

import com.dorlafen.msg.ConnectionSettings;
import com.jcraft.jsch.SftpATTRS;

class SftpFileEntry extends Uri {
    protected boolean longName;
    protected SftpATTRS attributes;

    protected SftpFileEntry(String path, ConnectionSettings settings) {
        super(2, path, settings);
    }

    protected int getFileType() {
        // longName wins with 4; then a directory gives 2 and anything else 1; 8 means no
        // attributes were set.
        if (longName) {
            return 4;
        } else if (attributes != null) {
            if (attributes.isDir())
                return 2;
            return 1;
        }
        return 8;
    }

    protected long getFileSize() {
        if (attributes != null) {
            // Size and time are reported only when the attribute flags mark them as present,
            // otherwise 0.
            if ((attributes.getFlags() & SftpATTRS.SSH_FILEXFER_ATTR_SIZE) != 0)
                return attributes.getSize();
        }
        return 0;
    }

    protected long getModifiedTime() {
        if (attributes != null) {
            // SFTP times are in seconds, widened before scaling: 1000 becomes 1000000 ms.
            if ((attributes.getFlags() & SftpATTRS.SSH_FILEXFER_ATTR_ACMODTIME) != 0)
                return (long)attributes.getMTime() * 1000;
        }
        return 0;
    }
}
