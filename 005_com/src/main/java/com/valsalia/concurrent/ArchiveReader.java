/*
 * Turns an archive resource into an index that maps entry names to their entries, and reads or
 * rewrites single entries on request. Zip files that have a local file are read on demand through
 * ZipFile. Zip, tar, gzip and bzip2 streams are consumed once at open time, and each entry's data
 * is parked in an EntryHolder. The openMode bits decide how later calls treat the inherited source
 * and lock fields: 1 means zip, 2 single gzip, 4 tar, 8 single bzip2 and 0x10 7z. Each static
 * accessor gets a shared CompressedFile, synchronizes on it for the work, and hands it back
 * through AbstractRemoteResource.configure in a finally block.
 */
package com.valsalia.concurrent;

import com.dorlafen.global.ObjectHashMap;
import com.dorlafen.global.ObjectList;
import com.dorlafen.global.SqlErrors;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.SQLException;
import java.util.Date;
import java.util.Enumeration;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * An archive reader whose inherited source holds the open ZipFile or stream, whose entries list
 * holds normalized names in archive order, and whose lock map holds each name's ZipEntry, stream,
 * EntryHolder or cached FieldRef.
 */
public class ArchiveReader extends EntryBase
{
    /**
     * Keeps the ResourcePath this reader was built for, apart from the inherited source field,
     * which holds the opened handle.
     */
    protected ResourcePath source2;
    /**
     * Private, so instances come only from open and openStream, which set openMode and source
     * right after construction.
     */
    private ArchiveReader(ResourcePath source) {
        this.source2 = source;
    }

    /**
     * Closes the handle only when one of the five known mode bits is set (31 covers 1, 2, 4, 8 and
     * 16). The source field is cleared in every case, so a second call does nothing.
     */
    protected void releaseSource() throws SQLException
    {
        try{
            if (source != null && (this.openMode & 31) != 0)
            {
                if (source instanceof ZipFile)
                    ((ZipFile)source).close();
                else if (source instanceof InputStream) {
                    ((InputStream)source).close();
                }
            }
        }catch(IOException ex) {
            // A close failure is reported as an SQLException carrying the same error code used
            // throughout this class.
            throw SqlErrors.createSqlException(ex.toString(), 393216);
        }finally{
            source = null;
        }
    }

    /**
     * Picks zip handling by flag or extension, and otherwise lets openStream detect the format
     * from the stream type and the path. The result owns the opened handle until releaseSource is
     * called.
     */
    protected static ArchiveReader open(ResourcePath source)
        throws SQLException
    {
        String path = source.getFullPath();

        try{
            // Bit 0x1 of the flags forces zip handling whatever the name. Otherwise a
            // case-insensitive .zip or .jar ending selects it, so both "A.ZIP" and "lib.jar"
            // qualify.
            if (((source.getFlags() & 1) != 0) || (path.toLowerCase().endsWith(".zip")) || (path.toLowerCase().endsWith(".jar")))
            {
                // With a real file, ZipFile gives random access. Only names are indexed here, and
                // the lock map stores the raw ZipEntry, whose bytes getEntrySource reads later.
                if (source.toFile() != null) {
                    ArchiveReader ret = new ArchiveReader(source);
                    ret.openMode = 1;
                    ret.source = new ZipFile(source.toFile());
                    Enumeration es = ((ZipFile) ret.source).entries();
                    while (es.hasMoreElements()) {
                        ZipEntry ze = (ZipEntry)es.nextElement();
                        String name = normalizeEntryName(ze.getName());
                        ret.entries.add(name);
                        ret.lock.put(name, ze);
                    }
                    return ret;
                }

                // Without a file the zip must be read sequentially. Wrapping the stream makes
                // openStream take its ZipInputStream branch.
                InputStream is = source.openInputStream();
                if (!(is instanceof ZipInputStream))
                    is = new ZipInputStream(is);

                return openStream(source, is, true);
            }
            else
            {
                // Neither open nor openStream builds a 7z reader. A .7z path on a FileObject is
                // rejected here with an explanatory SQLException.
                if ((source instanceof FileObject) && (path.toLowerCase().endsWith(".7z"))) {
                    throw SqlErrors.createSqlException("For 7Z support, you should download http://www.vendor.example/test/sevenz.jar package, and your JVM should be above JDK1.7.X.", 393216);
                }

                // With tryHarder set, openStream either returns a reader or throws. On an
                // SQLException the stream is closed here, because no reader has taken it over.
                InputStream is = source.openInputStream();
                try {
                    return openStream(source, is, true);
                } catch (SQLException ex) {
                    try { is.close(); } catch (IOException ignored) { }
                    throw ex;
                }
            }
        }catch(IOException ex) {
            throw SqlErrors.createSqlExceptionFromCause(ex, 393216);
        }
    }

