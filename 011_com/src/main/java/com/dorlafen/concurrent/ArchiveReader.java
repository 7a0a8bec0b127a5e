/*
 * Opens an archive described by a DataSource, records its entries, hands out a data source for
 * each entry, and rewrites the archive with added, replaced or removed entries. openArchive reads
 * a file-backed zip through ZipFile; any other input goes to openStream, which recognises zip,
 * gzip, bz2 and tar streams by their runtime class and, failing that, by the name's extension.
 * Each reader keeps one format bit in mode, its open handle in source, and its entry keys in names
 * (an ordered list) and buffer (a map keyed by normalised path). The static entry points fetch a
 * CompressedFile from a cache and, except for listing names, work on its archive inside a
 * synchronized block on it. They then pass it to CachedFile.lockFile in a finally block. Tar, bz2
 * and 7z classes are reached only by name through reflection, so those libraries are needed at run
 * time only when such archives are used.
 */
package com.dorlafen.concurrent;

import com.dorlafen.global.ErrorUtil;
import com.dorlafen.global.ObjectArrayList;
import com.dorlafen.global.ObjectMap;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.SQLException;
import java.util.Date;
import java.util.Enumeration;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * Extends ArchiveBase, which supplies the mode, source, names and buffer fields; this file creates
 * instances only in openArchive and openStream.
 */
public class ArchiveReader extends ArchiveBase {
    /**
     * The DataSource the reader was opened from, kept apart from the inherited source field, which
     * holds the open archive handle instead.
     */
    protected DataSource source2;
    /**
     * Class objects cached lazily by the ternary expressions that call loadClass; null means not
     * yet loaded, and a repeated load yields the same Class.
     */
    static Class inputStreamClass;
    static Class booleanClass;
    static Class dateClass;
    static Class fileClass;
    static Class byteArrayClass;
    static Class integerClass;

    /**
     * The constructor leaves mode at its default; every opener sets mode and source before
     * returning the reader.
     */
    protected ArchiveReader(DataSource _source) {
        super();
        source2 = _source;
    }

    /**
     * Closes the open handle only when one of the low five format bits is set, choosing the close
     * call by the handle's runtime type. The finally block clears source even when close fails, so
     * a second reset does nothing. An IOException is rethrown as an SQLException through
     * ErrorUtil.
     */
    protected void reset() throws SQLException {
        try {
            if (source != null) {
                if ((mode & 0x1f) != 0) { // any archive mode
                    if (source instanceof ZipFile) {
                        ((ZipFile) source).close();
                    } else if (source instanceof InputStream) {
                        ((InputStream) source).close();
                    } else if (source instanceof DataSource) {
                        // A DataSource handle is what findEntrySource stores for gzip and bz2
                        // archives once their single entry has been copied.
                        EntryWrapper.closeSource((DataSource) source);
                    }
                }
            }
        } catch (IOException e) {
            throw ErrorUtil.create(e.toString(), 393216);
        } finally {
            source = null;
        }
    }

    /**
     * Zip is chosen when flag bit 1 is set or the name ends in .zip or .jar, ignoring case.
     * Example: "Data.JAR" with no local file matches ".jar", so its stream is wrapped in
     * ZipInputStream and parsed by openStream. With a local file, ZipFile gives random access, and
     * the raw ZipEntry objects are stored in buffer without reading any entry data.
     */
    protected static ArchiveReader openArchive(DataSource source) throws SQLException {
        String tempName = source.getName();
        try {
            if ((source.getFlags() & 1) != 0 || tempName.toLowerCase().endsWith(".zip") || tempName.toLowerCase().endsWith(".jar")) {
                if (source.getFile() != null) {
                    ArchiveReader file = new ArchiveReader(source);
                    file.mode = 1; // zip
                    // The ZipFile stays open as this reader's source until reset closes it or a
                    // rewrite replaces it.
                    ZipFile zf = new ZipFile(source.getFile());
                    file.source = zf;
                    for (Enumeration e = zf.entries(); e.hasMoreElements(); ) {
                        ZipEntry entry = (ZipEntry) e.nextElement();
                        // Keys are normalised, so "dir\\a.txt" and "dir/" are stored as
                        // "dir/a.txt" and "dir".
                        String key = normalizePath(entry.getName());
                        file.names.add(key);
                        file.buffer.put(key, entry);
                    }
                    return file;
                }
                InputStream in = source.openInputStream(true);
                if (!(in instanceof ZipInputStream)) {
                    in = new ZipInputStream(in);
                }
                return openStream(source, in, true);
            }
            // A file-backed .7z source is refused here, before any stream is opened; other .7z
            // sources meet the same refusal in openStream's name checks.
            if (source instanceof FileSource) { // 7z
                if (tempName.toLowerCase().endsWith(".7z")) {
                    throw ErrorUtil.create("For 7Z support, you should download http://www.vendor.example/test/sevenz.jar package, and your JVM should be above JDK1.7.X.", 393216);
                }
            }
            // Every other source is sniffed by openStream with guessing allowed.
            return openStream(source, source.openInputStream(true), true);
        } catch (IOException e) {
            throw ErrorUtil.create(e, 393216);
        }
    }

