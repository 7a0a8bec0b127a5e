/*
 * Reports file type, size and modification time from the SFTP attributes held in attrs, giving 0
 * when attrs is missing or lacks the matching flag. An unresolved file reports type 4, and one
 * with no attributes reports type 8.
 */
package com.valsalia.concurrent;

import com.dorlafen.msg.ConnectionProperties;
import com.jcraft.jsch.SftpATTRS;

class SftpFile extends Url {
    protected boolean unresolved;
    protected SftpATTRS attrs;

    protected SftpFile(String file, ConnectionProperties options) {
        super(2, file, options);
    }

    protected int getFileType() {
        if (unresolved) {
            return 4;
        } else if (attrs != null) {
            if (attrs.isDir())
                return 2;
            else
                return 1;
        } else {
            return 8;
        }
    }

    protected long getLength() {
        if (attrs != null && (attrs.getFlags() & SftpATTRS.SSH_FILEXFER_ATTR_SIZE) != 0)
            return attrs.getSize();
        else
            return 0;
    }

    protected long getModifiedTime() {
        if (attrs != null && (attrs.getFlags() & SftpATTRS.SSH_FILEXFER_ATTR_ACMODTIME) != 0)
            return (long) attrs.getMTime() * 1000;
        else
            return 0;
    }
}