    /**
     * Changes backslashes to slashes and drops one trailing slash, so "docs\\img\\" becomes
     * "docs/img". An empty name makes charAt(-1) throw StringIndexOutOfBoundsException.
     */
    private static String normalizeEntryName(String ret) {
        ret = ret.replace('\\', '/');
        if (ret.charAt(ret.length() - 1) == '/') {
            ret = ret.substring(0, ret.length() - 1);
        }
        return ret;
    }

    /**
     * Chooses the format first by the stream's runtime class, then, when tryHarder is set, by the
     * path extension. A fitting wrapper is built and the method calls itself once with tryHarder
     * false, so the recursion is at most one level deep.
     */
    private static ArchiveReader openStream(ResourcePath source, InputStream is, boolean tryHarder)
        throws SQLException
    {
        ArchiveReader ret = new ArchiveReader(source);
        try{
            if ((is instanceof ZipInputStream))
            {
                ret.openMode = 1;
                ret.source = is;
                ZipInputStream zis = (ZipInputStream)is;

                // A sequential stream cannot be rewound, so every entry is drained now and
                // openZipStream gets the declared size, which ZipEntry reports as -1 when unknown.
                // Directories are indexed with a holder whose session stays null.
                for (;;){
                    ZipEntry entry = zis.getNextEntry();
                    if (entry == null) break;

                    String name = normalizeEntryName(entry.getName());
                    EntryHolder holder = new EntryHolder(entry);
                    ret.entries.add(name);
                    ret.lock.put(name, holder);

                    if (entry.isDirectory()) continue;
                    holder.session = openZipStream(name, entry.getSize(), zis, source.getOptions());
                }
                return ret;
            }
            if ((is instanceof GZIPInputStream))
            {
                GZIPInputStream gzipStream = (GZIPInputStream)is;
                // A gzip path that does not end in ".gz", or that ends in ".tar.gz", is read as
                // tar. "a.tgz" and "a.tar.gz" go to tar, while "rows.csv.gz" becomes a
                // single-member archive.
                if ((!source.getFullPath().toLowerCase().endsWith(".gz")) || (source.getFullPath().toLowerCase().endsWith(".tar.gz"))) {
                    ret.openMode = 4;
                    ret.source = ret.readTarEntries(gzipStream, source.getOptions());
                    return ret;
                }
                ret.openMode = 2;
                ret.source = gzipStream;
                // The one member is named by dropping the last three characters, so "rows.csv.gz"
                // yields "rows.csv". The lock maps that name to the decompressing stream itself.
                String name = source.getFullPath().substring(0, source.getFullPath().length() - 3);
                ret.entries.add(name);
                ret.lock.put(name, gzipStream);
                return ret;
            }

            // The bzip2 stream class is matched by name, so this class needs no compile-time
            // reference to it. The tar rule is the same as for gzip, with ".bz2" and ".tar.bz2".
            if (is.getClass().getName().equals("org.apache.tools.bzip2.CBZip2InputStream"))
            {
                if ((!source.getFullPath().toLowerCase().endsWith(".bz2")) || (source.getFullPath().toLowerCase().endsWith(".tar.bz2"))) {
                    ret.openMode = 4;
                    ret.source = ret.readTarEntries(is, source.getOptions());
                    return ret;
                }
                ret.openMode = 8;
                ret.source = is;
                // Drops the four-character ".bz2", so "log.bz2" yields the single member "log".
                String name = source.getFullPath().substring(0, source.getFullPath().length() - 4);
                ret.entries.add(name);
                ret.lock.put(name, is);
                return ret;
            }

            if (is.getClass().getName().equals("org.apache.tools.tar.TarInputStream"))
            {
                ret.openMode = 4;
                ret.source = ret.readTarEntries(is, source.getOptions());
                return ret;
            }

            // The extension fallbacks are tried in order: zip/jar, 7z, gz/tgz, bz2. Anything else
            // is treated as an uncompressed tar.
            if (tryHarder) {
                if ((source.getFullPath().toLowerCase().endsWith(".zip")) || (source.getFullPath().toLowerCase().endsWith(".jar")))
                {
                    ZipInputStream zis = new ZipInputStream(is);
                    return openStream(source, zis, false);
                }
                if (source.getFullPath().toLowerCase().endsWith(".7z")) {
                    throw SqlErrors.createSqlException("For 7Z support, you should download http://www.vendor.example/test/sevenz.jar package, and your JVM should be above JDK1.7.X.", 393216);
                }

                if ((source.getFullPath().toLowerCase().endsWith(".gz")) || (source.getFullPath().toLowerCase().endsWith(".tgz")))
                {
                    GZIPInputStream gzis = new GZIPInputStream(is);
                    return openStream(source, gzis, false);
                }

                if (source.getFullPath().toLowerCase().endsWith(".bz2"))
                {
                    char[] header = { 'B', 'Z' };

                    // verify and consume the "BZ" signature before handing the stream over
                    for (int k = 0; k < header.length; k++) {
                        // A missing or wrong signature byte raises an IOException, which the catch
                        // below turns into an SQLException.
                        if (is.read() != header[k])
                            throw new IOException("Invalid bz2 file " + source.getFullPath());
                    }
                    try {
                        // The bzip2 class is loaded reflectively. Any failure there, such as the
                        // class being absent, is reported as missing BZ2 support rather than as
                        // the underlying error.
                        Class bzipStreamClass = Class.forName("org.apache.tools.bzip2.CBZip2InputStream");
                        Constructor bZipConstructor = bzipStreamClass.getConstructor(new Class[] { InputStream.class });
                        is = (InputStream)bZipConstructor.newInstance(new Object[] { is });
                    }
                    catch (Exception e) {
                        throw SqlErrors.createSqlException("For BZ2 support, you should download http://www.vendor.example/test/tarbz2.jar package.", 
                            393216);
                    }
                    return openStream(source, is, false);
                }

                // No extension matched, so the stream is read as plain tar. readTarEntries reports
                // missing TAR support if the tar classes cannot be loaded.
                ret.openMode = 4;
                ret.source = ret.readTarEntries(is, source.getOptions());
                return ret;
            }
        } catch (Exception ex) {
            throw SqlErrors.createSqlExceptionFromCause(ex, 393216); 
        }
        // Reached only with tryHarder false and an unrecognized stream. The recursive calls above
        // always pass a type that matches one of the earlier branches.
        return null;
    }