    /**
     * Turns backslashes into slashes and strips one trailing slash, e.g. "a\\b\\" becomes "a/b",
     * while "a//" only becomes "a/". The path must be non-empty, because charAt(-1) throws for an
     * empty one.
     */
    private static String normalizePath(String path0) {
        String path = path0.replace('\\', '/');
        if (path.charAt(path.length() - 1) == '/') {
            path = path.substring(0, path.length() - 1); // remove the tailer /
        }
        return path;
    }

    /**
     * Identifies the format first by the stream's runtime class. When allowGuess is true it then
     * uses the source name's extension, wraps the stream in the matching decoder, and recurses
     * once with allowGuess false so the wrapper is recognised by class. Example: a plain stream
     * named "logs.tgz" matches no class, the ".tgz" check wraps it in GZIPInputStream, and the
     * recursive call treats it as tar because the name does not end in ".gz". Returns null only
     * when guessing is off and no class matches.
     */
    private static ArchiveReader openStream(DataSource source, InputStream in0, boolean allowGuess) throws SQLException {
        ArchiveReader file = new ArchiveReader(source);
        try {
            InputStream in = in0;
            if (in instanceof ZipInputStream) {
                file.mode = 1; // zip
                file.source = in;
                ZipInputStream zipin = (ZipInputStream) in;
                // A ZipInputStream reads forward only, so each non-directory entry is handed to
                // openZipStream while the stream sits at that entry; the returned source goes into
                // the wrapper before getNextEntry moves past the data. Directory wrappers keep a
                // null source.
                for (ZipEntry entry = null; (entry = zipin.getNextEntry()) != null;) {
                    String key = normalizePath(entry.getName());
                    EntryWrapper wrapper = new EntryWrapper(entry);
                    file.names.add(key);
                    file.buffer.put(key, wrapper);
                    if (!entry.isDirectory()) {
                        wrapper.source = openZipStream(key, entry.getSize(), zipin, source.getConfig());
                    }
                }
                return file;
            }
            // NamedGzipStream counts as gzip alongside GZIPInputStream.
            if (in instanceof GZIPInputStream || in instanceof NamedGzipStream) {
                InputStream gzip = in;
                // A name ending in ".gz" but not ".tar.gz" is a single compressed file. Its key is
                // the name a NamedGzipStream reports, or else the source name minus its last three
                // characters, e.g. "report.csv.gz" gives "report.csv". The decompressing stream
                // itself is stored as the buffer value and is read later by findEntrySource.
                if (source.getName().toLowerCase().endsWith(".gz") && !source.getName().toLowerCase().endsWith(".tar.gz")) {
                    file.mode = 2; // gzip
                    file.source = gzip;
                    String key = null;
                    if (in instanceof NamedGzipStream) {
                        key = ((NamedGzipStream) in).getName();
                    }
                    if (key == null) {
                        key = source.getName().substring(0, source.getName().length() - 3);
                    }
                    file.names.add(key);
                    file.buffer.put(key, gzip);
                } else {
                    // Any other gzip name, such as "x.tar.gz" or "x.tgz", is read as a tar inside
                    // the gzip stream.
                    file.mode = 4; // tar
                    file.source = file.openTarStream(gzip, source.getConfig());
                }
                return file;
            }
            // The bz2 decoder is matched by class name, so the class is not needed at compile
            // time. A single-file key drops the last four characters, e.g. "dump.bz2" gives
            // "dump".
            if (in.getClass().getName().equals("org.apache.tools.bzip2.CBZip2InputStream")) {
                if (source.getName().toLowerCase().endsWith(".bz2") && !source.getName().toLowerCase().endsWith(".tar.bz2")) {
                    file.mode = 8; // bz2
                    file.source = in;
                    String key1 = source.getName().substring(0, source.getName().length() - 4);
                    file.names.add(key1);
                    file.buffer.put(key1, in);
                } else {
                    file.mode = 4; // tar
                    file.source = file.openTarStream(in, source.getConfig());
                }
                return file;
            }
            // A stream that is already a TarInputStream is walked directly; openTarStream does not
            // wrap it again.
            if (in.getClass().getName().equals("org.apache.tools.tar.TarInputStream")) {
                file.mode = 4; // tar
                file.source = file.openTarStream(in, source.getConfig());
                return file;
            }

            // When guessing is disabled, null tells the caller that no known stream class matched.
            if (!allowGuess) {
                return null;
            }

            // The name checks are tried in this order, and the first match wins.
            if (source.getName().toLowerCase().endsWith(".zip") || source.getName().toLowerCase().endsWith(".jar")) {// allow no zip flag with correct zip extension
                return openStream(source, new ZipInputStream(in), false);
            }
            if (source.getName().toLowerCase().endsWith(".7z")) {
                throw ErrorUtil.create("For 7Z support, you should download http://www.vendor.example/test/sevenz.jar package, and your JVM should be above JDK1.7.X.", 393216);
            }
            if (source.getName().toLowerCase().endsWith(".gz") || source.getName().toLowerCase().endsWith(".tgz")) {
                return openStream(source, wrapGzip(in), false);
            }
            // The two-byte "BZ" signature is read and checked here, so the decoder is given the
            // stream positioned just after it; any other start aborts with an IOException.
            if (source.getName().toLowerCase().endsWith(".bz2")) {
                char check[] = new char[]{'B', 'Z'};
                for (int i = 0; i < check.length; i++) {
                    if (in.read() != check[i]) {
                        throw new IOException("Invalid bz2 file " + source.getName());
                    }
                }
                InputStream bz2;
                try {
                    // The decoder is built reflectively, and any failure here is reported with the
                    // bz2 support message.
                    bz2 = (InputStream) Class.forName("org.apache.tools.bzip2.CBZip2InputStream")
                            .getConstructor(inputStreamClass != null ? inputStreamClass : (inputStreamClass = loadClass("java.io.InputStream")))
                            .newInstance(in);
                } catch (Exception ex) {
                    throw ErrorUtil.create("For BZ2 support, you should download http://www.vendor.example/test/tarbz2.jar package.", 393216);
                }
                return openStream(source, bz2, false);
            }
            // A name with no known extension falls back to tar; openTarStream reports both a
            // missing tar library and unreadable data.
            file.mode = 4; // tar
            file.source = file.openTarStream(in, source.getConfig());
            return file;
        } catch (Exception e) {
            try {
                in0.close();
            } catch (IOException ignored) {
                // the original failure is reported below
            }
            throw ErrorUtil.create(e, 393216);
        }
    }

