/*
 * Opens a zip, gzip, bzip2 or tar file as a container of named entries and hands out their bytes
 * as files. open uses a ZipFile for local zip or jar files. Otherwise it passes the raw stream to
 * openStream, which wraps it by suffix and, for streamed zip and tar, copies every file entry to a
 * temp file at once through readEntryData. openEntry, openPath, listNames and replaceEntries each
 * open a CompressedFileHandle, lock it while using its shared CompressFile, and close it in a
 * finally block. openPath caches ChildFile objects in the same index that open filled, and
 * replaceEntries rewrites a ZipFile-backed zip through rewriteArchive, then swaps in the new file,
 * names and index. setMode and changeMode track an access mode that, once in the range 0 to 3, can
 * leave that range only for zip containers.
 */
package com.valsalia.concurrent;

import com.valsalia.global.NameIndex;
import com.valsalia.global.ObjectList;
import com.valsalia.global.SQLState;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * Presents a zip, gzip, bzip2 or tar archive as a container of entries. Each name in names also
 * keys index, whose value may be a ZipEntry, a FileEntry, a ChildFile or, for gzip and bzip2, the
 * stream itself. Callers must unwrap all of these. source is what closeSource releases.
 */
public class CompressFile extends FileContainer {
    // 1 zip, 2 gzip, 4 tar, 8 bzip2
    private int formatFlags;
    /**
     * Holds the ZipFile for random-access zips, or the outermost InputStream for streamed formats.
     * closeSource sets it to null, and rewriteArchive swaps in a freshly opened ZipFile.
     */
    Object source;
    /**
     * Starts at 6, which setMode treats like any mode outside 0 to 3, so the first request for 0
     * to 3 is turned into 3 without a format check.
     */
    private int accessMode = 6;

    /**
     * Private so that instances come only from open and openStream, which set formatFlags and
     * source before returning.
     */
    private CompressFile() {

    }

    /**
     * Chooses random access when possible: root must be a LocalZipFile and either carry flag bit 1
     * or end in .zip or .jar, compared case-insensitively. Every other root is read once as a
     * stream and handed to openStream with format detection on. An IOException from either path
     * becomes an SQLException.
     */
    protected static CompressFile open(VirtualFile root) throws SQLException {
        String rootLower = root.getName();
        try {
            if (((root.getFlags() & 1) != 0 || rootLower.toLowerCase().endsWith(".zip")
                    || rootLower.toLowerCase().endsWith(".jar")) && root instanceof LocalZipFile) {
                CompressFile result = new CompressFile();
                result.formatFlags = 1;
                // The index keeps the raw ZipEntry, so openEntry later reads its bytes on demand
                // from this still-open ZipFile, and nothing is extracted here.
                ZipFile zipFile = new ZipFile(((LocalZipFile) root).getFile());
                result.source = zipFile;
                for (Enumeration entries = zipFile.entries(); entries.hasMoreElements();) {
                    ZipEntry entry = (ZipEntry) entries.nextElement();
                    String entryName = normalizeName(entry.getName());
                    result.names.add(entryName);
                    result.index.put(entryName, entry);
                }
                return result;
            } else {
                InputStream is = root.openInputStream();
                // The stream stays open on success because the returned container keeps it, or a
                // wrapper around it, as source. It is closed here only when openStream throws.
                boolean opened = false;
                try {
                    CompressFile result = openStream(rootLower, is, root.getConnectionInfo(), true);
                    opened = true;
                    return result;
                } finally {
                    if (!opened) {
                        try {
                            is.close();
                        } catch (IOException e) {
                        }
                    }
                }
            }
        } catch (IOException ioe) {
            throw SQLState.SQLException(null, ioe, 393216);
        }
    }

