/*
 * Opens zip, jar, gzip, tgz, bzip2 and tar archives, choosing the format by file extension, and
 * fills the inherited entries list and cache map with the names it finds. The static extract,
 * resolve and getNameTable methods do not keep an ArchiveFile of their own. Each obtains a
 * CompressFile through CompressFile.open, works with the ArchiveFile held in its session field,
 * and passes it to CompressFile.release in a finally block. Tar content is unpacked to temporary
 * files as soon as the archive is opened. Zip, gzip and bzip2 entries are copied to a new
 * temporary file on every extract.
 */
package com.valsalia.storage;

import com.valsalia.global.ObjectList;
import com.valsalia.global.SQLState;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.lang.reflect.Method;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Unzip or ungzip
 */
class ArchiveFile extends PathHelper
{

    /**
     * Holds one of the TYPE_ constants and selects how extract and resolve read an entry. A gzip
     * or bz2 file whose inner name ends in .TAR, every .tgz file, and any file with an
     * unrecognised extension are all set to TYPE_TAR.
     */
    private int compressType;

    /**
     * Holds a ZipFile for zip and jar files, a decompressing InputStream for single-file gzip or
     * bz2, or the tar stream returned by wrapTar. close closes it and sets it to null.
     */
    Object stream;

    private final static int TYPE_ZIP = 1;

    private final static int TYPE_GZIP = 2;

    private static final int TYPE_TAR = 3;

    private static final int TYPE_BZ2 = 4;

    protected ArchiveFile (FilePath physicalPath) throws SQLException
    {
        try
        {
            // Extensions are compared case-insensitively: ZIP and JAR, then GZ and TGZ, then BZ2.
            // Any other extension is read as a plain tar file.
            if (physicalPath.getExtension().equalsIgnoreCase ("ZIP") || physicalPath.getExtension().equalsIgnoreCase ("JAR"))
            {
                compressType = TYPE_ZIP;

                ZipFile zf = new ZipFile (physicalPath.toPhysicalFile());

                stream = zf;

                // Records every zip entry under its name with the trailing slash stripped, and
                // maps that name to its ZipEntry so that extract can later open a stream for it.
                for (Enumeration e = zf.entries(); e.hasMoreElements();)
                {
                    ZipEntry ze = (ZipEntry) e.nextElement();

                    String name = PathHelper.stripTrailingSlash (ze.getName());

                    entries.add (name);

                    cache.put (name, ze);
                }
            }
            else if (physicalPath.getExtension().equalsIgnoreCase ("GZ") || physicalPath.getExtension().equalsIgnoreCase ("TGZ"))
            {
                compressType = TYPE_GZIP;

                GZIPInputStream is = new GZIPInputStream (new FileInputStream (physicalPath.toPhysicalFile()));

                stream = is;

                // A single-file gzip has one entry, keyed by the parent path and mapped to the
                // open stream. When that parent path ends in .TAR (case-insensitive), or the
                // extension is TGZ, the decompressed data is read as a tar instead.
                String path = physicalPath.getParent();

                if (physicalPath.getExtension().equalsIgnoreCase ("GZ") && !path.toUpperCase().endsWith (".TAR"))
                {
                    entries.add (path);

                    cache.put (path, is);
                }
                else
                { // .tgz认为丢一个文件夹

                    compressType = TYPE_TAR;

                    stream = wrapTar (is);

                }
            }
            else if (physicalPath.getExtension().equalsIgnoreCase ("BZ2"))
            {
                compressType = TYPE_BZ2;

                // Compares the first two bytes with the bzip2 signature. On a mismatch the file is
                // closed and an IOException is thrown, which the outer catch turns into an
                // SQLException.
                final char[] header = new char[]
                { 'B', 'Z' };

                FileInputStream r2 = new FileInputStream (physicalPath.toPhysicalFile());

                for (int i = 0; i < header.length; i++)
                {
                    if (r2.read() != header[i])
                    {
                        r2.close();

                        throw new IOException ("Invalid bz2 file " + physicalPath.getName());
                    }
                }

                InputStream ris = null;

                try
                {
                    // The bzip2 decoder is looked up by reflection, so its class is needed only
                    // when a bz2 file is actually opened. Any failure to load or construct it
                    // closes the raw file and raises an SQLException.
                    ris = (InputStream) Class.forName ("org.apache.tools.bzip2.CBZip2InputStream").getConstructor (new Class[]
                    { InputStream.class }).newInstance (new Object[]
                    { r2 });
                }
                catch (Exception e)
                {
                    r2.close();

                    throw SQLState.SQLException ("For BZ2 support, you should download http://www.vendor.example/test/tarbz2.jar package.", 393216);
                }

                stream = ris;

                String path = physicalPath.getParent();

                if (!path.toUpperCase().endsWith (".TAR"))
                {
                    entries.add (path);

                    cache.put (path, ris);
                }
                else
                {
                    compressType = TYPE_TAR;

                    stream = wrapTar (ris);

                }
            }
            else
            {
                compressType = TYPE_TAR;

                stream = wrapTar (new FileInputStream (physicalPath.toPhysicalFile()));
            }
        }
        catch (IOException ee)
        {
            // Every IOException raised while opening or reading the archive reaches the caller as
            // an SQLException.
            throw SQLState.SQLException (null, ee, 393216);
        }
    }

