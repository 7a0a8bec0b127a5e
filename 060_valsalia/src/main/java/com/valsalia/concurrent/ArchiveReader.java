/*
 * Opens a compressed source once and indexes its entries so that single entries can later be
 * copied out as temporary files. The constructor picks a kind from the file extension, fills names
 * and table with normalized entry names, and keeps the open ZipFile or stream in handle. Tar
 * contents are copied to temp files while they are indexed, because a tar stream can only be read
 * forward. The static extractEntry, resolvePath and listEntries each acquire a shared CompressFile
 * for the source, use its archive, and release it in a finally block; the first two also
 * synchronize on that CompressFile.
 */
package com.valsalia.concurrent;

import com.valsalia.global.RecordList;
import com.valsalia.global.SQLState;
import com.valsalia.global.TableCache;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

class ArchiveReader extends CacheFactoryBase {

    /**
     * One of the KIND_ constants. A .gz or .bz2 that holds a tar ends up as KIND_TAR rather than
     * its compression kind, and extractEntry and resolvePath branch on this value.
     */
    private int kind;
    /**
     * The open ZipFile, the single decompressing stream, or, for tar, the TarInputStream left at
     * its end after indexing; closeArchive closes whichever it is.
     */
    Object handle;

    private static final int KIND_ZIP = 1;
    private static final int KIND_GZIP = 2;
    private static final int KIND_TAR = 3;
    private static final int KIND_BZ2 = 4;


    protected ArchiveReader(AbstractFile sourceFile) throws SQLException
    {

        try{
            // ZIP and JAR are indexed by ZipEntry, so extractEntry can open any entry again
            // through the ZipFile, in any order.
            if(  sourceFile.getExtension().equalsIgnoreCase("ZIP") ||
                 sourceFile.getExtension().equalsIgnoreCase("JAR") ) {
                kind = KIND_ZIP;
                ZipFile zipFile = new ZipFile(sourceFile.getPhysicalFile());
                handle = zipFile;
                Enumeration en = zipFile.entries();
                while (en.hasMoreElements()) {
                    ZipEntry e = (ZipEntry) en.nextElement();
                    // Names go through toEntryPath here and in openTar, so every lookup in table
                    // uses the same spelling.
                    String eName = toEntryPath(e.getName());
                    names.add(eName);
                    table.put(eName, e);
                }

            }else if(  sourceFile.getExtension().equalsIgnoreCase("GZ") ||
                       sourceFile.getExtension().equalsIgnoreCase("TGZ") ) {
                // A .gz whose base name doesn't end in .tar is treated as one entry stored under
                // the base name, with the gzip stream itself as the table value. A .tgz, or a .gz
                // whose base name ends in .tar, is read as a tar instead.
                kind = KIND_GZIP;
                GZIPInputStream gzip = new GZIPInputStream(new FileInputStream(sourceFile.getPhysicalFile()));
                handle=gzip;
                String eName = sourceFile.getBaseName();
                if(sourceFile.getExtension().equalsIgnoreCase("GZ") && !eName.toUpperCase().endsWith(".TAR")) {
                    names.add(eName);
                    table.put(eName, gzip);
                }else{
                    kind = KIND_TAR;
                    handle=openTar(gzip, sourceFile.getConfig());
                }
            }else if(  sourceFile.getExtension().equalsIgnoreCase("BZ2") ) {
                kind = KIND_BZ2;
                // The first two bytes must be 'B' and 'Z'. They are consumed here before the rest
                // is handed to CBZip2InputStream, which is loaded by reflection so that the class
                // is needed only when a .bz2 is opened.
                char[] cs = new char[] {'B','Z'};
                InputStream ips = new FileInputStream(sourceFile.getPhysicalFile());
                for(int i=0; i<cs.length; i++)
                if(ips.read()!=cs[i]) {
                    ips.close();
                    throw new IOException("Invalid bz2 file " + sourceFile.getName());
                }
                try{
                    Class clz = Class.forName("org.apache.tools.bzip2.CBZip2InputStream");
                    ips = (InputStream)(clz.getConstructor(new Class[]{inputStreamClass==null?(inputStreamClass=classForName("java.io.InputStream")):inputStreamClass}).newInstance(new Object[] {ips}));
                }catch(Exception e) {
                    ips.close();
                    // Any failure to load or construct the bzip2 class closes the raw file stream
                    // before the error is reported.
                    throw SQLState.SQLException("For BZ2 support, you should download http://www.dbvendor.example/test/tarbz2.jar package.", 393216);
                }
                handle=ips;
                String eName = sourceFile.getBaseName();
                // Unlike GZ, any .bz2 whose base name ends in .tar is indexed as a tar.
                if(!eName.toUpperCase().endsWith(".TAR")) {
                    names.add(eName);
                    table.put(eName, ips);
                }else{
                    kind = KIND_TAR;
                    handle=openTar(ips, sourceFile.getConfig());
                }
            }else {
                // Every other extension is read as an uncompressed tar.
                kind = KIND_TAR;
                handle=openTar(new FileInputStream(sourceFile.getPhysicalFile()), sourceFile.getConfig());
            }
        }catch(IOException e) {
            throw SQLState.SQLException(null, e, 393216);
        }

    }