    /**
     * Walks a tar stream through reflection, reusing the stream if it is already a tar stream and
     * wrapping it otherwise. Each non-directory entry is passed to openZipStream while the tar
     * stream sits on that entry. The returned tar stream becomes the reader's source, so
     * releaseSource closes it.
     */
    private InputStream readTarEntries(InputStream is, StorageConfig config)
        throws SQLException
    {
        try {
            Class tis = Class.forName("org.apache.tools.tar.TarInputStream");
            InputStream tin = null;
            if (is.getClass().getName().equals("org.apache.tools.tar.TarInputStream")) {
                tin = is;
            }
            else {
                Constructor tisConstructor = tis.getConstructor(new Class[] { InputStream.class });
                tin = (InputStream)tisConstructor.newInstance(new Object[] { is });
            }

            Method getNextEntry = tis.getMethod("getNextEntry", new Class[0]);
            Class tarEntryClass = Class.forName("org.apache.tools.tar.TarEntry");

            Method getName = tarEntryClass.getMethod("getName", new Class[0]);
            Method getFileSize = tarEntryClass.getMethod("getSize", new Class[0]);
            Method isDirectory = tarEntryClass.getMethod("isDirectory", new Class[0]);

            for (; ; ) {
                Object entry = getNextEntry.invoke(tin, new Object[0]);
                if (entry == null) break;

                String name = normalizeEntryName((String)getName.invoke(entry, new Object[0]));
                // TarEntry.getSize returns a primitive long, which the reflective call boxes as
                // Long.
                Long fs = (Long)getFileSize.invoke(entry, new Object[0]);
                this.entries.add(name);
                // Tar holders keep the entry name as their entry object, and getNamedEntry reads
                // it back as a String in mode 4.
                EntryHolder holder = new EntryHolder(name);
                this.lock.put(name, holder);

                if (!((Boolean)isDirectory.invoke(entry, new Object[0])).booleanValue()) {
                    holder.session = openZipStream(name, fs.longValue(), tin, config);
                }
            }

            return tin;
        } catch (SQLException ex) {
            throw ex;
        } catch (InvocationTargetException exx) {
            Throwable target = exx.getTargetException();
            if ((target instanceof SQLException)) throw ((SQLException)target);

            throw SqlErrors.createSqlExceptionFromCause(target, 393216); 
        }
        catch (Exception ex)
        {
            throw SqlErrors.createSqlExceptionWithCause("For TAR support, you should download http://www.vendor.example/test/tarbz2.jar package.", ex, 
                393216);
        }
    }