    /**
     * Reads the whole tar at once through reflected TarInputStream and TarEntry methods. Each
     * entry name, with its trailing slash stripped, is added to entries and mapped to a
     * FileSource. Every non-directory entry has its data copied to a temporary file immediately,
     * because the tar stream is read forward only. The stream is returned at its end and is kept
     * only so that close can close it.
     */
    private InputStream wrapTar (InputStream input) throws SQLException
    {
        try
        {
            // Get entries in Apache TAR Library
            final Class taris = Class.forName ("org.apache.tools.tar.TarInputStream");

            final Class tare = Class.forName ("org.apache.tools.tar.TarEntry");

            InputStream tar = (InputStream) taris.getConstructor (new Class[]
            { InputStream.class }).newInstance (new Object[]
            { input });

            Method getNextEntry = taris.getMethod ("getNextEntry", new Class[]
            {});

            Method getName = tare.getMethod ("getName", new Class[]
            {});

            Method isDirectory = tare.getMethod ("isDirectory", new Class[]
            {});

            while (true)
            {
                Object te = getNextEntry.invoke (tar, new Object[]
                {});

                if (te == null)
                {
                    break;
                }

                String name = stripTrailingSlash ((String) getName.invoke (te, new Object[]
                {}));

                entries.add (name);

                FileSource hf = new FileSource (name);

                cache.put (name, hf);

                // Directory entries keep a FileSource whose file is null. extract later treats
                // such an entry as not found.
                if (((Boolean) isDirectory.invoke (te, new Object[]
                {})).booleanValue())
                {
                    continue;
                }

                hf.file = ArchiveFile.copyToTempFile (tar);
            }

            return tar;
        }
        catch (SQLException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            throw SQLState.SQLException ("For TAR support, you should download http://www.vendor.example/test/tarbz2.jar package.", e, 393216);
        }
    }

    /**
     * A ZipFile is not an InputStream, so at most one of the two branches runs. The finally block
     * clears stream even when closing fails.
     */
    protected void close () throws SQLException
    {
        try
        {
            if (stream instanceof ZipFile)
            {
                ( (ZipFile) stream).close();
            }

            if (stream instanceof InputStream)
            {
                ( (InputStream) stream).close();
            }
        }
        catch (IOException ioe)
        {
            throw SQLState.SQLException (ioe.toString(), 393216);
        }
        finally
        {
            stream = null;
        }
    }

    /**
     * Creates a temporary file with prefix UNZ and suffix TMP in the configured temp directory,
     * then copies the stream into it in 4096-byte chunks until read returns -1. For example, 10000
     * bytes are written as 4096, 4096 and 1808.
     */
    private final static File copyToTempFile (final InputStream is) throws SQLException
    {
        File tmpFile = LocalFile.newTempFile("UNZ", "TMP", CompressFile.config.getTempDir(), true);

        RandomAccessFile raf = new LocalFile (tmpFile).openRandomAccess ("rw");

        try
        {
            int len = 0;

            byte[] chunkBuf = new byte[4096];

            while ( (len = is.read (chunkBuf, 0, chunkBuf.length)) != -1)
            {
                raf.write (chunkBuf, 0, len);
            }

            raf.close();

            return tmpFile;
        }
        catch (IOException ue)
        {
            throw SQLState.SQLException (null, ue, 393216);
        }
    }

    /**
     * Returns a temporary file holding the entry's data while holding the CompressFile's monitor.
     * For zip, name must be the ZipEntry. For tar it is the cache key. release runs in the finally
     * block even when open fails and caf is still null.
     */
    protected static File extract (final FilePath path, final Object name) throws SQLException
    {
        InputStream is = null;
        File file;

        CompressFile caf = null;
        try
        {
            caf = CompressFile.open (path);

            synchronized (caf) // 防止并发
            {
                try
                {
                    switch (caf.session.compressType)
                    {
                        case TYPE_ZIP:
                            is = ( (ZipFile) caf.session.stream).getInputStream ( (ZipEntry) name);

                            file = ArchiveFile.copyToTempFile (is);

                            is.close();

                            break;
                        // The gzip and bz2 branches ignore name, because such an archive holds a
                        // single entry.
                        case TYPE_GZIP:
                        case TYPE_BZ2:

                            // A fresh stream is opened for each extract, since the shared one can be read only once.
                            ArchiveFile af = new ArchiveFile (caf.source);

                            try
                            {
                                file = ArchiveFile.copyToTempFile ( (InputStream) af.stream);
                            }
                            finally
                            {
                                af.close();
                            }

                            break;
                        case TYPE_TAR:
                            // The cached value is either the FileSource created by wrapTar or the
                            // CompressedEntry that resolve later stored under the same key, which
                            // wraps that FileSource.
                            Object value = caf.session.cache.get (name);
                            FileSource hf = null;

                            if (value instanceof FileSource)
                            {
                                hf = (FileSource) value;
                            }
                            else if (value instanceof CompressedEntry)
                            {
                                hf = ( (CompressedEntry) value).cacheEntry;
                            }

                            // If the entry is unknown, or its temporary file no longer exists, the
                            // session is closed and the archive is read again. This recreates
                            // every tar temporary file before the lookup is repeated.
                            if (hf == null || (hf.file != null && !hf.file.isFile()))
                            {
                                caf.session.close();

                                caf.session = new ArchiveFile (caf.source);

                                hf = (FileSource) caf.session.cache.get (name);
                            }

                            // A directory entry (file null) or a name that is still missing ends
                            // in an SQLException.
                            if (hf != null && hf.file != null && hf.file.isFile())
                            {
                                file = hf.file;
                            }
                            else
                            {
                                throw SQLState.SQLException ("Failed to find " + name + " in " + caf.source, 393216);
                            }

                            break;
                        default:
                            throw new SQLException ("Inner error for compress file");
                    }
                }
                catch (IOException ioe)
                {
                    throw SQLState.SQLException (null, ioe, 393216);
                }
            }
        }
        finally
        {
            CompressFile.release (caf);
        }

        return file;
    }

