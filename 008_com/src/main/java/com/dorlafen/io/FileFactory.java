package com.dorlafen.io;

import java.io.File;
import java.io.InputStream;
import java.sql.SQLException;

import com.dorlafen.global.CharStream;
import com.dorlafen.global.ObjectArrayList;

/**
 * Helper class to host base methods for DiskFile,ZipFile,ArchiveEntry,GZipper
 *
 */
public class FileFactory {
    /**
     * Open a local file as a compressed file
     * 
     * @param file
     *            The file object
     * @return an archive file object
     * @throws SQLException
     *             Throwed when any operation is incorrect
     */
    public static CompressedFile openFile(File file) throws SQLException {
        ConnectionSettings dc = new ConnectionSettings(0, null, null, null);
        LocalFile rp = new LocalFile(file, dc);
        return new CompressedFile(file.getPath(), rp, 3, 4096, dc);
    }

    /**
     * Open an entry within a compressed file.
     * 
     * @param file
     *            the compressed file
     * @param name
     *            the entry name
     * @return the entry
     * @throws SQLException
     */
    public static ArchiveEntry openEntry(CompressedFile file, String name) throws SQLException {
        String ext = null;
        int dot = name.lastIndexOf('.');

        if (dot > 0) {
            // Not folder names such as a.b/c
            if (name.lastIndexOf('/') > dot) {
                dot = -1;
            }
        }
        if (dot > 0) {
            ext = name.substring(dot + 1).toLowerCase();
        }
        return ArchiveFile.getOrCreateEntry(file, name, ext);
    }

    /**
     * Compress a common file to a gzip file
     * 
     * @param name
     *            common file
     * @return gzip file
     * @throws SQLException
     */
    public static ArchiveNode openGzip(String name) throws SQLException {
        return openGzip(name, null);
    }

    /**
     * Compress a common file to a gzip file
     * 
     * @param name
     *            common file
     * @param newName
     *            gzip file name
     * @return gzip file
     * @throws SQLException
     */
    public static ArchiveNode openGzip(String name, String newName) throws SQLException {
        if (newName == null) {// The default is .gz
            newName = name + ".gz";//$NON-NLS-1$
        }
        ConnectionSettings dc = new ConnectionSettings(0, null, null, null);

        ObjectArrayList names = new ObjectArrayList();
        names.append(StorageFactory.openByName(name, null, dc));
        ArchiveNode tar = StorageFactory.openByName(newName, null, dc);
        ArchiveFile af = new ArchiveFile(tar);
        af.mode |= 2;
        ArchiveFile.rewriteEntries(af, tar, tar, names, null, null);
        return tar;
    }

    /**
     * Read a character and skip white space
     * 
     * @param cs
     * @return a character or -1 indicate EOF
     * @throws SQLException
     */
    public static int readNonWhitespace(CharStream cs) throws SQLException {
        char[] c = new char[1];
        while (true) {
            if (cs.read(c, 0, 1) != -1) {
                switch (c[0]) {
                    case ' ':
                    case '\t':
                    case '\r':
                    case '\n':
                    case '\u000C':
                    case '\b':
                        break;
                    default:
                        return c[0];
                }
            } else {
                return -1;
            }
        }
    }

    /**
     * Open an input stream over a file
     * 
     * @param reader
     *            the file
     * @return an input stream
     * @throws SQLException
     */
    public static InputStream openStream(ArchiveNode reader) throws SQLException {
        return reader.openStream(true);
    }

}