    /**
     * Dispatches on the stream's runtime class. A raw stream is wrapped once by suffix and passed
     * back in with detectFormat false, so the recursion goes only one level. With detectFormat
     * false an unrecognised stream yields null. Bzip2 and tar streams are matched by class name,
     * so those classes need not be loadable unless such a file is opened.
     */
    private static CompressFile openStream(String rootLower, InputStream is, ConnectionInfo conn, boolean detectFormat)
            throws SQLException {
        CompressFile result = new CompressFile();
        try {
            if (is instanceof ZipInputStream) {
                result.formatFlags = 1;
                result.source = is;
                ZipInputStream zipIn = (ZipInputStream) is;
                // Entries can only be consumed in stream order, so each file's bytes are copied to
                // a temp file now. Directories get a FileEntry with no file.
                for (ZipEntry entry; (entry = zipIn.getNextEntry()) != null;) {
                    String entryName = normalizeName(entry.getName());
                    FileEntry fileEntry = new FileEntry(entry);
                    result.names.add(entryName);
                    result.index.put(entryName, fileEntry);
                    if (entry.isDirectory()) {
                    } else {
                        fileEntry.file = readEntryData(zipIn, conn);
                    }
                }
                return result;
            } else if (is instanceof GZIPInputStream) {
                GZIPInputStream zipIn = (GZIPInputStream) is;
                // A plain .gz becomes one entry named after the file minus its suffix; for example
                // 'data.csv.gz' gives 'data.csv'. The name keeps its original case, since only the
                // comparisons lowercase it. The value is the decompressing stream itself, which
                // openEntry reads. Names ending in .tar.gz or .tgz take the tar branch.
                if (rootLower.toLowerCase().endsWith(".gz")
                        && (!rootLower.toLowerCase().endsWith(".tar.gz"))) {
                    result.formatFlags = 2;
                    result.source = zipIn;
                    String entryName = rootLower.substring(0, rootLower.length() - 3);
                    result.names.add(entryName);
                    result.index.put(entryName, zipIn);
                    return result;
                } else {
                    result.formatFlags = 4;
                    result.source = result.readTarEntries(zipIn, conn);
                    return result;
                }
            } else if (is.getClass().getName().equals("org.apache.tools.bzip2.CBZip2InputStream")) {
                // Same single-entry rule as gzip but with a four-character suffix: 'log.bz2' gives
                // 'log'.
                if (rootLower.toLowerCase().endsWith(".bz2")
                        && (!rootLower.toLowerCase().endsWith(".tar.bz2"))) {
                    result.formatFlags = 8;
                    result.source = is;
                    String entryName = rootLower.substring(0, rootLower.length() - 4);
                    result.names.add(entryName);
                    result.index.put(entryName, is);
                    return result;
                } else {
                    result.formatFlags = 4;
                    result.source = result.readTarEntries(is, conn);
                    return result;
                }
            } else if (is.getClass().getName().equals("org.apache.tools.tar.TarInputStream")) {
                result.formatFlags = 4;
                result.source = result.readTarEntries(is, conn);
                return result;
            } else {
                // Only the top-level call reaches here with a plain stream, because the nested
                // calls always pass one of the wrapped types matched above.
                if (!detectFormat)
                    return null;
                else {
                    InputStream proxy;
                    if (rootLower.toLowerCase().endsWith(".zip") || rootLower.toLowerCase().endsWith(".jar")) {
                        proxy = new ZipInputStream(is);
                        return openStream(rootLower, proxy, conn, false);
                    } else if (rootLower.toLowerCase().endsWith(".gz") || rootLower.toLowerCase().endsWith(".tgz")) {
                        proxy = new GZIPInputStream(is);
                        return openStream(rootLower, proxy, conn, false);
                    } else if (rootLower.toLowerCase().endsWith(".bz2")) {
                        // The two magic bytes are read and checked before the bzip2 stream is
                        // built, so the wrapping stream starts reading just past them. A mismatch
                        // throws an IOException, which is reported as an SQLException below.
                        char[] header = new char[] { 'B', 'Z' };
                        for (int i = 0; i < header.length; i++) {
                            if (is.read() != header[i])
                                throw new IOException("Invalid bz2 file " + rootLower);
                        }
                        try {
                            // Reflection keeps the bzip2 classes optional. Any failure to load or
                            // construct them is reported as the library being missing.
                            Constructor ctor = Class.forName("org.apache.tools.bzip2.CBZip2InputStream")
                                    .getConstructor(new Class[] { InputStream.class });
                            proxy = (InputStream) ctor.newInstance(new Object[] { is });
                        } catch (Exception e) {
                            throw SQLState
                                    .SQLException(
                                            "For BZ2 support, you should download http://www.acme.example/test/tarbz2.jar package.",
                                            393216);
                        }
                        return openStream(rootLower, proxy, conn, false);
                    } else {
                        // Any other suffix is read as an uncompressed tar.
                        result.formatFlags = 4;
                        result.source = result.readTarEntries(is, conn);
                        return result;
                    }
                }
            }
        } catch (IOException ioe) {
            throw SQLState.SQLException(null, ioe, 393216);
        }
    }