    /**
     * Returns a ResourcePath holding one entry's data, chosen by the shared reader's mode. Zip
     * files are read on demand, sequential formats hand back the data kept at open time, and tar
     * entries are reopened when their cache can no longer be used.
     */
    protected static ResourcePath getEntrySource(ResourcePath source, Object entry)
        throws SQLException
    {
        CompressedFile dst = null;
        ResourcePath ret = null;
        try{
            dst = CompressedFile.open(source);
            synchronized (dst) {
                try {
                    if ((dst.decompressor.openMode & 0x1) != 0) {
                        if ((dst.decompressor.source instanceof ZipFile)) {
                            // An entry that is not a ZipEntry, for example a name with no match in
                            // the archive, gets a fresh in-memory resource instead of file data.
                            if ((entry instanceof ZipEntry)){
                                InputStream is = ((ZipFile)dst.decompressor.source).getInputStream((ZipEntry)entry);
                                ret = openZipStreamFrom(source, ((ZipEntry)entry).getName(), ((ZipEntry)entry).getSize(), is, source.getOptions());
                            }else{
                                ret = FileFactory.createMemory("VENDOR", source.getOptions());
                            }
                        }
                        else if ((dst.decompressor.source instanceof ZipInputStream))
                        {
                            // A sequential zip source was read to its end during open, so the
                            // data taken for the entry at that time is handed out.
                            Object _obj = dst.decompressor.lock.get((entry instanceof ZipEntry) ? normalizeEntryName(((ZipEntry)entry).getName()) : entry);
                            // getNamedEntry may have replaced the map value with a FieldRef, so
                            // its holder is unwrapped first.
                            if ((_obj instanceof FieldRef))
                                _obj = ((FieldRef)_obj).holder;
                            if ((_obj instanceof EntryHolder) && (((EntryHolder)_obj).session != null))
                                ret = ((EntryHolder)_obj).session;
                            else
                                ret = FileFactory.createMemory("VENDOR", source.getOptions());
                        }

                    }

                    else if ((dst.decompressor.openMode & 0x10) != 0){
                        // Only real 7z entries are read, by calling SevenZFile.getInputStream on
                        // the reader's source. Any other object gets a fresh in-memory resource.
                        try{
                            if(!entry.getClass().getName().equals("org.apache.commons.compress.archivers.sevenz.SevenZArchiveEntry")) {
                                ret = FileFactory.createMemory("VENDOR", source.getOptions());
                            }else{
                                Class sevenZipEntryClass = Class.forName("org.apache.commons.compress.archivers.sevenz.SevenZArchiveEntry");
                                Class sevenZipFileClass = Class.forName("org.apache.commons.compress.archivers.sevenz.SevenZFile");

                                Method getName = sevenZipEntryClass.getMethod("getName", new Class[0]);
                                String name = (String)getName.invoke(entry, new Object[0]);
                                Method getFileSize = sevenZipEntryClass.getMethod("getSize", new Class[0]);
                                Long size = (Long)getFileSize.invoke(entry, new Object[0]);

                                InputStream is = openSevenZipEntry(sevenZipFileClass, dst.decompressor.source, sevenZipEntryClass, entry, name);
                                ret = openZipStreamFrom(source, name, size.longValue(), is, source.getOptions());
                            }
                        } 
                        catch (Exception ex) {
                            // Every reflective or I/O failure in the 7z branch becomes a plain
                            // SQLException whose message includes the exception.
                            throw new SQLException("Inner error for compress file " + ex);
                        }
                    }
                    else if (((dst.decompressor.openMode & 0x2) != 0) || ((dst.decompressor.openMode & 0x8) != 0))
                    {
                        // A single gzip or bzip2 member has one decompressed stream, so the entry
                        // argument is ignored and the stream is passed with size -1.
                        ret = openZipStream(source.getFullPath(), -1L, (InputStream)dst.decompressor.source, source.getOptions());
                    }
                    else if ((dst.decompressor.openMode & 0x4) != 0) {
                        // Tar entries are served from the holders built by readTarEntries, and the
                        // value may again be wrapped in a FieldRef.
                        Object _obj = dst.decompressor.lock.get(entry);
                        EntryHolder holder = null;
                        if ((_obj instanceof EntryHolder))
                            holder = (EntryHolder)_obj;
                        else if ((_obj instanceof FieldRef)) {
                            holder = ((FieldRef)_obj).holder;
                        }
                        // reopen the archive when the cached entry is missing or no longer usable
                        if ((holder == null) || (((holder.session instanceof FileObject)) && (!((FileObject)holder.session).isNotLocked()))
                            || (((holder.session instanceof AsyncStreamCopy)) && (!((AsyncStreamCopy)holder.session).isNotLocked())))
                        {
                            // Reopening replaces dst.decompressor, so every later user of this
                            // CompressedFile sees the fresh reader. Right after readTarEntries the
                            // map holds only EntryHolder values, which makes the cast valid.
                            dst.decompressor = open(dst.handle);
                            holder = (EntryHolder)dst.decompressor.lock.get(entry);
                        }

                        // A session is returned only if it is usable: an unlocked FileObject or
                        // AsyncStreamCopy, or any PathFile. Otherwise a "Failed to find" error
                        // names the entry and the handle.
                        if ((holder != null) && ((((holder.session instanceof FileObject)) && (((FileObject)holder.session).isNotLocked())) || (((holder.session instanceof AsyncStreamCopy)) && (((AsyncStreamCopy)holder.session).isNotLocked())) || ((holder.session instanceof PathFile))))
                        {
                            ret = holder.session;
                        }
                        else {
                            throw SqlErrors.createSqlException(new StringBuffer().append("Failed to find ").append(entry).append(" in ").append(dst.handle).toString(), 
                                393216);
                        }
                    }
                    else {
                        // Any other mode, such as 0, has no way to read entries.
                        throw new SQLException("Inner error for compress file");
                    }
                } catch (IOException ex) {
                    throw SqlErrors.createSqlExceptionFromCause(ex, 393216); 
                }
            }
        }finally{   
            // Runs even when CompressedFile.open threw, in which case dst is still null.
            AbstractRemoteResource.configure(dst, source.getOptions());
        }
        return ret;
    }

