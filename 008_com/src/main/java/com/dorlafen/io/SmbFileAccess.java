package com.dorlafen.io;

import java.io.IOException;
import jcifs.smb.SmbRandomAccessFile;

/**
 * FileIo over a jcifs file (SMB1), as SambaFile opens it where smbj is not at hand: the file is
 * opened in the given access mode ("r" or "rw") and reopened when the mode changes.
 */
public class SmbFileAccess implements FileIo {
    private SmbRandomAccessFile file;

    public SmbFileAccess(FileEntry entry, String mode) throws IOException {
        open(entry, mode);
    }

    @Override
    public void open(FileEntry entry, String mode) throws IOException {
        long position = 0;
        if (file != null) {
            position = file.getFilePointer();
            file.close();
        }
        file = new SmbRandomAccessFile(((SmbFileEntry) entry).file, mode);
        file.seek(position);
    }

    @Override
    public void flush() throws IOException {
        file.close();
    }

    @Override
    public void seek(long position) throws IOException {
        file.seek(position);
    }

    @Override
    public void truncate(long length) throws IOException {
        file.setLength(length);
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws IOException {
        return file.read(buffer, offset, length);
    }

    @Override
    public void write(byte[] buffer, int offset, int length) throws IOException {
        file.write(buffer, offset, length);
    }
}