    /**
     * Reads every tar entry in order, copying each file's data to a temp file because the stream
     * cannot be rewound. The tar classes are reached by reflection, so they are optional until a
     * tar is opened. Returns the stream that closeSource must close.
     */
    private InputStream readTarEntries(InputStream is, ConnectionInfo conn) throws SQLException {
        try {
            Class tarInputStreamClass = Class.forName("org.apache.tools.tar.TarInputStream");
            InputStream tis;
            // A stream that is already of the tar class is reused rather than wrapped twice.
            if (is.getClass().getName().equals(tarInputStreamClass.getName())) {
                tis = is;
            } else {
                Constructor ctor = tarInputStreamClass.getConstructor(new Class[] { InputStream.class });
                tis = (InputStream) ctor.newInstance(new Object[] { is });
            }

            Method nextEntryMethod = tarInputStreamClass.getMethod("getNextEntry", new Class[] {});
            Class tarEntryClass = Class.forName("org.apache.tools.tar.TarEntry");
            Method getNameMethod = tarEntryClass.getMethod("getName", new Class[] {});
            Method isDirectoryMethod = tarEntryClass.getMethod("isDirectory", new Class[] {});

            // Entries come back in archive order until getNextEntry returns null. Each file's
            // bytes are read from tis right after its header, before the next entry is requested.
            while (true) {
                Object tarEntry = nextEntryMethod.invoke(tis, new Object[] {});
                if (tarEntry == null)
                    break;
                String entryName = normalizeName((String) getNameMethod.invoke(tarEntry, new Object[] {}));
                names.add(entryName);
                // Built from the name string; for tar containers openPath reads entry.key back as
                // a String.
                FileEntry fe = new FileEntry(entryName);
                index.put(entryName, fe);

                if (Boolean.TRUE.equals(isDirectoryMethod.invoke(tarEntry, new Object[] {}))) {

                } else {
                    fe.file = readEntryData(tis, conn);
                }
            }
            return tis;
        } catch (SQLException sqe) {
            throw sqe;
        } catch (InvocationTargetException ex) {
            Throwable thrown = ex.getTargetException();
            if (thrown instanceof SQLException) {
                throw (SQLException) thrown;
            }
            throw SQLState.SQLException(null, thrown, 393216);
        } catch (Exception e) {
            throw SQLState
                    .SQLException("For TAR support, you should download http://www.acme.example/test/tarbz2.jar package.",
                            e, 393216);
        }
    }

    /**
     * Closes whichever kind of source is held. ZipFile is not an InputStream, so at most one
     * branch runs, and a null source skips both.
     */
    protected void closeSource() throws SQLException {
        try {
            if (source instanceof ZipFile) {
                ((ZipFile) source).close();
            }
            if (source instanceof InputStream) {
                ((InputStream) source).close();
            }
        } catch (IOException ioe) {
            throw SQLState.SQLException(ioe.toString(), 393216);
        } finally {
            // Cleared even when close fails, so a later closeSource does not close again.
            source = null;
        }
    }