    /**
     * The InputStream Class used as the constructor parameter type in the reflective lookups; it
     * is filled on first use.
     */
    private static Class inputStreamClass = null;

    /**
     * Wraps ips in the tar library's TarInputStream through reflection and walks every entry,
     * recording each name with an ArchiveEntryRef. Each non-directory entry is copied to a temp
     * file at once, because getNextEntry skips past the data of the current entry. The returned
     * tar stream becomes handle.
     */
    private InputStream openTar(InputStream ips, FileConfig config) throws SQLException {
        try{
            Class tisClz = Class.forName("org.apache.tools.tar.TarInputStream");
            Class entryClz = Class.forName("org.apache.tools.tar.TarEntry");
            ips = (InputStream)(tisClz.getConstructor(new Class[]{inputStreamClass==null?(inputStreamClass=classForName("java.io.InputStream")):inputStreamClass}).newInstance(new Object[]{ips}));
            Method getNextEntryMethod = tisClz.getMethod("getNextEntry", new Class[0]);
            Method getNameMethod = entryClz.getMethod("getName", new Class[0]);
            Method isDirMethod = entryClz.getMethod("isDirectory", new Class[0]);

            while(true) {
                Object oEntry = getNextEntryMethod.invoke(ips, new Object[0]);
                if (oEntry == null) {
                    break;
                }
                String eName = toEntryPath((String)getNameMethod.invoke(oEntry, new Object[0]));
                names.add(eName);
                ArchiveEntryRef ref = new ArchiveEntryRef(eName);
                table.put(eName, ref);
                // Directories stay in names and table but keep a null ref.file, so extractEntry
                // reports them as not found.
                boolean isDir = ((Boolean)isDirMethod.invoke(oEntry, new Object[0])).booleanValue();
                if(isDir) continue;
                // TarInputStream reports end of data at the boundary of the current entry, so
                // extractToTemp copies only this entry's bytes.
                ref.file = extractToTemp(ips, config);
            }
            return ips;
        }catch(SQLException e) {
            throw e;
        }catch(InvocationTargetException e) {
            Throwable t = e.getTargetException();
            if(t instanceof SQLException)
                throw (SQLException)t;
            throw SQLState.SQLException(null,t, 393216);
        }catch(Exception e) {
            throw SQLState.SQLException("For TAR support, you should download http://www.dbvendor.example/test/tarbz2.jar package.",e, 393216);
        }
    }

    /**
     * handle is cleared in finally even when close fails, so a second call finds null and does
     * nothing. The entries in names and table are left in place.
     */
    protected void closeArchive() throws SQLException {
        try{
            if(handle instanceof ZipFile)
                ((ZipFile)handle).close();
            if(handle instanceof InputStream)
                ((InputStream)handle).close();
        }catch(IOException e) {
            throw SQLState.SQLException(e.toString(), 393216);
        }finally{
            handle = null;
        }
    }


