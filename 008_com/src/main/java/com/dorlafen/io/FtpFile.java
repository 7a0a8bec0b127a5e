package com.dorlafen.io;

import com.dorlafen.msg.ConnectionInfo;

/**
 * The URL of a file on an SFTP server, with the attributes the server last gave for it (a jsch
 * SftpATTRS, read by reflection so that jsch stays optional) and whether they were asked for.
 */
class FtpFile extends Uri {
    Object attributes;
    boolean checked;

    FtpFile(String url, ConnectionInfo info) {
        super(2, url, info);
    }

    private long attribute(String getter) {
        if (attributes == null) {
            return 0;
        }
        try {
            return ((Number) attributes.getClass().getMethod(getter).invoke(attributes)).longValue();
        } catch (ReflectiveOperationException e) {
            return 0;
        }
    }

    long getSize() {
        return attribute("getSize");
    }

    /** The time of the last change, in ms (the server gives seconds). */
    long getCompressedSize() {
        return attribute("getMTime") * 1000L;
    }

    /** 1 a file, 2 a folder, 4 nothing there. */
    int getFileType() {
        if (attributes == null) {
            return 4;
        }
        try {
            Object dir = attributes.getClass().getMethod("isDir").invoke(attributes);
            return Boolean.TRUE.equals(dir) ? 2 : 1;
        } catch (ReflectiveOperationException e) {
            return 1;
        }
    }
}