    /**
     * Copies the stream to a fresh temp file in 4096-byte chunks at increasing offsets; 10000
     * bytes are written at offsets 0, 4096 and 8192 with lengths 4096, 4096 and 1808. For a
     * ZipInputStream a read of 0 also ends the copy, while other streams stop only at -1. The
     * caller keeps closing in.
     */
    private static VirtualFile readEntryData(InputStream in, ConnectionInfo conn) throws SQLException {
        int endFlag = -1;
        if (in instanceof ZipInputStream)
            endFlag = 0;
        VirtualFile tmpFile = AccessFactory.createTempAccess("UNZ", conn);
        AbstractFileAccess out = AccessFactory.createAccess(tmpFile, 3, 4096, conn, 4096);
        byte[] temp = new byte[4096];
        try {
            int read;
            for (long offset = 0; (read = in.read(temp, 0, temp.length)) > endFlag; offset += read) {
                out.writeRangeAt(offset, temp, 0, read);
            }
            return tmpFile;
        } catch (IOException ioe) {
            throw SQLState.SQLException(null, ioe, 393216);
        }
    }

    /**
     * Returns a file holding one entry's bytes. closeHandle runs in the finally block whether or
     * not open succeeded, and receives null if open threw.
     */
    protected static VirtualFile openEntry(VirtualFile owner, Object fileKey) throws SQLException {
        CompressedFileHandle handle = null;
        VirtualFile dataFile = null;
        try {
            handle = CompressedFileHandle.open(owner);
            synchronized (handle) {
                try {
                    // For a random-access zip each call extracts the entry into a new temp file. A
                    // key that is not a ZipEntry gets an empty temp file instead.
                    if ((handle.cf.formatFlags & 1) != 0) {
                        if (handle.cf.source instanceof ZipFile) {
                            if (fileKey instanceof ZipEntry) {
                                InputStream in = ((ZipFile) handle.cf.source).getInputStream((ZipEntry) fileKey);
                                try {
                                    dataFile = readEntryData(in, owner.getConnectionInfo());
                                } finally {
                                    in.close();
                                }
                            } else {
                                dataFile = AccessFactory.createTempAccess("ACME", owner.getConnectionInfo());
                            }
                        } else if (handle.cf.source instanceof ZipInputStream) {
                            // For streamed zips openStream already extracted the bytes, so the
                            // FileEntry's file is returned directly. The key may be a ZipEntry,
                            // whose normalised name is the index key, or the name itself. When
                            // there is no file, as for a directory, an empty temp file is
                            // returned.
                            Object fe = (fileKey instanceof ZipEntry)
                                    ? handle.cf.index.get(normalizeName(((ZipEntry) fileKey).getName()))
                                    : handle.cf.index.get(fileKey);
                            if (fe instanceof ChildFile)
                                fe = ((ChildFile) fe).entry;
                            if (fe instanceof FileEntry && ((FileEntry) fe).file != null) {
                                dataFile = ((FileEntry) fe).file;
                            } else {
                                dataFile = AccessFactory.createTempAccess("UNZ", owner.getConnectionInfo());
                            }
                        }
                    } else if ((handle.cf.formatFlags & 2) != 0
                            || (handle.cf.formatFlags & 8) != 0) {
                        // Gzip and bzip2 hold one entry whose value is the open stream. fileKey is
                        // ignored, and whatever the stream still yields is copied to a new temp
                        // file.
                        dataFile = readEntryData((InputStream) handle.cf.source, owner.getConnectionInfo());
                    } else if ((handle.cf.formatFlags & 4) != 0) {
                        Object fe = handle.cf.index.get(fileKey);
                        FileEntry fileEntry = null;
                        if(fe instanceof FileEntry) fileEntry = (FileEntry) fe;
                        else if(fe instanceof ChildFile) fileEntry = ((ChildFile) fe).entry;
                        // A missing entry, or one whose temp file is no longer valid, causes the
                        // whole archive to be reread. That replaces handle.cf and recreates
                        // every temp file. After the reread the tar index holds only FileEntry
                        // values, so the cast below holds.
                        if (fileEntry == null || (fileEntry.file instanceof LocalZipFile && !fileEntry.file.isValid())) {
                            // The new container is opened before the old source is closed, so a
                            // failed open leaves handle.cf unchanged.
                            CompressFile old = handle.cf;
                            handle.cf = CompressFile.open(handle.virtualFile);
                            old.closeSource();
                            fileEntry = (FileEntry) handle.cf.index.get(fileKey);
                        }
                        // Only a still-valid LocalZipFile or an ExternalFile is handed out.
                        // Anything else, including an entry still absent after the reread, is an
                        // error that names the key and the archive.
                        if (fileEntry != null
                                && ((fileEntry.file instanceof LocalZipFile && fileEntry.file.isValid()) || (fileEntry.file instanceof ExternalFile))) {
                            dataFile = fileEntry.file;
                        } else {
                            throw SQLState.SQLException("Failed to find " + fileKey + " in " + handle.virtualFile,
                                    393216);
                        }
                    } else {
                        throw new SQLException("Inner error for compress file");
                    }
                } catch (IOException ioe) {
                    // Reached by an IOException from closing the zip entry stream.
                    throw SQLState.SQLException(null, ioe, 393216);
                }
            }
        } finally {
            CompressedFileHandle.closeHandle(handle, owner.getConnectionInfo());
        }

        return dataFile;
    }

