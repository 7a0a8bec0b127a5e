package com.valsalia.concurrent;

import com.dorlafen.global.ExceptionFactory;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;

/**
 * A memo file of a table, with the kind of memo it holds: 0 none, 1 .fpt (FoxPro), 2 .dbt
 * (dBase), 3 .dct, 4 .smt, 5 and 7 FlexFile, 6 SIxMemo.
 */
public class FileEntry extends VirtualFile {
    private int memoType;

    public FileEntry(File file) {
        super(file);
    }

    public int getMemoType() {
        return memoType;
    }

    public void setMemoType(int memoType) {
        this.memoType = memoType;
    }

    @Override
    public FileEntry withExtension(String extension) {
        VirtualFile f = super.withExtension(extension);
        return new FileEntry(f.getFile());
    }

    /** A new empty file beside this one, removed when the VM ends unless renamed first. */
    public FileEntry createTempFile(String prefix, String extension) throws SQLException {
        try {
            File f = File.createTempFile(prefix, extension == null ? null : '.' + extension, file.getParentFile());
            f.deleteOnExit();
            return new TransientFile(f);
        } catch (IOException e) {
            throw ExceptionFactory.wrap(e, 0x8000);
        }
    }
}