    /**
     * Resolves a name to a FieldRef and caches it in the reader's lock map under its key, so later
     * lookups of the same key return the same object.
     */
    protected static ResourcePath getNamedEntry(ResourcePath source, String path, String exts)
        throws SQLException
    {
        // The extension is added case-insensitively, and only when it is missing or the name would
        // consist of nothing but the extension. With exts "csv", "a" becomes "a.csv", "A.CSV"
        // stays unchanged and ".csv" becomes ".csv.csv".
        if ((exts != null) && (exts.length() != 0) && ((!path.toLowerCase().endsWith(new StringBuffer().append(".").append(exts).toString())) || (path.length() <= exts.length() + 1)))
        {
            path = new StringBuffer().append(path).append(".").append(exts).toString();
        }

        String name = path;
        ResourcePath host = source;
        Object ret = null;
        // Inside a FieldRef without a flag mask, the lookup moves to its owner with a joined path.
        // A FieldRef at "dir" asked for "x.csv" looks up "dir/x.csv" in the owner's archive.
        if (((host instanceof FieldRef)) && (!host.hasFlagMask())) {
            path = new StringBuffer().append(((FieldRef)source).path).append('/').append(path).toString();
            host = host.getOwner();
        }

        CompressedFile dst = null;
        try{
            dst = CompressedFile.open(host);
            synchronized (dst) {
                // An existing FieldRef is returned as it is. Otherwise a raw ZipEntry, stream or
                // holder is wrapped in an EntryHolder, and a missing name leaves the holder null.
                Object entry = dst.decompressor.lock.get(path);
                if (entry instanceof FieldRef) {
                    ret = entry;
                } else {
                    EntryHolder holder = null;
                    if (entry != null) {
                        holder = (entry instanceof EntryHolder) ? (EntryHolder)entry : new EntryHolder(entry);
                        if ((dst.decompressor.openMode & 0x1) != 0)
                        {
                            // In zip mode the map values are ZipEntry objects or holders of them,
                            // and the key becomes the entry's normalized name.
                            ZipEntry ze = (ZipEntry)holder.entry;
                            path = normalizeEntryName(ze.getName());
                        }
                        else if ((dst.decompressor.openMode & 0x10) != 0){
                            try{
                                Class sevenZipEntryClass = Class.forName("org.apache.commons.compress.archivers.sevenz.SevenZArchiveEntry");
                                Method getName = sevenZipEntryClass.getMethod("getName", new Class[0]);
                                path = (String)getName.invoke(holder.entry, new Object[0]);
                                path = normalizeEntryName(path);
                            } 
                            catch (Exception ex) {
                                throw new SQLException("Inner error for compress file " + ex);
                            }
                        }
                        else if (((dst.decompressor.openMode & 0x2) == 0) && ((dst.decompressor.openMode & 0x8) == 0))
                        {
                            // Single gzip or bzip2 keeps the requested path, tar takes the
                            // holder's stored name, and any other mode is an error.
                            if ((dst.decompressor.openMode & 0x4) == 0) {
                                throw new SQLException("Inner error for compress file");
                            }
                            path = (String)holder.entry;
                        }
                    }
                    // A FieldRef is created and cached even for a missing name, with a null
                    // holder. The map value is replaced by it, which is why getEntrySource and the
                    // writers unwrap FieldRef.holder.
                    ret = new FieldRef(host, holder, path, exts);
                    dst.decompressor.lock.put(path, ret);
                }
            }
        } finally {
            AbstractRemoteResource.configure(dst, source.getOptions());
        }

        FieldRef af = (FieldRef)ret;
        // A missing name that starts with the host's URI is retried relative to it,
        // case-insensitively. With URI "arc.zip", "arc.zip/a.csv" is looked up again as "a.csv",
        // and "arc.zip/" returns the host itself.
        if ((af.holder == null) && (name.indexOf('/') >= 0)) {
            String prefix = host.getUri();
            if (name.toLowerCase().startsWith(prefix.toLowerCase())) {
                if (name.length() <= prefix.length() + 1)
                    ret = host;
                else {
                    ret = getNamedEntry(source, name.substring(prefix.length() + 1), exts);
                }
            }
        }
        return (ResourcePath)ret;
    }