    /**
     * Resolves a path to a ChildFile in the archive, creating and caching one when needed. With
     * extension 'csv', 'orders' becomes 'orders.csv', and 'orders.CSV' is kept because the test
     * ignores case. '.csv' alone becomes '.csv.csv' because it is no longer than the suffix.
     */
    protected static VirtualFile openPath(VirtualFile owner, String relativePath, String extension)
            throws SQLException {
        if (extension != null && extension.length() != 0) {
            if (!relativePath.toLowerCase().endsWith("." + extension) || relativePath.length() <= extension.length() + 1) {
                relativePath += "." + extension;
            }
        }
        String name = relativePath;
        VirtualFile storage = owner;
        // With a ChildFile owner the path is taken relative to that child's name and looked up in
        // the parent container: owner 'dir' and path 'a.csv' give 'dir/a.csv'.
        if (storage instanceof ChildFile) {
            name = ((ChildFile) owner).name + '/' + relativePath;
            storage = storage.getParentFile();
        }
        FileEntry entry = null;
        Object obj = null;
        CompressedFileHandle handle = null;
        ChildFile file;
        try {
            handle = CompressedFileHandle.open(storage);
            synchronized (handle) {
                obj = handle.cf.index.get(name);
                // A cached ChildFile is returned as it is, so repeated calls for the same name
                // share one object.
                if (obj instanceof ChildFile)
                    file = (ChildFile) obj;
                else {
                    entry = null;
                    if (obj != null) {
                        // Raw values, such as a ZipEntry from a random-access zip or a gzip
                        // stream, are wrapped in a new FileEntry. The name is then taken from the
                        // entry's key so that the cache key matches the index key.
                        entry = (obj instanceof FileEntry) ? (FileEntry) obj : new FileEntry(obj);
                        if ((handle.cf.formatFlags & 1) != 0) {
                            name = normalizeName(((ZipEntry) entry.key).getName());
                        } else if ((handle.cf.formatFlags & 2) != 0
                                || (handle.cf.formatFlags & 8) != 0) {
                        } else if ((handle.cf.formatFlags & 4) != 0) {
                            name = (String) entry.key;
                        } else {
                            throw new SQLException("Inner error for compress file");
                        }
                    }
                    // The ChildFile replaces the index value but is not added to names. A name
                    // with no entry is cached too, with a null entry.
                    file = new ChildFile(storage, entry, name, extension);
                    handle.cf.index.put(name, file);
                }
            }
        } finally {
            CompressedFileHandle.closeHandle(handle, owner.getConnectionInfo());
        }

        // A miss on a path with a separator may carry the archive's own root path in front. For
        // example, root 'arch.zip' and 'arch.zip/a.csv' retry as 'a.csv', matched without regard
        // to case. A path no longer than the root plus one character resolves to the container
        // itself.
        if (file.entry == null && relativePath.indexOf('/') >= 0) {
            String rootPath = storage.getRootPath();
            if (relativePath.toLowerCase().startsWith(rootPath.toLowerCase())) {
                if (relativePath.length() <= rootPath.length() + 1) {
                    return storage;
                }
                return openPath(owner, relativePath.substring(rootPath.length() + 1), extension);
            }
        }

        return file;
    }
    