    /**
     * Instance method because it fills this reader's names and buffer. It wraps the input in a
     * TarInputStream unless it already is one, then walks the entries through reflected
     * getNextEntry, getName, getSize and isDirectory. Each normalised key goes into names and into
     * buffer as an EntryWrapper that holds the key string as its entry. A non-directory entry's
     * data goes to openZipStream while the tar stream is positioned at it. The tar stream is
     * returned to become the reader's source.
     */
    private InputStream openTarStream(InputStream in, StoreConfig config) throws SQLException {
        try {
            Class tisClass = Class.forName("org.apache.tools.tar.TarInputStream");
            InputStream tar;
            if (in.getClass().getName().equals("org.apache.tools.tar.TarInputStream")) {
                tar = in;
            } else {
                tar = (InputStream) tisClass.getConstructor(inputStreamClass != null ? inputStreamClass : (inputStreamClass = loadClass("java.io.InputStream"))).newInstance(in);
            }
            Method getNext = tisClass.getMethod("getNextEntry", new Class[]{});
            Class entryClass = Class.forName("org.apache.tools.tar.TarEntry");
            Method getName = entryClass.getMethod("getName", new Class[]{});
            Method getSize = entryClass.getMethod("getSize", new Class[]{});
            Method isDirectory = entryClass.getMethod("isDirectory", new Class[]{});

            for (Object te; (te = getNext.invoke(tar, new Object[]{})) != null; ) {
                String key = normalizePath((String) getName.invoke(te, new Object[]{}));
                Long size = (Long) getSize.invoke(te, new Object[]{});
                names.add(key);
                EntryWrapper wrapper = new EntryWrapper(key);
                buffer.put(key, wrapper);
                if (!((Boolean) isDirectory.invoke(te, new Object[]{})).booleanValue()) {
                    wrapper.source = openZipStream(key, size.longValue(), tar, config);
                }
            }
            return tar;
        } catch (SQLException e) {
            throw e;
        } catch (InvocationTargetException e) {
            Throwable t = e.getTargetException();
            if (t instanceof SQLException) {
                throw (SQLException) t;
            }
            throw ErrorUtil.create(t, 393216);
        } catch (Exception e) {
            throw ErrorUtil.create("For TAR support, you should download http://www.vendor.example/test/tarbz2.jar package.", e, 393216);
        }
    }

    /**
     * GZIPInputStream reads the gzip header in its constructor, so input that is not gzip fails
     * here with an IOException.
     */
    private static InputStream wrapGzip(InputStream in) throws IOException {
        return new GZIPInputStream(in);
    }