    /**
     * Copies ips to its end in 4096-byte chunks into a new temp file in the configured tmp dir.
     * ips is not closed here; the caller owns it. On an IOException the temp file is closed before
     * the error is rethrown.
     */
    private static File extractToTemp(InputStream ips, FileConfig config) throws SQLException {
        File file = PhysicalFile.createTempFile("UNZ", "TMP", config.getTmpDir(), true);
        RandomAccessFile fostream = new PhysicalFile(file, config).openRandomAccess("rw");
        try {
            int readCount;
            byte[] buffer = new byte[4096];
            while ( (readCount = ips.read(buffer, 0, 4096)) != -1) {
                fostream.write(buffer, 0, readCount);
            }
            fostream.close();
        }catch(IOException e) {
            try { fostream.close(); } catch(IOException e2) {}
            throw SQLState.SQLException(null, e, 393216);
        }
        return file;
    }


    /**
     * name is the value the table holds for the entry, a ZipEntry for zip sources or the entry
     * name for tar. All work runs while holding the CompressFile's monitor, so no other caller
     * moves the shared stream or swaps archive in the meantime.
     */
    protected static File extractEntry(AbstractFile aFile, Object name) throws
            SQLException {
        File resultFile = null;
        CompressFile cFile = null;
        InputStream ips = null;
        try {
            cFile = CompressFile.acquire(aFile);
            synchronized(cFile) {
            try {
                switch(cFile.archive.kind) {
                case KIND_ZIP: {
                    ZipEntry e = (ZipEntry)name;
                    // A zip entry gets a fresh stream on every call, which is closed in finally
                    // whether the copy succeeds or not.
                    ips = ((ZipFile) cFile.archive.handle).getInputStream(e);
                    try {
                        resultFile = extractToTemp(ips, aFile.getConfig());
                    } finally {
                        ips.close();
                    }
                    ips = null;
                } break;
                // GZ and BZ2 copy the single shared stream from wherever it now stands, and name
                // is ignored. After one full copy that stream is at its end.
                case KIND_BZ2: case KIND_GZIP:
                    resultFile = extractToTemp((InputStream)cFile.archive.handle, aFile.getConfig());
                    break;
                case KIND_TAR: {
                    // A tar table value is either the ArchiveEntryRef stored by openTar or the
                    // EntrySource that resolvePath put in its place.
                    Object obj = cFile.archive.table.get(name);
                    ArchiveEntryRef ref = null;
                    if(obj instanceof ArchiveEntryRef)
                        ref = (ArchiveEntryRef)obj;
                    else if(obj instanceof EntrySource)
                        ref = ((EntrySource)obj).ref;
                    // If the temp copy is missing, the archive is closed and the source is indexed
                    // again, which copies every entry to new temp files. The new ArchiveReader
                    // replaces cFile.archive for all later users, and its table holds plain
                    // ArchiveEntryRef values again.
                    if(ref==null || ref.file==null || !ref.file.isFile()) {
                        cFile.archive.closeArchive();
                        cFile.archive = new ArchiveReader(cFile.source);
                        ref = (ArchiveEntryRef)cFile.archive.table.get(name);
                    }
                    if(ref!=null && ref.file!=null && ref.file.isFile()) {
                        resultFile = ref.file;
                    }else throw SQLState.SQLException(
                        "Failed to find "
                        + name
                        + " in " + cFile.source
                        , 393216);
                } break;
                default:
                    throw new SQLException("Inner error for compress file");
                }
            } catch (IOException ex) {
                throw SQLState.SQLException(null, ex, 393216);
            }
            }
        }
        finally {
            // release also runs on failure. If acquire threw, cFile is still null and release does
            // nothing.
            CompressFile.release(cFile,  aFile.getConfig());
        }
        return resultFile;
    }