    /**
     * Appends ext unless the upper-cased name already ends with "." + ext and is longer than that
     * suffix. For example, with ext CSV, "data" becomes "data.CSV", "data.csv" stays unchanged,
     * and ".CSV" becomes ".CSV.CSV". The method returns a CompressedEntry cached under its path,
     * or the archive itself.
     */
    protected static FilePath resolve (FilePath parent, String name, String ext) throws SQLException
    {
        if (ext != null && ext.length() != 0)
        {
            if (!name.toUpperCase().endsWith ("." + ext) || name.length() <= ext.length() + 1)
            {
                name = name + "." + ext;
            }
        }

        String path = name;

        FilePath src = parent;

        // For a parent inside an archive, the name is joined to the parent's path with '/', and
        // the lookup moves to the owning archive.
        if (src instanceof CompressedEntry)
        {
            path = ( (CompressedEntry) parent).path + '/' + name;

            src = src.getOwner();
        }

        CompressedEntry rvalue = null;

        CompressFile caf = null;
        try
        {
            caf = CompressFile.open (src);

            synchronized (caf)
            {
                Object value = caf.session.cache.get (path);

                if (value instanceof CompressedEntry)
                {
                    rvalue = (CompressedEntry) value;
                }
                else
                {
                    // The raw value can be a ZipEntry, a stream, a FileSource or null. Anything
                    // that is not a FileSource is wrapped, so a CompressedEntry is built even when
                    // no entry matches.
                    final FileSource hf = value instanceof FileSource ? (FileSource) value : new FileSource (value);

                    if (value != null)
                    {
                        switch (caf.session.compressType)
                        {
                            // For zip and tar the path is replaced by the entry's own stored name.
                            // For gzip and bz2 the requested path is kept.
                            case TYPE_ZIP:
                                path = ( (ZipEntry) value).getName();

                                path = PathHelper.stripTrailingSlash (path);

                                break;
                            case TYPE_GZIP:
                            case TYPE_BZ2:
                                break;
                            case TYPE_TAR:
                                path = (String) hf.source;

                                break;
                            default:
                                throw new SQLException ("Inner error for compress file");
                        }
                    }

                    rvalue = new CompressedEntry (src, hf, path, ext);

                    // Storing the CompressedEntry over the raw value makes later resolve calls
                    // return the same object. extract's tar branch then reaches the FileSource
                    // through its cacheEntry.
                    caf.session.cache.put (path, rvalue);
                }
            }
        }
        finally
        {
            CompressFile.release (caf);
        }

        // a name that starts with the archive path, e.g. c:/x.zip/c/ ---> c:/x.zip
        if (rvalue.cacheEntry == null && name.indexOf ('/') >= 0)
        {
            String basePath = src.getAbsolutePath();

            // The prefix test ignores case. A name equal to the archive path, or longer by one
            // character, yields the archive itself. Otherwise the prefix and the separator are cut
            // off and resolution is repeated. For example, "c:/x.zip/a/b" becomes "a/b".
            if (name.toUpperCase().startsWith (basePath.toUpperCase()))
            {
                if (name.length() <= basePath.length() + 1)
                {
                    return src;
                }

                return resolve (parent, name.substring (basePath.length() + 1), ext);
            }
        }

        return rvalue;
    }

    /**
     * Takes the archive's entry list while the CompressFile is open. It reads that list after
     * releasing the CompressFile and passes it, together with binding, to listChildren.
     */
    protected static String[] getNameTable (final FilePath path, final String binding) throws SQLException
    {
        ObjectList ol = null;

        CompressFile caf = null;
        try
        {
            caf = CompressFile.open (path);

            ol = caf.session.entries;
        }

        finally
        {
            CompressFile.release (caf);
        }

        return listChildren (ol, binding);
    }
}