    /**
     * Returns the DataSource that delivers one entry's bytes, chosen by the archive's mode bit;
     * the caller must hold the CompressedFile's lock, as getEntrySource does. A zip opened from a
     * ZipFile streams the entry now through openZipStreamWith. A zip opened from a stream reuses
     * the source captured at open time. A 7z entry is opened through reflection. Gzip and bz2
     * decompress their single entry once and keep the result as the archive's source. Tar reuses
     * the captured source and reopens the whole archive when that source is no longer valid. An
     * entry of an unexpected type yields a temporary source from StreamFactory.openTemp.
     */
    protected static DataSource findEntrySource(DataSource source, CompressedFile file, Object entry) throws SQLException {
        DataSource s = null;
        try {
            if ((file.archive.mode & 1) != 0) { // zip
                if (file.archive.source instanceof ZipFile) {
                    if (entry instanceof ZipEntry) {
                        InputStream in = ((ZipFile) file.archive.source).getInputStream((ZipEntry) entry);
                        s = openZipStreamWith(source, ((ZipEntry) entry).getName(), ((ZipEntry) entry).getSize(), in, source.getConfig());
                    } else {
                        s = StreamFactory.openTemp("VNDR", source.getConfig());
                    }
                } else if (file.archive.source instanceof ZipInputStream) {
                    // Each entry's bytes were copied when the stream was opened.
                    Object obj = file.archive.buffer.get(normalizePath(((ZipEntry) entry).getName()));
                    // getCachedEntry may have replaced the buffer value with a CachedEntry, so it
                    // is unwrapped to reach the EntryWrapper.
                    if (obj instanceof CachedEntry) {
                        obj = ((CachedEntry) obj).wrapper;
                    }
                    if (obj instanceof EntryWrapper && ((EntryWrapper) obj).source != null) {
                        s = ((EntryWrapper) obj).source;
                    } else {
                        s = StreamFactory.openTemp("VNDR", source.getConfig());
                    }
                }
            } else if ((file.archive.mode & 0x10) != 0) { // 7z
                try {
                    if (entry.getClass().getName().equals("org.apache.commons.compress.archivers.sevenz.SevenZArchiveEntry")) {
                        Class entryClass = Class.forName("org.apache.commons.compress.archivers.sevenz.SevenZArchiveEntry");
                        Class sevenzClass = Class.forName("org.apache.commons.compress.archivers.sevenz.SevenZFile");
                        Method getName = entryClass.getMethod("getName", new Class[]{});
                        Method getSize = entryClass.getMethod("getSize", new Class[]{});
                        String name = (String) getName.invoke(entry, new Object[]{});
                        Long size = (Long) getSize.invoke(entry, new Object[]{});
                        InputStream in = openSevenZEntry(sevenzClass, file.archive.source, entryClass, entry, name);
                        s = openZipStreamWith(source, name, size.longValue(), in, source.getConfig());
                    } else {
                        s = StreamFactory.openTemp("VNDR", source.getConfig());
                    }
                } catch (Exception e) {
                    throw new SQLException("Inner error for compress file " + e);
                }
            } else if ((file.archive.mode & 2) != 0
            || (file.archive.mode & 8) != 0) { // gzip or bz2
                if (file.archive.source instanceof DataSource) {
                    if (!((DataSource) file.archive.source).isValid()) {
                        InputStream gzip = (file.archive.mode & 8) != 0
                                ? (InputStream) openStream(file.file, file.file.openInputStream(true), true).source
                                : wrapGzip(file.file.openInputStream(true));
                        file.archive.source = gzip;
                    }
                }
                if (file.archive.source instanceof InputStream) {
                    InputStream gzip = (InputStream) file.archive.source;
                    s = openZipStream(source.getName(), -1L, gzip, source.getConfig());
                    gzip.close();
                    s.setFlags(s.getFlags() | 0x200 | 0x400);
                    file.archive.source = s;
                } else {
                    s = (DataSource) file.archive.source;
                }
            } else if ((file.archive.mode & 4) != 0) { // tar
                // Tar buffers are keyed by path, so here entry is the path string.
                Object obj = file.archive.buffer.get(entry);
                EntryWrapper wrapper = null;
                if (obj instanceof EntryWrapper) {
                    wrapper = (EntryWrapper) obj;
                } else if (obj instanceof CachedEntry) {
                    wrapper = ((CachedEntry) obj).wrapper;
                }
                // Without a wrapper, or when its file-backed or byte-backed source is no longer
                // valid, openArchive re-reads the whole tar and replaces file.archive before the
                // lookup is repeated.
                if (wrapper == null
                || (wrapper.source instanceof FileSource && !wrapper.source.isValid())
                || (wrapper.source instanceof ByteSource && !wrapper.source.isValid())) {
                    file.archive = openArchive(file.file);
                    wrapper = (EntryWrapper) file.archive.buffer.get(entry);
                }
                // Only a valid FileSource or ByteSource, or any MemorySource, is accepted;
                // anything else is reported as an entry that cannot be found.
                if (wrapper == null
                || (!(wrapper.source instanceof FileSource) || !wrapper.source.isValid())
                && (!(wrapper.source instanceof ByteSource) || !wrapper.source.isValid())
                && !(wrapper.source instanceof MemorySource)) {
                    throw ErrorUtil.create("Failed to find " + entry + " in " + file.file, 393216);
                }
                s = wrapper.source;
            } else {
                throw new SQLException("Inner error for compress file");
            }
        } catch (IOException e) {
            throw ErrorUtil.create(e, 393216);
        }
        return s;
    }

    /**
     * Resolves under the CompressedFile's lock, then always passes the file to
     * CachedFile.lockFile, even when openFromCache threw and the file is still null.
     */
    protected static DataSource getEntrySource(DataSource source, Object entry) throws SQLException {
        CompressedFile file = null;
        DataSource s = null;

        try {
            file = CompressedFile.openFromCache(source);
            synchronized (file) {
                s = findEntrySource(source, file, entry);
            }
        } finally {
            CachedFile.lockFile(file, source.getConfig());
        }
        return s;
    }