    /**
     * Reads the current entry list from the shared reader, returns the CompressedFile, then
     * delegates to the overload that takes the list and the path.
     */
    protected static String[] listEntries(ResourcePath source, String path)
        throws SQLException
    {
        CompressedFile dst = null;
        ObjectList entries = null;
        try{
            dst = CompressedFile.open(source);
            entries = dst.decompressor.entries;
        } finally{
            AbstractRemoteResource.configure(dst, source.getOptions());
        }
        return listEntries(entries, path);
    }

    /**
     * Rewrites the archive with added or replaced entries and without excluded ones. Only zip
     * (either source kind) and 7z readers are supported, and other modes throw.
     */
    public static void updateArchive(ResourcePath source, ResourcePath dst, ObjectList entryNames, ObjectList sources, ObjectHashMap excludes)
        throws SQLException
    {
        CompressedFile ch = null;
        try{
            ch = CompressedFile.open(source);
            synchronized (ch) {
                try {
                    if ((ch.decompressor.openMode & 0x1) != 0) {
                        if ((ch.decompressor.source instanceof ZipFile)) {
                            writeZipArchive(ch.decompressor, source, dst, entryNames, sources, excludes);
                        } else if ((ch.decompressor.source instanceof ZipInputStream)) {
                            writeZipArchive(ch.decompressor, source, dst, entryNames, sources, excludes);
                        }

                    }

                    else if ((ch.decompressor.openMode & 0x10) != 0) {
                        writeSevenZipArchive(ch.decompressor, source, dst, entryNames, sources, excludes);
                    }
                    else
                    {
                        throw new SQLException("Inner error for compress file");
                    }
                }
                catch (SQLException sx) {
                    // SQLExceptions are rethrown as they are, while I/O and reflection errors are
                    // wrapped with the class's error code.
                    throw sx;
                }
                catch (Exception ex) {
                    throw SqlErrors.createSqlExceptionFromCause(ex, 393216);
                } 
            }
        }finally{
            AbstractRemoteResource.configure(ch, source.getOptions());
        }
    }

    /**
     * entryNames holds FieldRefs for new or replaced entries, and sources holds the
     * AbstractByteStore at the same index. duplicates first marks names to skip when copying, then
     * becomes the new lock map. For old [a, b, c], new [b, d] and excludes {c}, the output is a,
     * new b, d, and the new index order is b, d, a.
     */
    private static void writeZipArchive(EntryBase decompressor, ResourcePath source, ResourcePath dst, ObjectList entryNames, ObjectList sources, ObjectHashMap excludes)
        throws IOException, SQLException
    {
        ObjectList pathes = new ObjectList(32);
        ObjectHashMap duplicates = new ObjectHashMap(32, true);

        for (int k = 0; k < entryNames.size(); k++) {
            FieldRef af = (FieldRef)entryNames.get(k);
            pathes.add(af.path);
            duplicates.put(af.path, new ZipEntry(af.path));
        }

        boolean sameFile = source.equals(dst);
        ResourcePath target;
        // When rewriting a FileObject in place, the data goes to a temporary file, since the old
        // ZipFile still reads from the source file during the copy.
        if ((sameFile) && ((source instanceof FileObject))) {
            target = source.createTemp(); } 
        else target = dst;
        

        ZipOutputStream zos = new ZipOutputStream(target.openOutputStream());
        try {

        // A 1024-byte buffer is used for every copy loop below.
        byte[] buffer = new byte[1024];

        for (int k = 0; k < decompressor.entries.size(); k++) {
            String entryName = (String)decompressor.entries.get(k);

            if ((duplicates.containsKey(entryName)) || ((excludes != null) && (excludes.containsKey(entryName)))) {
                continue;
            }
            Object _obj = decompressor.lock.get(entryName);
            InputStream is = null;
            // Sequential-zip entries carry their data in the holder's session, while ZipFile
            // entries are read from the file. An entry with neither is written with no data.
            if ((_obj instanceof FieldRef))
                _obj = ((FieldRef)_obj).holder;
            if ((_obj instanceof EntryHolder)) {
                if (((EntryHolder)_obj).session != null) {
                    is = ((EntryHolder)_obj).session.openInputStream();
                }
                _obj = ((EntryHolder)_obj).entry;
            }

            ZipEntry entry = (ZipEntry)_obj;

            if ((is == null) && ((decompressor.source instanceof ZipFile))) {
                is = ((ZipFile)decompressor.source).getInputStream(entry);
            }

            // Only the name is carried over, so ZipOutputStream computes the size and CRC of the
            // newly deflated data.
            zos.putNextEntry(new ZipEntry(entry.getName()));
            int r;
            while ((is != null) && (r = is.read(buffer)) > 0) {
                zos.write(buffer, 0, r);
            }
            if (is != null) is.close();
            // A copied entry is added to the new index after the replaced ones.
            pathes.add(entryName);
            duplicates.put(entryName, entry);
        }

        for (int k = 0; k < entryNames.size(); k++) {
            // duplicates still holds the ZipEntry made in the first loop for each new path. Its
            // data is read from the matching store by offset until readAt returns 0 or less.
            ZipEntry ze = (ZipEntry)duplicates.get(((FieldRef)entryNames.get(k)).path);
            zos.putNextEntry(new ZipEntry(ze.getName()));
            long from = 0L;
            int r;
            for (AbstractByteStore raf = (AbstractByteStore)sources.get(k); (r = raf.readAt(from, buffer)) > 0; from += r) {
                zos.write(buffer, 0, r);
            }
        }
        // putNextEntry closes the previous entry itself, so only the last one needs closing here.
        zos.closeEntry();
        } finally {
            // Closing in finally releases the output even when a copy step fails.
            zos.close();
        }

        // When replacing in place, the old ZipFile is closed and the source deleted before
        // copyFrom is called. If that fails, the temp file is deleted and the original IOException
        // rethrown. Afterwards the ZipFile is reopened and the index swapped, so the map now holds
        // ZipEntry values. For a RemoteFile, dst is refreshed and committed instead.
        if (sameFile) {
            if ((source instanceof FileObject)) {
                try {
                    ((ZipFile)decompressor.source).close();
                    source.delete();
                } catch (IOException exx) {
                    try {
                        target.delete();
                    } catch (Throwable ignored) {
                        throw exx;
                    }
                    throw exx;
                }
                target.copyFrom(source);
                decompressor.source = new ZipFile(((FileObject)source).toFile());
                decompressor.entries = pathes;
                decompressor.lock = duplicates;
            }
            else if ((source instanceof RemoteFile)) {
                ((RemoteFile)dst).refresh(true);
                ((RemoteFile)dst).commit();
            }
        }
    }