	/**
	 * Takes the names list through a handle and filters it with FileContainer.listNamesIn after
	 * the handle is closed. Names that exist only because openPath cached a ChildFile are not
	 * included.
	 */
	protected static String[] listNames(VirtualFile vf, String extension) throws SQLException {
		CompressedFileHandle handle = null;
		ObjectList names = null;
		try {
			handle = CompressedFileHandle.open(vf);
			names = handle.cf.names;
		} finally {
			CompressedFileHandle.closeHandle(handle,vf.getConnectionInfo());
		}
		return FileContainer.listNamesIn(names, extension);
	}

    /**
     * Returns true only when it calls changeMode. A current mode of 1 or 3 never changes. From 0
     * or 2, requests 0 to 3 are ignored, 5 and 6 become 3, and other values pass through. From any
     * other mode, including the initial 6, requests 0 to 3 become 3, 5 and 6 are refused, and
     * other values pass through. So setMode(1) on a new container calls changeMode(3) and returns
     * true, after which every later setMode returns false.
     */
    public boolean setMode(int flags) throws SQLException {
        if (accessMode == flags) {
            return false;
        }
        switch (accessMode) {
            case 0:
            case 2:
                switch (flags) {
                    case 0:
                    case 1:
                    case 2:
                    case 3:
                        return false;
                    default:
                        changeMode(flags);
                        return true;
                    case 5:
                    case 6:
                        flags = 3;
                        changeMode(flags);
                        return true;

                }

            case 1:
            case 3:
                // these mode can not change
                return false;
            default:
                switch (flags) {
                    case 0:
                    case 1:
                    case 2:
                    case 3:
                        flags = 3;
                        changeMode(flags);
                        return true;
                    default:
                        changeMode(flags);
                        return true;
                    case 5:
                    case 6:
                        return false;
                }
        }

    }

    /**
     * The format check depends on the current mode, not the requested one. Leaving a mode in 0 to
     * 3 is allowed only for zip containers and otherwise throws, while leaving any other mode
     * always succeeds. Equal modes return early.
     */
    public void changeMode(int flags) throws SQLException {
        if (accessMode == flags) {
            return;
        }
        switch (accessMode) {
            case 0:
            case 1:
            case 2:
            case 3:
                if ((formatFlags & 1) != 0) {
                } else {
                    throw SQLState.SQLException("compress file is readonly except for zip format now",
                            40960);
                }
                break;
            default:
        }
        accessMode = flags;
    }

    /**
     * Only a zip opened through ZipFile is rewritten. A streamed zip and gzip, bzip2 and tar
     * containers return without change, and an unknown format throws. For the rewrite, owner and
     * storage must both be LocalZipFile, or the cast throws.
     */
    public static void replaceEntries(VirtualFile owner, VirtualFile storage, ObjectList children, ObjectList texts,
            NameIndex deletions) throws SQLException {
        CompressedFileHandle handle = null;
        try {
            handle = CompressedFileHandle.open(owner);
            synchronized (handle) {
                try {
                    if ((handle.cf.formatFlags & 1) != 0) {
                        if (handle.cf.source instanceof ZipFile) {
                            rewriteArchive(handle.cf, (LocalZipFile) owner, (LocalZipFile) storage, children,
                                    texts, deletions);
                        } else if (handle.cf.source instanceof ZipInputStream) {
                        }
                    } else if ((handle.cf.formatFlags & 2) != 0
                            || (handle.cf.formatFlags & 8) != 0
                            || (handle.cf.formatFlags & 4) != 0) {
                    } else {
                        throw new SQLException("Inner error for compress file");
                    }
                } catch (IOException ioe) {
                    throw SQLState.SQLException(null, ioe, 393216);
                }
            }
        } finally {
            CompressedFileHandle.closeHandle(handle, owner.getConnectionInfo());
        }
    }