    /**
     * Returns the EntrySource for a name inside an archive and caches it in the table, so later
     * lookups get the same object. ext is appended unless the upper-cased name already ends in "."
     * + ext and is longer than that suffix. For example, with ext "CSV", "t" becomes "t.CSV",
     * "t.CSV" stays as it is, and ".CSV" becomes ".CSV.CSV". Because only name is upper-cased, a
     * lower-case ext is always appended.
     */
    protected static AbstractFile resolvePath(AbstractFile aFile, String name, String ext)
        throws SQLException
    {
        Object e = null;
        CompressFile cFile = null;
        TableCache table;
        if(ext!=null && ext.length()!=0 &&
            (
             !name.toUpperCase().endsWith("." + ext)
             || name.length()<=ext.length() + 1
             ) )
             name+= "." + ext;
        String eName = name;
        AbstractFile base = aFile;
        // If aFile is itself an entry, name is relative to its prefix and the lookup goes to the
        // archive that holds it.
        if(base instanceof EntrySource) {
            eName = ((EntrySource)aFile).prefix + '/' + name;
            base = base.getLayer();
        }
        try {
            cFile = CompressFile.acquire(base);
            synchronized(cFile) {
                table = cFile.archive.table;

                Object obj = table.get(eName);
                if(obj instanceof EntrySource) {
                    e = obj;
                }else {
                    // Any other value (ZipEntry, gzip or bz2 stream, null for an unknown name) is
                    // wrapped in a new ArchiveEntryRef, so every EntrySource built here gets a ref
                    // object.
                    ArchiveEntryRef ref = obj instanceof ArchiveEntryRef ? (ArchiveEntryRef)obj : new ArchiveEntryRef(obj);
                    // For a found entry, the cache key becomes the name recorded in the archive
                    // rather than the caller's spelling.
                    if(obj!=null) switch (cFile.archive.kind) {
                        case KIND_ZIP : eName = toEntryPath( ( (ZipEntry) obj).getName()); break;
                        case KIND_GZIP: case KIND_BZ2: break;
                        case KIND_TAR : eName = (String)ref.name; break;
                        default:
                            throw new SQLException("Inner error for compress file");
                        }
                    e = new EntrySource(base, ref, eName, ext);
                    // Replacing the table value with the EntrySource is why extractEntry must also
                    // accept EntrySource for tar.
                    table.put(eName, e);
                }
            }

        }
        finally {
            CompressFile.release(cFile, aFile.getConfig());
        }
        // If the entry has no ref and name contains '/', a name that starts with the base's path
        // is treated as a full path. The base path and one separator are cut off and the lookup is
        // retried. For example, with base path "/x/a.zip", "/x/a.zip/t.CSV" is retried as "t.CSV",
        // and a name no longer than the base path plus one character returns the archive itself.
        if(((EntrySource) e).ref==null  && name.indexOf('/') >= 0) {
            String basePath = base.getPath();
            if(name.toUpperCase().startsWith(basePath.toUpperCase())) {
                if(name.length() <= basePath.length() + 1)
                    return base;
                return resolvePath(aFile, name.substring(basePath.length() + 1), ext);
            }
        }
        return ( (AbstractFile) e);
    }


    /**
     * names is taken from the live archive while it is acquired, but toNameArray runs after
     * release, on that same list object.
     */
    protected static String[] listEntries(AbstractFile aFile, String ext)
        throws SQLException
    {
        RecordList names = null;
        CompressFile cFile = null;
        try {
            cFile = CompressFile.acquire(aFile);
            names = cFile.archive.names;
        }
        finally {
            CompressFile.release(cFile, aFile.getConfig());
        }
        return toNameArray(names, ext);
    }

    /**
     * Turns the checked ClassNotFoundException into NoClassDefFoundError so the lookup can sit
     * inside an expression, as in the ternaries above.
     */
    static Class classForName(String clzName)
    {
        try{
            return Class.forName(clzName);
        }catch(ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }


}