    /**
     * Returns the CachedEntry stored under path, creating it on the first request and storing it
     * back in buffer, so later lookups return the same object. A raw value is wrapped in an
     * EntryWrapper unless it already is one. The key is then taken from the entry itself: the
     * normalised ZipEntry or 7z name, or the tar key string. Gzip and bz2 keep the requested path
     * and mark the wrapper linked. An unknown path still gets a cached CachedEntry with a null
     * wrapper, which resolveEntry reads as not found. The caller must hold the lock.
     */
    protected static CachedEntry getCachedEntry(CompressedFile file, String path, String type) throws SQLException {
        CachedEntry entry = null;
        Object value = file.archive.buffer.get(path);
        if (value instanceof CachedEntry) {
            entry = (CachedEntry) value;
        } else {
            EntryWrapper wrapper = null;
            if (value != null) {
                wrapper = (value instanceof EntryWrapper) ? (EntryWrapper) value : new EntryWrapper(value);
                if ((file.archive.mode & 1) != 0) {
                    path = normalizePath(((ZipEntry) wrapper.entry).getName());
                } else if ((file.archive.mode & 0x10) != 0) {
                    try {
                        path = normalizePath((String) Class.forName("org.apache.commons.compress.archivers.sevenz.SevenZArchiveEntry")
                                .getMethod("getName", new Class[]{})
                                .invoke(wrapper.entry, new Object[]{}));
                    } catch (Exception e) {
                        throw new SQLException("Inner error for compress file " + e);
                    }
                } else if ((file.archive.mode & 2) != 0
                || (file.archive.mode & 8) != 0) {
                    wrapper.linked = true;
                } else if ((file.archive.mode & 4) != 0) {
                    path = (String) wrapper.entry;
                } else {
                    throw new SQLException("Inner error for compress file");
                }
            }
            file.archive.buffer.put(path, entry = new CachedEntry(file.getFile(), wrapper, path, type));
        }
        return entry;
    }

    /**
     * Appends ".type" unless the path already ends with it and is longer than that suffix.
     * Examples: "data" with "csv" becomes "data.csv", "a.csv" stays as it is, and ".csv" (4
     * characters, not more than 4) becomes ".csv.csv".
     */
    protected static DataSource resolveEntry(DataSource source, String path, String type) throws SQLException {
        if (type != null && type.length() != 0
        && (!path.toLowerCase().endsWith("." + type) || path.length() <= type.length() + 1)) {
            path = path + "." + type;
        }
        String innerPath = path;
        DataSource container = source;
        // Inside a CachedEntry that is not complete, the lookup uses that entry's path as a prefix
        // and runs against its parent archive.
        if (container instanceof CachedEntry) {
            if (!container.isComplete()) {
                innerPath = ((CachedEntry) source).path + '/' + path;
                container = container.getParent();
            }
        }
        CachedEntry entry = null;
        Object value = null;
        CompressedFile file = null;
        try {
            file = CompressedFile.openFromCache(container);
            synchronized (file) {
                entry = getCachedEntry(file, innerPath, type);
            }
        } finally {
            CachedFile.lockFile(file, source.getConfig());
        }
        // A miss on a path with a slash is retried without a leading root-folder name. Example:
        // root "pkg" and "pkg/a.csv" retry as "a.csv", while "pkg/" alone returns the container.
        // The retried path already ends in the type, so the suffix is not appended again.
        if (entry.wrapper == null && path.indexOf('/') >= 0) { // not resolved as a file
            String name = container.getRootName();
            if (path.toLowerCase().startsWith(name.toLowerCase() + "/")) { // path starts with the root folder
                if (path.length() <= name.length() + 1) {
                    return container;
                }
                return resolveEntry(source, path.substring(name.length() + 1), type);
            }
        }
        return entry;
    }

    /**
     * Reads the names list without a synchronized block, releases the file through lockFile, and
     * filters the children with listChildren after the release.
     */
    protected static String[] listEntryNames(DataSource source, String path) throws SQLException {
        CompressedFile file = null;
        ObjectArrayList names = null;

        try {
            file = CompressedFile.openFromCache(source);
            names = file.archive.names;
        } finally {
            CachedFile.lockFile(file, source.getConfig());
        }

        return listChildren(names, path);
    }

    /**
     * Entries are the CachedEntry objects to add or replace, sources holds their content at the
     * same indexes, and the keys of removes are paths to drop. All of this runs under the
     * CompressedFile's lock.
     */
    public static void writeArchive(DataSource source,
    DataSource target,
    ObjectArrayList entries,
    ObjectArrayList sources,
    ObjectMap removes) throws SQLException {
        CompressedFile file = null;

        try {
            file = CompressedFile.openFromCache(source);
            synchronized (file) {
                dispatchWrite(file.archive, source, target, entries, sources, removes);
            }
        } finally {
            CachedFile.lockFile(file, source.getConfig());
        }
    }

