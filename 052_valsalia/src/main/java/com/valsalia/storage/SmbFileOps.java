/*
 * Static adapters that cast an untyped handle to a jcifs SmbFile and run one file operation on it.
 * Each failing operation turns the IOException into an SQLException carrying the exception text
 * and code 393216. getFileType alone reports failure through its return value instead of throwing.
 */
package com.valsalia.storage;

import com.valsalia.global.SQLState;

import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;

import jcifs.smb.SmbFile;

/**
 * Smb file's operations class.
 */
class SmbFileOps {
    protected static long getLength(Object o) throws SQLException {
        try {
            return ((SmbFile) o).length();
        } catch (IOException e) {
            throw SQLState.SQLException(e.toString(), 393216);
        }
    }

    protected static void createNewFile(Object o) throws SQLException {
        try {
            ((SmbFile) o).createNewFile();
        } catch (IOException e) {
            throw SQLState.SQLException(e.toString(), 393216);
        }
    }

    protected static void delete(Object o) throws SQLException {
        try {
            ((SmbFile) o).delete();
        } catch (IOException e) {
            throw SQLState.SQLException(e.toString(), 393216);
        }
    }

    // 1: file, 2: directory or null, -1: neither, 3: i/o error
    protected static int getFileType(Object o) {
        // A null handle reports 2, the same as a directory; an argument that is not an SmbFile
        // throws ClassCastException, which the catch below does not handle.
        SmbFile sf = (SmbFile) o;
        try {
            if (sf == null) {
                return 2;
            } else if (sf.isFile()) {
                return 1;
            } else if (sf.isDirectory()) {
                return 2;
            } else {
                return -1;
            }
        } catch (IOException e) {
            // An I/O error while probing yields 3 instead of an exception, so callers must test
            // for that value.
            return 3;
        }
    }

    protected static String[] list(Object o) throws SQLException {
        try {
            return ((SmbFile) o).list();
        } catch (IOException e) {
            throw SQLState.SQLException(e.toString(), 393216);
        }
    }

    protected static void mkdirs(Object o) throws SQLException {
        try {
            ((SmbFile) o).mkdirs();
        } catch (IOException e) {
            throw SQLState.SQLException(e.toString(), 393216);
        }
    }

    /**
     * The rename target must also be an SmbFile handle, since it is cast the same way.
     */
    protected static void rename(Object o, Object sf) throws SQLException {
        try {
            ((SmbFile) o).renameTo((SmbFile) sf);
        } catch (IOException e) {
            throw SQLState.SQLException(e.toString(), 393216);
        }
    }

    /**
     * Range bounds are ints, so the start offset and length are limited to int range here.
     */
    protected static SmbFileAccess openRange(Object o, int begin, int length) throws SQLException {
        return new SmbFileAccess((SmbFile) o, begin, length);
    }


    protected static SmbFile openSmbFile(String s) throws SQLException {
        try {
            // The SmbFile constructor throws MalformedURLException, an IOException, for a
            // malformed URL string, which is wrapped here like other failures.
            return new SmbFile(s);
        } catch (IOException e) {
            throw SQLState.SQLException(e.toString(), 393216);
        }
    }

    protected static InputStream openInputStream(Object o) throws SQLException {
        try {
            return ((SmbFile) o).getInputStream();
        } catch (IOException e) {
            throw SQLState.SQLException(e.toString(), 393216);
        }
    }

    protected static long lastModified(Object o) throws SQLException {
        try {
            return ((SmbFile) o).lastModified();
        } catch (IOException e) {
            throw SQLState.SQLException(e.toString(), 393216);
        }
    }

    protected static boolean canWrite(Object o) throws SQLException {
        try {
            return ((SmbFile) o).canWrite();
        } catch (IOException e) {
            throw SQLState.SQLException(e.toString(), 393216);
        }
    }

}