    /**
     * Follows the same plan as writeZipArchive, but works reflectively on the 7z classes and
     * writes through a SevenZOutputFile built on the target's File. The cast requires the target
     * to be a FileObject.
     */
    private static void writeSevenZipArchive(EntryBase decompressor, ResourcePath source, ResourcePath dst, ObjectList entryNames, ObjectList sources, ObjectHashMap excludes)
        throws Exception, SQLException
    {
        System.out.println("Not test or enable ");
        Class sevenZipEntryClass = Class.forName("org.apache.commons.compress.archivers.sevenz.SevenZArchiveEntry");

        Method setName = sevenZipEntryClass.getMethod("setName", new Class[] { String.class });

        ObjectList pathes = new ObjectList(32);
        ObjectHashMap duplicates = new ObjectHashMap(32, true);

        for (int k = 0; k < entryNames.size(); k++) {
            FieldRef af = (FieldRef)entryNames.get(k);
            pathes.add(af.path);
            // These placeholder 7z entries, named by each new path, mark replaced names and are
            // written for the new data later.
            Object ze = sevenZipEntryClass.newInstance();
            setName.invoke(ze, new Object[] { af.path });
            duplicates.put(af.path, ze);
        }

        boolean sameFile = source.equals(dst);
        ResourcePath target;
        if ((sameFile) && ((source instanceof FileObject))) {
            target = source.createTemp(); } 
        else target = dst;
        

        Class sevenZipFileClass = Class.forName("org.apache.commons.compress.archivers.sevenz.SevenZFile");
        Class zipFileClass = Class.forName("org.apache.commons.compress.archivers.sevenz.SevenZOutputFile");
        Method getName = sevenZipEntryClass.getMethod("getName", new Class[0]);
        Method getFileSize = sevenZipEntryClass.getMethod("getSize", new Class[0]);
        Method isDirectory = sevenZipEntryClass.getMethod("isDirectory", new Class[0]);
        Method setDirectory = sevenZipEntryClass.getMethod("setDirectory", new Class[] { Boolean.class });
        Method lastModified = sevenZipEntryClass.getMethod("lastModified", new Class[0]);
        Method setLastModifiedDate = sevenZipEntryClass.getMethod("setLastModifiedDate", new Class[] { Date.class });

        Constructor zopConstructor = zipFileClass.getConstructor(new Class[] { File.class });
        Object zop = zopConstructor.newInstance(new Object[] { ((FileObject)target).toFile() });
        Method write = zipFileClass.getMethod("write", new Class[] { byte[].class, 
            Integer.class, 
            Integer.class });

        Method closeArchiveEntry = zipFileClass.getMethod("closeArchiveEntry", new Class[0]);
        Method close = zipFileClass.getMethod("close", new Class[0]);

        Method putArchiveEntry = null;

        byte[] buffer = new byte[1024];

        for (int k = 0; k < decompressor.entries.size(); k++) {
            String entryName = (String)decompressor.entries.get(k);

            if ((duplicates.containsKey(entryName)) || ((excludes != null) && (excludes.containsKey(entryName)))) {
                continue;
            }
            Object _obj = decompressor.lock.get(entryName);
            InputStream input = null;
            if ((_obj instanceof FieldRef))
                _obj = ((FieldRef)_obj).holder;
            if ((_obj instanceof EntryHolder)) {
                if (((EntryHolder)_obj).session != null) {
                    input = ((EntryHolder)_obj).session.openInputStream();
                }
                _obj = ((EntryHolder)_obj).entry;
            }

            Object entry = _obj;

            // Copies the name, directory flag and last-modified time into a new entry.
            // putArchiveEntry is looked up by that entry's runtime class, and directories get no
            // data and no closeArchiveEntry call.
            Object ze = sevenZipEntryClass.newInstance();
            String seName = (String)getName.invoke(entry, new Object[0]);
            setName.invoke(ze, new Object[] { seName });

            Boolean isDir = (Boolean)isDirectory.invoke(entry, new Object[0]);
            setDirectory.invoke(ze, new Object[] { isDir });

            Long value = (Long)lastModified.invoke(entry, new Object[0]);
            setLastModifiedDate.invoke(ze, new Object[] { new Date(value.longValue()) });

            putArchiveEntry = zipFileClass.getMethod("putArchiveEntry", new Class[] { ze.getClass() });
            putArchiveEntry.invoke(zop, new Object[] { ze });
            if (!isDir.booleanValue())
            {
                if (input == null) {
                    // Without cached data, the entry is read from the source SevenZFile.
                    input = openSevenZipEntry(sevenZipFileClass, decompressor.source, sevenZipEntryClass, entry, seName);
                }

                int n;
                while ((n = input.read(buffer)) > 0) {
                    write.invoke(zop, new Object[] { buffer, new Integer(0), new Integer(n) });
                }
                input.close();
                closeArchiveEntry.invoke(zop, new Object[0]);
            }

            pathes.add(entryName);
            duplicates.put(entryName, entry);
        }

        for (int k = 0; k < entryNames.size(); k++) {
            // Each new entry is written under the name of its placeholder, with data read by
            // offset from the matching store.
            Object entry = duplicates.get(((FieldRef)entryNames.get(k)).path);

            Object ze = sevenZipEntryClass.newInstance();
            String seName = (String)getName.invoke(entry, new Object[0]);
            setName.invoke(ze, new Object[] { seName });

            putArchiveEntry = zipFileClass.getMethod("putArchiveEntry", new Class[] { ze.getClass() });
            putArchiveEntry.invoke(zop, new Object[] { ze });

            long from = 0L;
            int n;
            for (AbstractByteStore input = (AbstractByteStore)sources.get(k); (n = input.readAt(from, buffer)) > 0; from += n) {
                write.invoke(zop, new Object[] { buffer, new Integer(0), new Integer(n) });
            }
        }
        // Closes the entry still open, then close finishes the archive file.
        closeArchiveEntry.invoke(zop, new Object[0]);
        close.invoke(zop, new Object[0]);
        // Swaps the file in place or commits the remote file, as in writeZipArchive.
        if (sameFile) {
            if ((source instanceof FileObject)) {
                try {
                    ((ZipFile)decompressor.source).close();
                    source.delete();
                } catch (IOException exx) {
                    try {
                        target.delete();
                    } catch (Throwable ignored) {
                        throw exx;
                    }
                    throw exx;
                }
                target.copyFrom(source);
                decompressor.source = new ZipFile(((FileObject)source).toFile());
                decompressor.entries = pathes;
                decompressor.lock = duplicates;
            }
            else if ((source instanceof RemoteFile)) {
                ((RemoteFile)dst).refresh(true);
                ((RemoteFile)dst).commit();
            }
        }
    }

    /**
     * Finds getInputStream by the entry's runtime class and calls it on from, the open SevenZFile,
     * returning the stream for that entry.
     */
    private static InputStream openSevenZipEntry(Class sevenZipFileClass, Object from, Class sevenZipEntryClass, Object entry, String name)
        throws Exception
    {
        Method getInputStream = sevenZipFileClass.getMethod("getInputStream", new Class[] { entry.getClass() });
        InputStream is = (InputStream)getInputStream.invoke(from, new Object[] { entry });
        return is;
    }
}