    /**
     * Zip archives use one writer whichever handle they were opened with. 7z and gzip have their
     * own writers. Tar and bz2 archives fall to the final else and are refused. Exceptions other
     * than SQLException are wrapped through ErrorUtil.
     */
    protected static void dispatchWrite(ArchiveBase archive, DataSource source,
    DataSource target,
    ObjectArrayList entries,
    ObjectArrayList sources,
    ObjectMap removes) throws SQLException {
        try {
            if ((archive.mode & 1) != 0) {
                if (archive.source instanceof ZipFile) {
                    writeZipArchive(archive, source, target, entries, sources, removes);
                } else if (archive.source instanceof ZipInputStream) {
                    writeZipArchive(archive, source, target, entries, sources, removes);
                }
            } else if ((archive.mode & 0x10) != 0) {
                writeSevenZArchive(archive, source, target, entries, sources, removes);
            } else if ((archive.mode & 2) != 0) {
                writeGzipArchive(archive, source, target, entries, sources, removes);
            } else {
                throw new SQLException("Inner error for compress file");
            }
        } catch (SQLException e) {
            throw e;
        } catch (Exception e) {
            throw ErrorUtil.create(e, 393216);
        }
    }

    /**
     * Writes a new zip. First come the existing entries that are neither replaced nor removed, in
     * their original order, then each pending entry with bytes from the ChunkReader at the same
     * index. The local names and map collect the new listing, pending paths first, and become the
     * reader's state after an in-place rewrite. When target equals a file-backed source, the
     * output goes to a temporary file that replaces the source once the old ZipFile is closed and
     * the source deleted. A target that is a WritableSource is instead marked dirty and flushed.
     */
    private static void writeZipArchive(ArchiveBase file,
    DataSource source,
    DataSource target,
    ObjectArrayList pendings,
    ObjectArrayList changeds,
    ObjectMap deleteds) throws IOException, SQLException {
        ObjectArrayList names = new ObjectArrayList(32);
        ObjectMap map = new ObjectMap(32, true);
        // Pending paths are registered first, so the copy loop skips the old versions of entries
        // being replaced.
        for (int i = 0; i < pendings.size(); i++) {
            CachedEntry e = (CachedEntry) pendings.getChecked(i);
            names.add(e.path);
            map.put(e.path, new ZipEntry(e.path));
        }
        boolean sameFile = source.equals(target);
        DataSource file2 = sameFile && (source instanceof FileSource)
        ? source.createTemp() : target;
        ZipOutputStream out = new ZipOutputStream(file2.openOutputStream());
        try {
        byte buf[] = new byte[1024];
        // Existing bytes come from the entry's captured source when it has one, otherwise from the
        // ZipFile; an entry with neither is written with no data. Only the name is copied into the
        // new ZipEntry, so ZipOutputStream works out size, CRC and method again.
        for (int len = 0, i = 0; i < file.names.size(); i++) {
            String path = (String) file.names.getChecked(i);
            if (map.containsKey(path)) {
                continue;
            }
            if (deleteds != null && deleteds.containsKey(path)) {
                continue;
            }
            Object entry = file.buffer.get(path);
            InputStream in = null;
            if (entry instanceof CachedEntry) {
                entry = ((CachedEntry) entry).wrapper;
            }
            if (entry instanceof EntryWrapper) {
                if (((EntryWrapper) entry).source != null) {
                    in = ((EntryWrapper) entry).source.openInputStream(false);
                }
                entry = ((EntryWrapper) entry).entry;
            }
            ZipEntry ze = (ZipEntry) entry;
            if (in == null && (file.source instanceof ZipFile)) {
                in = ((ZipFile) file.source).getInputStream(ze);
            }
            // putNextEntry also closes the previous entry.
            out.putNextEntry(new ZipEntry(ze.getName()));
            if (in != null) {
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
                in.close();
            }
            names.add(path);
            map.put(path, ze);
        }
        for (int i = 0; i < pendings.size(); i++) {
            ZipEntry e = (ZipEntry) map.get(((CachedEntry) pendings.getChecked(i)).path);
            out.putNextEntry(new ZipEntry(e.getName()));
            ChunkReader reader = (ChunkReader) changeds.getChecked(i);
            int len;
            // readChunk receives the running offset, and a return of zero or less ends the entry.
            // Example: 2500 bytes read with a 1024-byte buffer gives chunks at offsets 0, 1024 and
            // 2048 (452 bytes), then the call at 2500 returns nothing.
            for (long nread = 0L; (len = reader.readChunk(nread, buf)) > 0; nread += len) {
                out.write(buf, 0, len);
            }
        }
        // The close in the finally block repeats this one, and a second close on a ZipOutputStream
        // does nothing.
        out.closeEntry();
        out.close();
        } finally {
            try {
                out.close();
            } catch (IOException ignored) {
                // a failure already propagating is kept
            }
        }

        if (sameFile) {
            if (source instanceof FileSource) {
                try {
                    ((ZipFile) file.source).close(); // close file handle before replace
                    source.delete();
                } catch (IOException e) {
                    // If closing or deleting fails, the temporary copy is deleted and the original
                    // IOException is rethrown from the inner finally.
                    try {
                        file2.delete();
                    } finally {
                        throw e;
                    }
                }
                // The replaced file is then reopened, and the new map holds ZipEntry values,
                // matching the layout openArchive builds for a ZipFile.
                file2.replaceWith(source);
                // fill back all file streams
                file.source = new ZipFile(((FileSource) source).getFile());
                file.names = names;
                file.buffer = map;
            } else if (source instanceof WritableSource) {
                ((WritableSource) target).setDirty(true);
                ((WritableSource) target).flush();
            }
        }
    }