    /**
     * Writes a new zip that holds the kept old entries in their original order, followed by every
     * child in children, whose data comes from texts at the same position. An old entry is dropped
     * when a child has its name or deletions contains it. Only the entry name is carried over into
     * each written ZipEntry. When storage equals owner, the archive is built in a temp file and
     * swapped in afterwards. Otherwise it goes straight to storage and this container keeps
     * pointing at owner.
     */
    private static void rewriteArchive(CompressFile encryptor, LocalZipFile owner, LocalZipFile storage,
            ObjectList children, ObjectList texts, NameIndex deletions) throws IOException, SQLException {
        boolean sameName = owner.equals(storage);
        LocalZipFile tmpFile = sameName ? (LocalZipFile) owner.createTempFile("ACME", "TMP") : storage;
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(tmpFile.getFile()));
        byte[] temp = new byte[1024];
        ObjectList names = new ObjectList(32);
        NameIndex index = new NameIndex(32, true);
        boolean written = false;
        try {
            // Child names are registered first so that the copy loop below skips the old entries
            // they replace.
            for (int i = 0; i < children.size(); i++) {
                ChildFile cf = (ChildFile) children.get(i);
                names.add(cf.name);
                index.put(cf.name, new ZipEntry(cf.name));
            }
            ZipFile zipFile = (ZipFile) encryptor.source;
            for (int i = 0; i < encryptor.names.size(); i++) {
                String name = (String) encryptor.names.get(i);
                if (index.contains(name))
                    continue;
                if (deletions != null && deletions.contains(name)) {
                    continue;
                }
                // The index value may be a raw ZipEntry, a FileEntry or a cached ChildFile. Each
                // is reduced to the ZipEntry used to read from the open ZipFile.
                Object fk = encryptor.index.get(name);
                if (fk instanceof FileEntry) {
                    fk = ((FileEntry) fk).key;
                } else if (fk instanceof ChildFile) {
                    fk = ((ChildFile) fk).entry.key;
                }
                ZipEntry ze = (ZipEntry) fk;

                InputStream in = zipFile.getInputStream(ze);
                try {
                    out.putNextEntry(new ZipEntry(ze.getName()));
                    for (int read; ((read = in.read(temp)) > 0);) {
                        out.write(temp, 0, read);
                    }
                } finally {
                    in.close();
                }
                // The new names list ends up with the children first and the kept entries after
                // them, while the file holds them in the opposite order.
                names.add(name);
                index.put(name, ze);
            }

            for (int i = 0; i < children.size(); i++) {
                ChildFile cf = (ChildFile) children.get(i);
                ZipEntry ze = (ZipEntry) index.get(cf.name);
                out.putNextEntry(new ZipEntry(ze.getName()));
                AbstractFileAccess reader = (AbstractFileAccess) texts.get(i);
                int read;
                // Each child is read until readAt returns 0 or less, so an empty child still gets
                // an entry.
                for (long offset = 0; (read = reader.readAt(offset, temp)) > 0; offset += read) {
                    out.write(temp, 0, read);
                }
            }
            out.closeEntry();
            out.close();
            written = true;
        } finally {
            // On any failure the partial output is closed and, when it was a temp file, deleted,
            // so owner stays intact.
            if (!written) {
                try {
                    out.close();
                } catch (IOException e) {
                }
                if (sameName) {
                    try {
                        tmpFile.delete();
                    } catch (Throwable t) {
                    }
                }
            }
        }

        // The old ZipFile is closed before owner is deleted. If either step fails, the temp file
        // is removed and the original IOException is rethrown, even when that delete itself fails.
        if (sameName) {
            try {
                ((ZipFile) encryptor.source).close();
                owner.delete();
            } catch (IOException ioe) {
                try {
                    tmpFile.delete();
                } catch (Throwable atl) {
                    // we must rethrow original exception if the new one is
                    // throw.
                    throw ioe;
                }
                throw ioe;
            }
            // After the rename the archive is reopened and names and index are replaced, so later
            // lookups see the rewritten entries. ChildFile values that openPath had cached are
            // dropped.
            tmpFile.renameTo(owner);
            encryptor.source = new ZipFile(owner.getFile());
            encryptor.names = names;
            encryptor.index = index;
        }

    }
}