    /**
     * Follows the zip writer's plan through reflection on the 7z classes and writes to the File of
     * a FileSource, so the output must be file-backed. Each kept entry is copied with its name,
     * directory flag and last-modified time, and its data is copied unless it is a directory. Each
     * new entry gets only its name, and its bytes come from the ChunkReader at the same index.
     */
    private static void writeSevenZArchive(ArchiveBase file,
    DataSource source,
    DataSource target,
    ObjectArrayList pendings,
    ObjectArrayList changeds,
    ObjectMap deleteds) throws Exception, SQLException {
        System.out.println("Not test or enable ");
        Class entryClass = Class.forName("org.apache.commons.compress.archivers.sevenz.SevenZArchiveEntry");

        Method setName = entryClass.getMethod("setName", new Class[]{String.class});

        ObjectArrayList names = new ObjectArrayList(32);
        ObjectMap map = new ObjectMap(32, true);

        for (int i = 0; i < pendings.size(); i++) {
            CachedEntry e = (CachedEntry) pendings.getChecked(i);
            names.add(e.path);
            Object value = entryClass.newInstance();
            setName.invoke(value, new Object[]{e.path});
            map.put(e.path, value);
        }
        boolean sameFile = source.equals(target);
        DataSource file2 = sameFile && (source instanceof FileSource)? source.createTemp() : target;
        Class sevenzClass = Class.forName("org.apache.commons.compress.archivers.sevenz.SevenZFile");
        Class writeClass = Class.forName("org.apache.commons.compress.archivers.sevenz.SevenZOutputFile");

        Method getName = entryClass.getMethod("getName", new Class[]{});
        entryClass.getMethod("getSize", new Class[]{});
        Method isDirectory = entryClass.getMethod("isDirectory", new Class[]{});
        // Parameter classes are looked up through the cached static fields, which are loaded on
        // first use.
        Method setDirectory = entryClass.getMethod("setDirectory", new Class[]{booleanClass != null
                ? booleanClass :
        (booleanClass = loadClass("java.lang.Boolean"))});
        Method lastModified = entryClass.getMethod("lastModified", new Class[]{});
        Method setLastModifiedDate = entryClass.getMethod("setLastModifiedDate", new Class[]{dateClass != null
                ? dateClass :
        (dateClass = loadClass("java.util.Date"))});

        Object out = writeClass.getConstructor(new Class[]{fileClass != null
                ? fileClass :
        (fileClass = loadClass("java.io.File"))}).newInstance(new Object[]{((FileSource) file2).getFile()});
        Method setContentMethod = writeClass.getMethod("write", new Class[]{byteArrayClass != null
                ? byteArrayClass :
        (byteArrayClass = loadClass("[B")), integerClass != null
                ? integerClass :
        (integerClass = loadClass("java.lang.Integer")),
        integerClass != null
                ? integerClass :
        (integerClass = loadClass("java.lang.Integer"))});
        Method closeArchiveEntry = writeClass.getMethod("closeArchiveEntry", new Class[]{});
        Method closeArchive = writeClass.getMethod("close", new Class[]{});

        byte buf[] = new byte[1024];
        for (int len = 0, i = 0; i < file.names.size(); i++) {
            String path = (String) file.names.getChecked(i);
            if (map.containsKey(path)) {
                continue;
            }
            if (deleteds != null && deleteds.containsKey(path)) {
                continue;
            }
            Object entry = file.buffer.get(path);
            InputStream in = null;
            if (entry instanceof CachedEntry) {
                entry = ((CachedEntry) entry).wrapper;
            }
            if (entry instanceof EntryWrapper) {
                if (((EntryWrapper) entry).source != null) {
                    in = ((EntryWrapper) entry).source.openInputStream(false);
                }
                entry = ((EntryWrapper) entry).entry;
            }
            Object ze = entry;
            Object value = entryClass.newInstance();
            String name = (String) getName.invoke(ze, new Object[]{});
            setName.invoke(value, new Object[]{name});

            Boolean dir = (Boolean) isDirectory.invoke(ze, new Object[]{});
            setDirectory.invoke(value, new Object[]{dir});
            Long ts = (Long) lastModified.invoke(ze, new Object[]{});
            setLastModifiedDate.invoke(value, new Object[]{new Date(ts.longValue())});
            // putArchiveEntry is looked up by the runtime class of the entry object on every call.
            writeClass.getMethod("putArchiveEntry", new Class[]{value.getClass()}).invoke(out, new Object[]{value});
            if (!dir.booleanValue()) {
                // An entry without a captured source is read from the open 7z handle.
                if (in == null) {
                    in = openSevenZEntry(sevenzClass, file.source, entryClass, ze, name);
                }
                while ((len = in.read(buf)) > 0) {
                    setContentMethod.invoke(out, new Object[]{buf, new Integer(0), new Integer(len)});
                }
                in.close();
                closeArchiveEntry.invoke(out, new Object[]{});
            }
            names.add(path);
            map.put(path, ze);
        }
        for (int i = 0; i < pendings.size(); i++) {
            // map holds the SevenZArchiveEntry created for this path in the first loop; its name
            // is read back and put on a fresh entry.
            Object ze = map.get(((CachedEntry) pendings.getChecked(i)).path);
            Object value = entryClass.newInstance();
            String name = (String) getName.invoke(ze, new Object[]{});
            setName.invoke(value, new Object[]{name});
            writeClass.getMethod("putArchiveEntry", new Class[]{value.getClass()}).invoke(out, new Object[]{value});
            ChunkReader reader = (ChunkReader) changeds.getChecked(i);
            int len;
            for (long nread = 0L; (len = reader.readChunk(nread, buf)) > 0; nread += len) {
                setContentMethod.invoke(out, new Object[]{buf, new Integer(0), new Integer(len)});
            }
        }
        closeArchiveEntry.invoke(out, new Object[]{}); // close last one
        closeArchive.invoke(out, new Object[]{});

        // The in-place swap works as in the zip writer, except that the reader is reopened as a
        // SevenZFile on the replaced file.
        if (sameFile) {
            if (source instanceof FileSource) {
                try {
                    ((Closeable) file.source).close();
                    source.delete();
                } catch (IOException e) {
                    try {
                        file2.delete();
                    } finally {
                        throw e;
                    }
                }
                file2.replaceWith(source);
                // fill back all file streams
                file.source = sevenzClass.getConstructor(new Class[]{fileClass}).newInstance(new Object[]{((FileSource) source).getFile()});
                file.names = names;
                file.buffer = map;
            } else if (source instanceof WritableSource) {
                ((WritableSource) target).setDirty(true);
                ((WritableSource) target).flush();
            }
        }
    }

    /**
     * Looks up getInputStream by the entry's runtime class and calls it on the 7z archive object.
     */
    private static InputStream openSevenZEntry(Class sevenzClass, Object sevenz, Class entryClass, Object entry, String name) throws Exception {
        return (InputStream) (sevenzClass.getMethod("getInputStream", new Class[]{entry.getClass()}).invoke(sevenz, new Object[]{entry}));
    }

    /**
     * A gzip file holds a single entry, so exactly one pending entry is accepted. Its whole
     * content is compressed into the target, and in an in-place rewrite the source is reopened
     * through wrapGzip. names and buffer are left as they were.
     */
    private static void writeGzipArchive(ArchiveBase file,
    DataSource source,
    DataSource target,
    ObjectArrayList pendings,
    ObjectArrayList changeds,
    ObjectMap deleteds) throws IOException, SQLException {
        if (pendings != null && pendings.size() != 1) {
            throw ErrorUtil.create("For write tar file, you should contact Acme for support.", 393216);
        }
        boolean sameFile = source.equals(target);
        DataSource file2 = sameFile && (source instanceof FileSource)
        ? source.createTemp() : target;
        GZIPOutputStream gzip = new GZIPOutputStream(file2.openOutputStream());

        byte buf[] = new byte[1024];
        InputStream in = ((DataSource) pendings.getChecked(0)).openInputStream(true);
        // A seekable stream is rewound so the whole content is compressed whatever its current
        // position.
        if (in instanceof SeekableStream) {
            ((SeekableStream) in).seek(0L);
        }
        for (int len = 0; (len = in.read(buf)) > 0;) {
            gzip.write(buf, 0, len);
        }
        gzip.close();
        in.close();

        if (sameFile) {
            if (source instanceof FileSource) {
                try {
                    // The old handle is closed only when it is still a decompressing stream; after
                    // findEntrySource it may be the cached DataSource copy.
                    if (file.source instanceof GZIPInputStream || file.source instanceof NamedGzipStream) {
                        ((InputStream) file.source).close(); // close file handle before replace
                    }
                    // The source is deleted only while it still exists, as reported by isValid.
                    if(source.isValid()) {
                        source.delete();
                    }
                } catch (IOException e) {
                    try {
                        file2.delete();
                    } finally {
                        throw e;
                    }
                }
                file2.replaceWith(source);
                // fill back all file streams
                file.source = wrapGzip(((FileSource) source).openInputStream(true));
            } else if (source instanceof WritableSource) {
                ((WritableSource) target).setDirty(true);
                ((WritableSource) target).flush();
            }
        }
    }

    /**
     * Wraps Class.forName so a missing class surfaces as an unchecked NoClassDefFoundError, which
     * lets it sit inside the field-caching expressions without a checked exception.
     */
    static Class loadClass(String name) {
        try {
           return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
