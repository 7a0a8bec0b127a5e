/*
 * Lists the entries of a compressed container and hands out their contents and rewrites. Supported
 * formats are zip or jar, single-file gzip and bzip2, tar (plain or inside gzip or bzip2) and 7z,
 * with optional libraries loaded by reflection. Opening a container fills a reader state. `flags`
 * holds one format bit, `owner` holds the open handle, `buffer` holds the entry names in archive
 * order, and `cache` maps each normalized name to its entry object. `open` picks a format from the
 * file flag or the extension and otherwise calls `openStream`, which checks the stream's class and
 * then the file name, wrapping the stream in a decoder and calling itself again. Entry lookups,
 * path resolution and rewrites run while a `CompressFile` is held and locked, and `SessionCleanup`
 * gets it back in a `finally` block. Rewrites copy the kept old entries first and then the new
 * ones, and replace the reader's state when the archive itself was overwritten through a temp
 * file.
 */
package com.dorlafen.cache;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.channels.SeekableByteChannel;
import java.sql.SQLException;
import java.util.Date;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import com.dorlafen.global.Equality;
import com.dorlafen.global.ErrorFactory;
import com.dorlafen.global.ObjectArrayList;
import com.dorlafen.global.ObjectHashMap;

/**
 * Reader state for one opened container. It reads and writes the `flags`, `owner`, `buffer` and
 * `cache` fields declared by `ArchiveState`, which is also the type that `writeByFormat` and the
 * writers accept.
 */
public class ArchiveFile extends ArchiveState
{
    /**
     * The container this reader was opened for. It is set once by the constructor.
     */
    protected VirtualFile file;
        /**
         * Leaves `flags` and `owner` unset. Every factory in this class sets both right after
         * construction, before the reader is returned.
         */
        protected ArchiveFile(VirtualFile file)
        {
            this.file = file;
        }
        /**
         * Closes `owner` by its runtime type: a `ZipFile`, a stream, a decompressed `VirtualFile`
         * (set by `resolveEntry` for gz and bz2), or any `Closeable`. The `finally` block clears
         * `owner` even when closing fails, so a second call finds null and closes nothing.
         */
        @Override
        protected void release() throws SQLException
        {
                try
                {
                        // 31 is the union of the five format bits this class assigns (1 zip, 2 gz,
                        // 4 tar, 8 bz2, 16 7z). A reader with none of them set owns nothing to
                        // close, and any other closeable owner, such as the 7z reader, is closed
                        // as a Closeable.
                        if (owner != null && (flags & 31) != 0)
                        {
                                if (owner instanceof ZipFile)
                                        ((ZipFile) owner).close();
                                else if (owner instanceof InputStream)
                                        ((InputStream) owner).close();
                                else if (owner instanceof VirtualFile)
                                        EntryInfo.closeFile((VirtualFile) owner);
                                else if (owner instanceof Closeable)
                                        ((Closeable) owner).close();
                        }
                }
                catch (IOException e)
                {
                        // A close failure keeps only the exception text and is rethrown as the
                        // `SQLException` built by `ErrorFactory`, with the same error code used
                        // throughout this class.
                        throw ErrorFactory.create(e.toString(), 393216);
                }
                finally
                {
                        // Cleared on every path, so the handle is never closed twice through this
                        // reader.
                        owner = null;
                }
        }

        /**
         * Chooses the format in a fixed order: zip first, then 7z, then stream sniffing. A zip
         * found by flag bit 1 or by a `.zip`/`.jar` name uses random access when a local file
         * exists, and a single forward pass otherwise. An `IOException` from any branch is wrapped
         * with the common error code.
         */
        protected static ArchiveFile open(VirtualFile file) throws SQLException
        {
                String name = file.getPath();
                String entryName;

                try
                {
            // The extension test ignores case, so "LIB.JAR" takes the zip path just like
            // "lib.jar". Flag bit 1 sends a file to this path whatever its name.
            if ((file.getFlags() & 1) != 0 || name.toLowerCase().endsWith(".zip") || name.toLowerCase().endsWith(".jar"))
                        {
                                if (file.toFile() != null)
                                {
                                        ArchiveFile archive = new ArchiveFile(file);
                                        archive.flags = 1;

                                        // `flags` is set before `ZipFile` opens the file. If the
                                        // open throws, the half-built reader is dropped and the
                                        // `IOException` is wrapped below.
                                        ZipFile zip = new ZipFile(file.toFile());
                                        archive.owner = zip;

                                        // The entries come in the archive's own order. `buffer`
                                        // keeps that order, and `cache` maps each normalized name
                                        // to the raw `ZipEntry`, which `resolveEntry` later passes
                                        // to `ZipFile.getInputStream`.
                                        Enumeration enumeration = zip.entries();
                                        while (enumeration.hasMoreElements())
                                        {
                                                ZipEntry entry = (ZipEntry) enumeration.nextElement();
                                                entryName = normalizeEntryName(entry.getName());
                                                archive.buffer.add(entryName);
                                                archive.cache.put(entryName, entry);
                                        }
                                        return archive;
                                }
                                else
                                {
                                        // The source may already hand back a `ZipInputStream`.
                                        // Only other streams are wrapped, so `openStream` always
                                        // takes its zip branch from here.
                                        InputStream stream = file.openInputStream(true);
                                        if (!(stream instanceof ZipInputStream))
                                                stream = new ZipInputStream(stream);

                                        return openStream(file, stream, true);
                                }
                        }
                        else if (((file instanceof SevenZSource)) && name.toLowerCase().endsWith(".7z"))
                        {
                                ArchiveFile archive = new ArchiveFile(file);
                                archive.flags = 16;

                                try
                                {
                                        // Commons Compress is looked up by name, so this class
                                        // loads without it. If the library is absent, the call
                                        // fails inside the `try` block and the error below is
                                        // raised.
                                        Class clazz = Class.forName("org.apache.commons.compress.archivers.sevenz.SevenZFile");
                                        Object zip7 = clazz.getConstructor(new Class[]
                                        {
                                                        File.class
                                        }).newInstance(new Object[]
                                        {
                                                        ((SevenZSource) file).toFile()
                                        });
                                        archive.owner = zip7;

                                        // Each `SevenZArchiveEntry` from `getEntries` is stored
                                        // unwrapped in `cache`. Its name is read reflectively,
                                        // since the type is unknown at compile time.
                                        Iterable array = (Iterable) clazz.getMethod("getEntries", null).invoke(zip7, null);
                                        Method method = Class.forName("org.apache.commons.compress.archivers.sevenz.SevenZArchiveEntry").getMethod("getName", null);
                                        for (Iterator itor = array.iterator(); itor.hasNext();)
                                        {
                                                Object entry = itor.next();
                                                entryName = normalizeEntryName(((String) method.invoke(entry, null)));
                                                archive.buffer.add(entryName);
                                                archive.cache.put(entryName, entry);
                                        }
                                        return archive;
                                }
                                catch (Exception e)
                                {
                                        // Any failure in this block is reported with the same
                                        // message asking for the 7z library. That includes a read
                                        // error in the archive itself, not only a missing class.
                                        throw ErrorFactory.create("For 7Z support, you should download http://www.downloads.example/test/sevenz.jar package.", 393216);
                                }
                        }

                        // Every other name and flag combination goes to `openStream` with
                        // `readHead` true. There, the stream's class or the file extension decides
                        // the format.
                        return openStream(file, file.openInputStream(true), true);
                }
                catch (IOException e)
                {
                        // Only `IOException` is wrapped here. A `SQLException` from the branches
                        // passes through unchanged.
                        throw ErrorFactory.create(e, 393216);
                }
        }

        /**
         * Turns backslashes into forward slashes and removes one trailing slash, so "docs\\" and
         * "docs/" both become the key "docs", and "a\\b\\c.txt" becomes "a/b/c.txt". Only one
         * slash is removed, so "x//" becomes "x/". The name must not be empty, or `charAt(-1)`
         * throws `StringIndexOutOfBoundsException`.
         */
        private static String normalizeEntryName(String entryName)
        {
                entryName = entryName.replace('\\', '/');
                if (entryName.charAt(entryName.length() - 1) == '/')
                        entryName = entryName.substring(0, entryName.length() - 1);
                return entryName;
        }

        /**
         * Recognizes a stream that is already decoded (zip, gzip, bzip2 or tar) by its class. If
         * `readHead` is true, an unrecognized stream gets a decoder chosen by file extension, and
         * the method calls itself once with `readHead` false. Each recursive call passes a
         * `ZipInputStream`, a `GZIPInputStream` or the Ant bzip2 stream, all of which the first
         * checks accept, so the null return is reached only by a direct call with `readHead`
         * false.
         */
        private static ArchiveFile openStream(VirtualFile file, InputStream stream, boolean readHead) throws SQLException
        {
                ArchiveFile archive = new ArchiveFile(file);
                try
                {
                        if (stream instanceof ZipInputStream)
                        {
                                // A `ZipInputStream` can only move forward, so the whole listing
                                // and every file's bytes are taken in this single pass. Each entry
                                // is stored as an `EntryInfo` rather than a raw `ZipEntry`.
                                archive.flags = 1;
                                archive.owner = stream;

                                ZipInputStream zipStream = (ZipInputStream) stream;
                                for (ZipEntry entry; (entry = zipStream.getNextEntry()) != null;)
                                {
                                        String entryName = normalizeEntryName(entry.getName());

                                        EntryInfo info = new EntryInfo(entry);
                                        archive.buffer.add(entryName);
                                        archive.cache.put(entryName, info);

                                        // `getNextEntry` has just placed the stream at this
                                        // entry's data, so `openZip` reads it now. The size passed
                                        // on may be -1, which is what `ZipEntry.getSize` returns
                                        // when the local header omits it. Directory entries get no
                                        // file.
                                        if (!entry.isDirectory())
                                                info.file = openZip(entryName, entry.getSize(), zipStream, file.getOptions());
                                }
                                return archive;
                        }

                        // A `.gz` name that is not `.tar.gz` holds one file. Everything else,
                        // including `.tgz` and any other name, is read as a tar archive inside
                        // gzip.
                        if (stream instanceof GZIPInputStream || (stream instanceof NamedGzipStream))
                        {
                                InputStream gis = stream;
                                if (file.getPath().toLowerCase().endsWith(".gz") && !file.getPath().toLowerCase().endsWith(".tar.gz"))
                                {
                                        archive.flags = 2;
                                        archive.owner = gis;

                                        String entryName = null;
                                        if (stream instanceof NamedGzipStream)
                                                entryName = ((NamedGzipStream) stream).getFileName();

                                        // When the gzip header gives no name, the entry is named
                                        // after the container path without its ".gz". For example,
                                        // "/in/log.csv.gz" becomes "/in/log.csv". Removing three
                                        // characters is exact because the branch required that
                                        // ending.
                                        if (entryName == null)
                                                entryName = file.getPath().substring(0, file.getPath().length() - 3);

                                        archive.buffer.add(entryName);
                                        // The decoding stream itself is the entry value. Its bytes
                                        // are read only when `resolveEntry` first asks for them.
                                        archive.cache.put(entryName, gis);
                                        return archive;
                                }
                                else
                                {
                                        archive.flags = 4;
                                        archive.owner = archive.readTarEntries(gis, file.getOptions());
                                        return archive;
                                }
                        }

                        // Ant's bzip2 stream is matched by class name because that library is
                        // optional. A `.bz2` name that is not `.tar.bz2` is one file; any other
                        // name is read as tar.
                        if (stream.getClass().getName().equals("org.apache.tools.bzip2.CBZip2InputStream"))
                        {
                                if (file.getPath().toLowerCase().endsWith(".bz2") && !file.getPath().toLowerCase().endsWith(".tar.bz2"))
                                {
                                        archive.flags = 8;
                                        archive.owner = stream;
                                        // Removes ".bz2", so "dump.sql.bz2" lists the single entry
                                        // "dump.sql".
                                        String entryName = file.getPath().substring(0, file.getPath().length() - 4);
                                        archive.buffer.add(entryName);
                                        archive.cache.put(entryName, stream);
                                        return archive;
                                }
                                else
                                {
                                        archive.flags = 4;
                                        archive.owner = archive.readTarEntries(stream, file.getOptions());
                                        return archive;
                                }
                        }

                        // A stream that is already a tar stream goes straight to `readTarEntries`,
                        // which then uses it as it is.
                        if (stream.getClass().getName().equals("org.apache.tools.tar.TarInputStream"))
                        {
                                archive.flags = 4;
                                archive.owner = archive.readTarEntries(stream, file.getOptions());
                                return archive;
                        }

                        // On the second pass the stream already carries a decoder, so it is not
                        // matched against extensions again.
                        if (!readHead)
                                return null;

                        // A `.zip` or `.jar` name that reached this point is wrapped and read by
                        // the zip branch above.
                        if ((file.getPath().toLowerCase().endsWith(".zip")) || (file.getPath().toLowerCase().endsWith(".jar")))
                                return openStream(file, new ZipInputStream(stream), false);

                        // `SevenZFile` needs a seekable channel. The bytes from
                        // `Equality.readFully` are therefore wrapped in Commons Compress's
                        // in-memory channel instead of a file.
                        if (file.getPath().toLowerCase().endsWith(".7z"))
                        {
                                Constructor constructor = Class.forName("org.apache.commons.compress.utils.SeekableInMemoryByteChannel").getConstructor(new Class[]
                                {
                                        byte[].class
                                });
                                byte[] buf = Equality.readFully(stream, null);
                                Object mem = constructor.newInstance(new Object[]
                                {
                                                buf
                                });

                                Class clazz = Class.forName("org.apache.commons.compress.archivers.sevenz.SevenZFile");
                                Object zip7 = clazz.getConstructor(new Class[]
                                {
                                                SeekableByteChannel.class
                                }).newInstance(new Object[]
                                {
                                                mem
                                });
                                // `flags` and `owner` are set only after `SevenZFile` accepts the
                                // channel, so a failed parse leaves no half-set reader.
                                archive.flags = 16;
                                archive.owner = zip7;

                                Iterable array = (Iterable) clazz.getMethod("getEntries", null).invoke(zip7, null);
                                Method method = Class.forName("org.apache.commons.compress.archivers.sevenz.SevenZArchiveEntry").getMethod("getName", null);
                                for (Iterator itor = array.iterator(); itor.hasNext();)
                                {
                                        Object entry = itor.next();
                                        String entryName = normalizeEntryName(((String) method.invoke(entry, null)));
                                        archive.buffer.add(entryName);
                                        archive.cache.put(entryName, entry);
                                }
                                return archive;

                        }
                        // `.gz` and `.tgz` are decoded and passed back. A ".tgz" name does not end
                        // in ".gz", so the second pass reads it as tar.
                        if ((file.getPath().toLowerCase().endsWith(".gz")) || (file.getPath().toLowerCase().endsWith(".tgz")))
                                return openStream(file, openGzip(stream), false);

                        // The two signature bytes are read and checked here, and the Ant decoder
                        // is built on what follows them. An empty file reads -1 at once and fails
                        // the check, like any other mismatch, with the path in the message.
                        if (file.getPath().toLowerCase().endsWith(".bz2"))
                        {
                                char[] magics = new char[]
                                {
                                                'B', 'Z'
                                };
                                for (int i = 0; i < magics.length; i++)
                                {
                                        if (stream.read() != magics[i])
                                                throw new IOException("Invalid bz2 file " + file.getPath());
                                }

                                try
                                {
                                        Class sourceClass = Class.forName("org.apache.tools.bzip2.CBZip2InputStream");
                                        Constructor c = sourceClass.getConstructor(new Class[]
                                        {
                                                        InputStream.class
                                        });
                                        stream = (InputStream) c.newInstance(new Object[]
                                        {
                                                        stream
                                        });
                                }
                                catch (Exception e)
                                {
                                        // A failure to load or build the Ant decoder is reported
                                        // as a missing bzip2 library.
                                        throw ErrorFactory.create("For BZ2 support, you should download http://www.downloads.example/test/tarbz2.jar package.", 393216);
                                }

                                return openStream(file, stream, false);
                        }
                        // Any other name is read as an uncompressed tar archive.
                        archive.flags = 4;
                        archive.owner = archive.readTarEntries(stream, file.getOptions());
                        return archive;

                }
                catch (Exception e)
                {
                        // Every exception from the steps above, including errors from reflection,
                        // is wrapped with the common error code.
                        throw ErrorFactory.create(e, 393216);
                }
        }

        /**
         * Reads a tar listing in one forward pass and returns the tar stream so the caller can
         * store it as `owner`. Each name is added to `buffer`, and its `EntryInfo` goes into
         * `cache`. Each file's bytes are copied while the stream sits on that entry. An
         * `SQLException` from `openZip` passes through unchanged. A tar read error is unwrapped
         * from `InvocationTargetException` so the real cause surfaces. Reflection lookup failures
         * report a missing tar library.
         */
        private InputStream readTarEntries(InputStream stream, CacheConfig options) throws SQLException
        {
                try
                {
                        Class clazz = Class.forName("org.apache.tools.tar.TarInputStream");
                        // An existing tar stream is reused as it is; any other stream is wrapped
                        // once.
                        if (stream.getClass().getName().equals("org.apache.tools.tar.TarInputStream"))
                        {
                        }
                        else
                        {
                                Constructor c = clazz.getConstructor(new Class[]
                                {
                                                InputStream.class
                                });
                                stream = (InputStream) c.newInstance(new Object[]
                                {
                                                stream
                                });
                        }

                        Method method = clazz.getMethod("getNextEntry", null);
                        clazz = Class.forName("org.apache.tools.tar.TarEntry");
                        Method getName = clazz.getMethod("getName", null);
                        Method getSize = clazz.getMethod("getSize", null);
                        Method isDirectory = clazz.getMethod("isDirectory", null);

                        // `openZip` reads the current entry before `getNextEntry` is invoked
                        // again. The loop ends when the tar stream returns a null entry.
                        for (Object itor; (itor = method.invoke(stream, null)) != null;)
                        {
                                String entryName = normalizeEntryName((String) getName.invoke(itor, null));

                                // The reflective call boxes the primitive `long` size as a `Long`,
                                // which is unboxed for `openZip`.
                                Long size = (Long) getSize.invoke(itor, null);

                                buffer.add(entryName);

                                // The `EntryInfo` is built from the name string. For tar readers,
                                // `getOrCreateEntry` later casts `info.entry` back to a `String`.
                                EntryInfo info = new EntryInfo(entryName);
                                cache.put(entryName, info);

                                // Directory entries keep a null file. `resolveEntry` treats a null
                                // file as missing and reopens the container.
                                if (!((Boolean) isDirectory.invoke(itor, null)).booleanValue())
                                        info.file = openZip(entryName, size.longValue(), stream, options);
                        }
                        return stream;
                }
                catch (SQLException e)
                {
                        throw e;
                }
                catch (InvocationTargetException e)
                {
                        // The error thrown inside the tar library. A `SQLException` is rethrown as
                        // it is; any other error is wrapped with the common code.
                        Throwable sourceException = e.getTargetException();
                        if (sourceException instanceof SQLException)
                                throw (SQLException) sourceException;
                        throw ErrorFactory.create(sourceException, 393216);
                }
                catch (Exception e)
                {
                        // Class or method lookup failures land here and are reported as a missing
                        // tar library, with the cause kept.
                        throw ErrorFactory.create("For TAR support, you should download http://www.downloads.example/test/tarbz2.jar package.", e, 393216);
                }
        }

        /**
         * `GZIPInputStream` reads the gzip header in its constructor, so input that is not gzip
         * fails here with an `IOException` before any data is used.
         */
        private static InputStream openGzip(InputStream file) throws IOException
        {
                return new GZIPInputStream(file);
        }

        /**
         * Produces a `VirtualFile` with one entry's content, based on the reader's format bit. A
         * `ZipFile` reader opens a fresh entry stream on every call. A streamed zip or a tar
         * reader returns the copy made at open time. A 7z reader looks the entry up in the open
         * `SevenZFile`. For gz and bz2, the single member is decompressed once into a file, which
         * then replaces `owner`. The `entry` argument may be a raw archive entry or a cache key,
         * depending on the format.
         */
        protected static VirtualFile resolveEntry(VirtualFile source, CompressFile compressFile, Object entry) throws SQLException
        {
                VirtualFile file = null;
                try
                {
                        if ((compressFile.reader.flags & 1) != 0)
                        {
                                if (compressFile.reader.owner instanceof ZipFile)
                                {
                                        if (entry instanceof ZipEntry)
                                        {
                                                InputStream zip = ((ZipFile) compressFile.reader.owner).getInputStream((ZipEntry) entry);
                                                // The entry is read through the open `ZipFile`, and
                                                // `openZipEntry` builds the result from that stream,
                                                // the entry name and the declared size.
                                                file = openZipEntry(source, ((ZipEntry) entry).getName(), ((ZipEntry) entry).getSize(), zip, source.getOptions());
                                        }
                                        else
                                        {
                                                // A value that is not a `ZipEntry`, such as a name,
                                                // gets a fresh temp file from
                                                // `DatabaseOpener.createTemp` instead of content.
                                                file = DatabaseOpener.createTemp("TEMP", source.getOptions());
                                        }
                                }
                                else
                                {
                                        // A streamed zip was scanned once and each file entry was
                                        // copied then, so the entry's own copy is returned. A
                                        // directory entry has no copy and gets an empty temp file.
                                        Object obj = compressFile.reader.cache.get(entry instanceof ZipEntry ? normalizeEntryName(((ZipEntry) entry).getName()) : entry);
                                        if (obj instanceof ArchiveEntry)
                                                obj = ((ArchiveEntry) obj).holder;
                                        if (obj instanceof EntryInfo && ((EntryInfo) obj).file != null)
                                                file = ((EntryInfo) obj).file;
                                        else
                                                file = DatabaseOpener.createTemp("TEMP", source.getOptions());
                                }
                        }
                        else if ((compressFile.reader.flags & 16) != 0)
                        {
                                try
                                {
                                        // Only a real `SevenZArchiveEntry` is read. Any other
                                        // value gets a temp file.
                                        if (entry.getClass().getName().equals("org.apache.commons.compress.archivers.sevenz.SevenZArchiveEntry"))
                                        {
                                                Class SevenZArchiveEntry = Class.forName("org.apache.commons.compress.archivers.sevenz.SevenZArchiveEntry");
                                                Class SevenZFile = Class.forName("org.apache.commons.compress.archivers.sevenz.SevenZFile");

                                                String name = (String) SevenZArchiveEntry.getMethod("getName", null).invoke(entry, null);
                                                Long size = (Long) SevenZArchiveEntry.getMethod("getSize", null).invoke(entry, null);

                                                // The entry may come from an earlier `SevenZFile`
                                                // instance, so `findEntryStream` matches it against
                                                // the open one by identity or by name.
                                                InputStream inputStream = findEntryStream(SevenZFile, compressFile.reader.owner, SevenZArchiveEntry, entry, name);

                                                file = openZipEntry(source, name, size.longValue(), inputStream, source.getOptions());
                                        }
                                        else
                                                file = DatabaseOpener.createTemp("TEMP", source.getOptions());
                                }
                                catch (Exception e)
                                {
                                        // Any error while reading the 7z entry becomes a plain
                                        // `SQLException` carrying the exception text.
                                        throw new SQLException("Inner error for compress file " + e);
                                }
                        }
                        else if ((compressFile.reader.flags & 2) != 0 || (compressFile.reader.flags & 8) != 0)
                        {
                                // After the first resolve, `owner` is the decompressed file. If
                                // that file is no longer available, the container is decompressed
                                // again. For bz2, `openStream` is run again and its `owner` is
                                // taken; for gzip, the stream is decoded directly.
                                if (compressFile.reader.owner instanceof VirtualFile && !((VirtualFile) compressFile.reader.owner).isAvailable())
                                {
                                        InputStream gis = (compressFile.reader.flags & 8) != 0
                                                        ? (InputStream) openStream(compressFile.file, compressFile.file.openInputStream(true), true).owner
                                                        : openGzip(compressFile.file.openInputStream(true));
                                        compressFile.reader.owner = gis;
                                }

                                // The whole member is copied with an unknown size (-1) to a file
                                // named after the source path, and the stream is closed. The extra
                                // flag bits are set on the file, and the file becomes `owner`, so
                                // `release` later closes it through `EntryInfo.closeFile`.
                                if (compressFile.reader.owner instanceof InputStream)
                                {
                                        InputStream gis = (InputStream) compressFile.reader.owner;
                                        file = openZip(source.getPath(), -1L, gis, source.getOptions());
                                        gis.close();
                                        file.setFlags(file.getFlags() | 0x200 | 0x400);
                                        compressFile.reader.owner = file;
                                }
                                else
                                        file = (VirtualFile) compressFile.reader.owner;
                        }
                        else if ((compressFile.reader.flags & 4) != 0)
                        {
                                // The cache holds either the `EntryInfo` from `readTarEntries` or
                                // the `ArchiveEntry` that `getOrCreateEntry` put in its place,
                                // which wraps it as `holder`.
                                Object obj = compressFile.reader.cache.get(entry);
                                EntryInfo info = null;
                                if (obj instanceof EntryInfo)
                                        info = (EntryInfo) obj;
                                else if (obj instanceof ArchiveEntry)
                                        info = ((ArchiveEntry) obj).holder;

                                // If the entry is unknown or its copy is no longer available, the
                                // whole container is reopened. That rereads and copies every
                                // entry, and the entry is looked up in the new reader, which
                                // replaces the old one on the `CompressFile`.
                                if (info == null || ((info.file instanceof SevenZSource) && !info.file.isAvailable()) || ((info.file instanceof StreamingFile) && !info.file.isAvailable()))
                                {
                                        compressFile.reader = open(compressFile.file);
                                        info = (EntryInfo) compressFile.reader.cache.get(entry);
                                }

                                // Only an available `SevenZSource` or `StreamingFile` copy, or any
                                // `BinarySource`, is returned. Anything else fails with a message
                                // naming the entry and the container.
                                if (info != null && (((info.file instanceof SevenZSource) && info.file.isAvailable()) || (info.file instanceof StreamingFile) && info.file.isAvailable() || (info.file instanceof BinarySource)))
                                        file = info.file;
                                else
                                        throw ErrorFactory.create("Failed to find " + entry + " in " + compressFile.file, 393216);
                        }
                        else
                        {
                                // A reader with no known format bit cannot resolve entries.
                                throw new SQLException("Inner error for compress file");
                        }

                        return file;
                }
                catch (IOException e)
                {
                        throw ErrorFactory.create(e, 393216);
                }
        }

        /**
         * Resolves an entry while holding the container's `CompressFile` lock, so calls that
         * change `owner` or replace the reader do not overlap. The `finally` block hands the
         * `CompressFile` to `SessionCleanup` on success and on failure. It is still null if
         * `CompressFile.open` itself threw.
         */
        protected static VirtualFile open(VirtualFile source, Object entry) throws SQLException
        {

                CompressFile compressFile = null;

                VirtualFile file = null;

                try
                {
                        compressFile = CompressFile.open(source);
                        synchronized (compressFile)
                        {
                                file = resolveEntry(source, compressFile, entry);
                                return file;
                        }
                }
                finally
                {
                        SessionCleanup.release(compressFile, source.getOptions());
                }
        }

        /**
         * Gives back one `ArchiveEntry` per name. An `ArchiveEntry` already in the cache is
         * reused. Otherwise the raw value is wrapped in an `EntryInfo`, its canonical name is
         * taken from the entry by format, and a new `ArchiveEntry` replaces the raw value in the
         * cache. An unknown name gets an `ArchiveEntry` with a null holder, which `openPath` uses
         * to detect a path that is not in the archive.
         */
        protected static ArchiveEntry getOrCreateEntry(CompressFile compressFile, String name, String suffix) throws SQLException
        {
                ArchiveEntry entry;

                Object obj = compressFile.reader.cache.get(name);
                if (obj instanceof ArchiveEntry)
                {
                        entry = (ArchiveEntry) obj;
                }
                else
                {
                        EntryInfo info = null;

                        if (obj != null)
                        {
                                // A `ZipFile` or 7z reader stores raw entries, which are wrapped
                                // here. Streamed zip and tar readers already store `EntryInfo`
                                // objects.
                                info = (obj instanceof EntryInfo) ? (EntryInfo) obj : new EntryInfo(obj);
                                if ((compressFile.reader.flags & 1) != 0)
                                {
                                        name = normalizeEntryName(((ZipEntry) info.entry).getName());
                                }
                                else if ((compressFile.reader.flags & 16) != 0)
                                {
                                        try
                                        {
                                                name = normalizeEntryName((String) Class.forName("org.apache.commons.compress.archivers.sevenz.SevenZArchiveEntry").getMethod("getName", null).invoke(info.entry,
                                                                null));
                                        }
                                        catch (Exception e)
                                        {
                                                throw new SQLException("Inner error for compress file " + e);
                                        }
                                }
                                else if ((compressFile.reader.flags & (2 | 8)) != 0)
                                {
                                        // For gz and bz2 the given name is kept, and the info's
                                        // `cached` flag is set.
                                        info.cached = true;
                                }
                                else if ((compressFile.reader.flags & 4) != 0)
                                        name = (String) info.entry;
                                else
                                        throw new SQLException("Inner error for compress file");
                        }

                        entry = new ArchiveEntry(compressFile.getContainer(), info, name, suffix);
                        // The new entry overwrites the raw value under its name. From then on, the
                        // writers and `resolveEntry` reach the original data through `holder`.
                        compressFile.reader.cache.put(name, entry);
                }

                return entry;
        }

        /**
         * Maps a path to an entry of the container. The suffix is appended unless the path already
         * ends with "." plus the suffix and is longer than that ending: "data" with "csv" gives
         * "data.csv", while ".csv" with "csv" gives ".csv.csv". An entry without type bits acts as
         * a folder inside its archive. Its `path2` is put before the name, and the lookup moves to
         * its container.
         */
        protected static VirtualFile openPath(VirtualFile file, String path, String suffix) throws SQLException
        {
                if (suffix != null && suffix.length() != 0 && (!path.toLowerCase().endsWith("." + suffix) || path.length() <= suffix.length() + 1))
                        path += ("." + suffix);
                String name = path;

                VirtualFile source = file;

                if (source instanceof ArchiveEntry && !source.hasTypeBits()) // support Zip
                {
                        name = ((ArchiveEntry) file).path2 + '/' + name;
                        source = source.getContainer();
                }

                CompressFile compressFile = null;

                ArchiveEntry entry;

                try
                {
                        compressFile = CompressFile.open(source);
                        synchronized (compressFile)
                        {
                                entry = getOrCreateEntry(compressFile, name, suffix);
                        }
                }
                finally
                {
                        SessionCleanup.release(compressFile, file.getOptions());
                }
                // An unknown path that starts with the container's absolute path (ignoring case)
                // is treated as absolute. For example, with container "/d/a.zip", the path
                // "/d/a.zip/x.csv" is retried as "x.csv". A path no longer than the container path
                // plus one character returns the container itself. Each retry works on a shorter
                // path, so the recursion ends.
                if (entry.holder == null && path.indexOf('/') >= 0)
                {
                        String containerName = source.getAbsolutePath();
                        if (path.toLowerCase().startsWith(containerName.toLowerCase()))
                        {
                                if (path.length() <= containerName.length() + 1)
                                        return source;
                                return openPath(file, path.substring(containerName.length() + 1), suffix);
                        }
                }
                return entry;
        }

        /**
         * Captures the reader's name list while the `CompressFile` is held, gives it back, and
         * only then filters the names through `listChildren`. The zip and 7z rewrites assign a new
         * list to `buffer` instead of changing the old one, so a captured list keeps the names it
         * had.
         */
        protected static String[] listEntryNames(VirtualFile file, String filter) throws SQLException
        {
                CompressFile compressFile = null;
                ObjectArrayList buffer2;

                try
                {
                        compressFile = CompressFile.open(file);
                        buffer2 = compressFile.reader.buffer;
                }
                finally
                {
                        SessionCleanup.release(compressFile, file.getOptions());
                }
                return listChildren(buffer2, filter);
        }

        /**
         * Rewrites the container under its `CompressFile` lock. Instead of releasing through
         * `SessionCleanup`, the `finally` block sets the `CompressFile` mode to
         * `SessionCleanup.closeMode` with -1 whenever one was opened.
         */
        public static void writeArchive(VirtualFile archive, VirtualFile targetFile, ObjectArrayList sourceEntries, ObjectArrayList sourceStores, ObjectHashMap ignoredEntries)
                        throws SQLException
        {
                CompressFile compressFile = null;
                try
                {
                        compressFile = CompressFile.open(archive);
                        synchronized (compressFile)
                        {
                                writeByFormat(compressFile.reader, archive, targetFile, sourceEntries, sourceStores, ignoredEntries);
                        }
                }
                finally
                {
                        if (compressFile != null)
                                compressFile.setMode(SessionCleanup.closeMode, -1);
                }
        }

        /**
         * Sends the rewrite to the zip, 7z or single-file gzip writer according to the reader's
         * format bit. A zip reader goes to `writeZipArchive` whether its owner is a `ZipFile` or a
         * stream.
         */
        protected static void writeByFormat(ArchiveState reader, VirtualFile archive, VirtualFile targetFile, ObjectArrayList sourceEntries, ObjectArrayList sourceStores, ObjectHashMap ignoredEntries) throws SQLException
        {
                try
                {
                        if ((reader.flags & 1) != 0)
                        {
                                if (reader.owner instanceof ZipFile)
                                {
                                        writeZipArchive(reader, archive, targetFile, sourceEntries, sourceStores, ignoredEntries);
                                }
                                else if (reader.owner instanceof ZipInputStream)
                                {
                                        writeZipArchive(reader, archive, targetFile, sourceEntries, sourceStores, ignoredEntries);
                                }
                        }
                        else if ((reader.flags & 16) != 0)
                        {
                                write7zArchive(reader, archive, targetFile, sourceEntries, sourceStores, ignoredEntries);
                        }
                        else if ((reader.flags & 2) != 0)
                        {
                                writeTarGzArchive(reader, archive, targetFile, sourceEntries, sourceStores, ignoredEntries);
                        }
                        else if ((reader.flags & 8) != 0 || (reader.flags & 4) != 0)
                        {
                        }
                        else
                        {
                                throw new SQLException("Inner error for compress file");
                        }
                }
                catch (SQLException e)
                {
                        // A `SQLException` is rethrown unchanged so it is not wrapped twice.
                        // Reflection and I/O errors are wrapped with the common code.
                        throw e;
                }
                catch (Exception e)
                {
                        throw ErrorFactory.create(e, 393216);
                }
        }

        /**
         * `sourceEntries` and `sourceStores` are parallel: store i holds the new content of entry
         * i. Old entries are copied first, in archive order, skipping any that are being replaced
         * or are listed in `ignoredEntries`. The new entries follow. For example, with old a, b,
         * c, new [b, d] and c ignored, the output is a, new b, d, while the new listing kept in
         * `tmpBuffer` reads b, d, a.
         */
        private static void writeZipArchive(ArchiveState reader, VirtualFile archive, VirtualFile targetFile, ObjectArrayList sourceEntries, ObjectArrayList sourceStores, ObjectHashMap ignoredEntries) throws IOException, SQLException
        {
                ObjectArrayList tmpBuffer = new ObjectArrayList(32);
                ObjectHashMap tmpCache = new ObjectHashMap(32, true);

                for (int i = 0; i < sourceEntries.size(); i++)
                {
                        ArchiveEntry ae = (ArchiveEntry) sourceEntries.get(i);
                        tmpBuffer.add(ae.path2);
                        tmpCache.put(ae.path2, new ZipEntry(ae.path2));
                }

                // When the target is the archive itself and the archive is a `SevenZSource`,
                // output goes to a temp file, because the open `ZipFile` still reads the original.
                // Any other target is written directly.
                boolean override = archive.equals(targetFile);

                VirtualFile streamFile = override ? (((archive instanceof SevenZSource)) ? archive.createTempFile() : targetFile) : targetFile; // 保持目标不变
                ZipOutputStream zos = new ZipOutputStream(streamFile.openOutputStream());

                // The copy buffer is 1 KB. Both copy loops stop at the first read that returns 0
                // or less.
                byte[] buffer = new byte[1024];

                int ret;
                for (int i = 0; i < reader.buffer.size(); i++)
                {
                        String name = (String) reader.buffer.get(i);
                        // At this point `tmpCache` holds only the new names, so an old entry with
                        // the same name is left out and its replacement written later.
                        if (!tmpCache.containsKey(name) && (ignoredEntries == null || !ignoredEntries.containsKey(name)))
                        {
                                Object obj = reader.cache.get(name);
                                if (obj instanceof ArchiveEntry)
                                        obj = ((ArchiveEntry) obj).holder;

                                InputStream is = null;
                                // A streamed-zip entry is read from its copy, and a `ZipFile`
                                // entry straight from the archive. A directory of a streamed zip
                                // has neither, so it is written with no data.
                                if (obj instanceof EntryInfo)
                                {
                                        if (((EntryInfo) obj).file != null)
                                                is = ((EntryInfo) obj).file.openInputStream(false);
                                        obj = ((EntryInfo) obj).entry;
                                }
                                ZipEntry ze = (ZipEntry) obj;
                                if (is == null && (reader.owner instanceof ZipFile))
                                        is = ((ZipFile) reader.owner).getInputStream(ze);

                                // A new `ZipEntry` carrying only the name is written instead of
                                // the old entry, so `ZipOutputStream` computes the size and CRC
                                // for the newly compressed data.
                                zos.putNextEntry(new ZipEntry(ze.getName()));
                                while (is != null && (ret = is.read(buffer)) > 0)
                                {
                                        zos.write(buffer, 0, ret);
                                }
                                if (is != null)
                                        is.close();
                                tmpBuffer.add(name);
                                // Kept entries enter the new listing under their old names, with
                                // the old `ZipEntry` as the value.
                                tmpCache.put(name, ze);
                        }
                }

                for (int i = 0; i < sourceEntries.size(); i++)
                {
                        // This is the name-only placeholder made at the start, so each new entry
                        // gets its name from its `ArchiveEntry.path2`.
                        ZipEntry ze = (ZipEntry) tmpCache.get(((ArchiveEntry) sourceEntries.get(i)).path2);
                        zos.putNextEntry(new ZipEntry(ze.getName()));
                        RandomAccessStore stream = (RandomAccessStore) sourceStores.get(i);

                        long pon = 0L;
                        // The store is read by absolute position. `pon` moves forward by each
                        // count returned, until `readAt` returns 0 or less.
                        while ((ret = stream.readAt(pon, buffer)) > 0)
                        {
                                zos.write(buffer, 0, ret);
                                pon += ret;
                        }
                }

                zos.closeEntry();
                zos.close();

                // When the archive was written through a temp file, the reader's `ZipFile` is
                // closed and the original deleted first. An `IOException` there deletes the temp
                // file, ignoring any error from that, and is rethrown. Otherwise `copyFrom` runs
                // on the temp file with the archive, a new `ZipFile` is opened on the archive's
                // file, and the reader takes the new handle and listing.
                if (override)
                {
                        if ((archive instanceof SevenZSource))
                        {
                                try
                                {
                                        ((ZipFile) reader.owner).close();
                                        archive.delete();
                                }
                                catch (IOException e)
                                {
                                        try
                                        {
                                                streamFile.delete();
                                        }
                                        catch (Throwable ex)
                                        {
                                        }
                                        throw e;
                                }

                                streamFile.copyFrom(archive);

                                reader.owner = new ZipFile(((SevenZSource) archive).toFile());
                                reader.buffer = tmpBuffer;
                                reader.cache = tmpCache;
                        }
                        else if (archive instanceof Metadata)
                        {
                                ((Metadata) targetFile).flush(true);
                                ((Metadata) targetFile).commit();
                        }
                }
        }

        /**
         * Works like the zip writer, but through Commons Compress reflection and a
         * `SevenZOutputFile` opened on `streamFile`'s local file. Kept entries are written as new
         * 7z entries that copy the name, the directory flag and, when present, the modification
         * date. Only non-directory entries get data and a `closeArchiveEntry`. Data comes from the
         * entry's copy or, failing that, from the open `SevenZFile`.
         */
        private static void write7zArchive(ArchiveState reader, VirtualFile archive, VirtualFile targetFile, ObjectArrayList sourceEntries, ObjectArrayList sourceStores, ObjectHashMap ignoredEntries) throws Exception, SQLException
        {
                System.out.println("Not test or enable ");

                Class SevenZArchiveEntry = Class.forName("org.apache.commons.compress.archivers.sevenz.SevenZArchiveEntry");
                Method methodSetName = SevenZArchiveEntry.getMethod("setName", new Class[]
                {
                        String.class
                });

                ObjectArrayList tmpBuffer = new ObjectArrayList(32);
                ObjectHashMap tmpCache = new ObjectHashMap(32, true);
                // Each new entry gets a fresh `SevenZArchiveEntry` carrying only its name as a
                // placeholder. That keeps the new names out of the copy loop and supplies their
                // names later.
                for (int i = 0; i < sourceEntries.size(); i++)
                {
                        ArchiveEntry ae = (ArchiveEntry) sourceEntries.get(i);
                        tmpBuffer.add(ae.path2);
                        Object ze = SevenZArchiveEntry.newInstance();
                        methodSetName.invoke(ze, ae.path2);
                        tmpCache.put(ae.path2, ze);
                }

                boolean override = archive.equals(targetFile);

                // The output target is chosen the same way as for zip: a temp file when a
                // `SevenZSource` archive overwrites itself, and the target otherwise.
                VirtualFile streamFile = override ? (((archive instanceof SevenZSource)) ? archive.createTempFile() : targetFile) : targetFile; // 保持目标不变

                Class SevenZFile = Class.forName("org.apache.commons.compress.archivers.sevenz.SevenZFile");
                Class SevenZOutputFile = Class.forName("org.apache.commons.compress.archivers.sevenz.SevenZOutputFile");
                Method methodGetName = SevenZArchiveEntry.getMethod("getName", null);
                SevenZArchiveEntry.getMethod("getSize", null);
                Method methodIsDirectory = SevenZArchiveEntry.getMethod("isDirectory", null);
                Method methodSetDirectory = SevenZArchiveEntry.getMethod("setDirectory", new Class[]
                {
                        boolean.class
                });
                Method methodLastModified = SevenZArchiveEntry.getMethod("getLastModifiedDate", null);
                Method methodSetLastModifiedDate = SevenZArchiveEntry.getMethod("setLastModifiedDate", new Class[]
                {
                        Date.class
                });

                Object out7z = SevenZOutputFile.getConstructor(new Class[]
                {
                        File.class
                }).newInstance(new Object[]
                {
                        ((SevenZSource) streamFile).toFile()
                });

                Method methodWrite = SevenZOutputFile.getMethod("write", new Class[]
                {
                                byte[].class, int.class, int.class
                });
                Method methodCloseArchiveEntry = SevenZOutputFile.getMethod("closeArchiveEntry", null);
                Method methodClose = SevenZOutputFile.getMethod("close", null);

                byte[] buffer = new byte[1024];

                int ret;
                // Old entries are skipped when their name is being replaced or is listed in
                // `ignoredEntries`. Everything else is copied in archive order.
                for (int i = 0; i < reader.buffer.size(); i++)
                {
                        String name = (String) reader.buffer.get(i);
                        if (!tmpCache.containsKey(name) && (ignoredEntries == null || !ignoredEntries.containsKey(name)))
                        {
                                Object obj = reader.cache.get(name);
                                if (obj instanceof ArchiveEntry)
                                        obj = ((ArchiveEntry) obj).holder;

                                InputStream is = null;
                                if (obj instanceof EntryInfo)
                                {
                                        if (((EntryInfo) obj).file != null)
                                                is = ((EntryInfo) obj).file.openInputStream(false);
                                        obj = ((EntryInfo) obj).entry;
                                }

                                Object ze = obj;
                                Object ze7z = SevenZArchiveEntry.newInstance();

                                // The name and directory flag are copied from the old entry
                                // through the reflected getters.
                                String zeName = (String) methodGetName.invoke(ze, null);
                                methodSetName.invoke(ze7z, zeName);

                                Boolean dir = (Boolean) methodIsDirectory.invoke(ze, null);
                                methodSetDirectory.invoke(ze7z, dir);

                                // An entry written without a date, such as a new one, has none to copy.
                                if (((Boolean) SevenZArchiveEntry.getMethod("getHasLastModifiedDate", null).invoke(ze, null)).booleanValue())
                                        methodSetLastModifiedDate.invoke(ze7z, (Date) methodLastModified.invoke(ze, null));

                                SevenZOutputFile.getMethod("putArchiveEntry", new Class[]
                                {
                                    ze7z.getClass()
                                }).invoke(out7z, new Object[]
                                {
                                    ze7z
                                });

                                if (!dir.booleanValue())
                                {
                                        // Without a copy, `findEntryStream` opens the entry on the
                                        // reader's current `SevenZFile`.
                                        if (is == null)
                                                is = findEntryStream(SevenZFile, reader.owner, SevenZArchiveEntry, ze, zeName);

                                        while ((ret = is.read(buffer)) > 0)
                                        {
                                                methodWrite.invoke(out7z, new Object[]
                                                {
                                                                buffer, new Integer(0), new Integer(ret)
                                                });
                                        }
                                        is.close();
                                        methodCloseArchiveEntry.invoke(out7z, null);
                                }
                                tmpBuffer.add(name);
                                // The new listing keeps the old entry object, not the one just
                                // written. After a reopen, `findEntryStream` therefore has to find
                                // it again by name.
                                tmpCache.put(name, ze);
                        }
                }

                for (int i = 0; i < sourceEntries.size(); i++)
                {
                        // A new entry is written under its placeholder's name, with no date and
                        // with the directory flag left at its default.
                        Object ze = tmpCache.get(((ArchiveEntry) sourceEntries.get(i)).path2);
                        Object ze7z = SevenZArchiveEntry.newInstance();

                        String zeName = (String) methodGetName.invoke(ze, null);
                        methodSetName.invoke(ze7z, zeName);

                        SevenZOutputFile.getMethod("putArchiveEntry", new Class[]
                        {
                            ze7z.getClass()
                        }).invoke(out7z, new Object[]
                        {
                            ze7z
                        });

                        RandomAccessStore stream = (RandomAccessStore) sourceStores.get(i);
                        long pon = 0L;
                        while ((ret = stream.readAt(pon, buffer)) > 0)
                        {
                                methodWrite.invoke(out7z, new Object[]
                                {
                                                buffer, new Integer(0), new Integer(ret)
                                });
                                pon += ret;

                        }
                        methodCloseArchiveEntry.invoke(out7z, null);
                }

                // Closing the `SevenZOutputFile` writes the archive headers. The file is
                // incomplete before this call.
                methodClose.invoke(out7z, null);

                // The self-overwrite is finished as for zip. The old `SevenZFile` is closed as a
                // `Closeable`, a new one is opened on the archive's file, and the reader takes the
                // new listing.
                if (override)
                {
                        if ((archive instanceof SevenZSource))
                        {
                                try
                                {
                                        ((Closeable) reader.owner).close();
                                        archive.delete();
                                }
                                catch (IOException e)
                                {
                                        try
                                        {
                                                streamFile.delete();
                                        }
                                        catch (Throwable ex)
                                        {
                                        }
                                        throw e;
                                }

                                streamFile.copyFrom(archive);

                                reader.owner = SevenZFile.getConstructor(new Class[]
                                {
                                                File.class
                                }).newInstance(new Object[]
                                {
                                                ((SevenZSource) archive).toFile()
                                });
                                reader.buffer = tmpBuffer;
                                reader.cache = tmpCache;
                        }
                        else if (archive instanceof Metadata)
                        {
                                ((Metadata) targetFile).flush(true);
                                ((Metadata) targetFile).commit();
                        }
                }
        }

        /**
         * Finds the entry the open `SevenZFile` knows for `ze` and opens a stream on it. The
         * search stops at the same object, or at the first entry with an equal name, which then
         * replaces `ze`. If neither is found, `ze` is used as passed. `getInputStream` is looked
         * up using the entry's runtime class.
         */
        private static InputStream findEntryStream(Class SevenZFile, Object zip7, Class SevenZArchiveEntry, Object ze, String zeName) throws Exception
        {
                Iterable array = (Iterable) (SevenZFile.getMethod("getEntries", null)).invoke(zip7, null);
                Method method = SevenZArchiveEntry.getMethod("getName", null);
                for (Iterator itor = array.iterator(); itor.hasNext();)
                {
                        Object ze7z = itor.next();
                        if (ze == ze7z)
                                break;
                        String name = ((String) method.invoke(ze7z, null));
                        if (name.equals(zeName))
                        {
                                ze = ze7z;
                                break;
                        }
                }
                InputStream is = (InputStream) (SevenZFile.getMethod("getInputStream", new Class[]
                {
                        ze.getClass()
                })).invoke(zip7, new Object[]
                {
                        ze
                });
                return is;
        }

        /**
         * Rewrites a single-file gzip container. The only content is read from the first source
         * entry's own stream, and `sourceStores` is not used. Any count of source entries other
         * than one is refused with an error.
         */
        private static void writeTarGzArchive(ArchiveState reader, VirtualFile archive, VirtualFile targetFile, ObjectArrayList sourceEntries, ObjectArrayList sourceStores, ObjectHashMap ignoredEntries) throws IOException, SQLException
        {
                if (sourceEntries != null && sourceEntries.size() != 1)
                        throw ErrorFactory.create("For write tar file, you should contact ExampleCorp for support.", 393216);

                boolean override = archive.equals(targetFile);

                VirtualFile streamFile = override ? (((archive instanceof SevenZSource)) ? archive.createTempFile() : targetFile) : targetFile; // 保持目标不变
                GZIPOutputStream zos = new GZIPOutputStream(streamFile.openOutputStream());

                byte[] buffer = new byte[1024];

                int ret;

                InputStream ze = ((VirtualFile) sourceEntries.get(0)).openInputStream(true);

                // A `LobInputStream` is rewound to position 0 so the whole content is compressed,
                // even if it was read before.
                if (ze instanceof LobInputStream)
                        ((LobInputStream) ze).seek(0L);

                while ((ret = ze.read(buffer)) > 0)
                        zos.write(buffer, 0, ret);

                // Closing the `GZIPOutputStream` writes the gzip trailer. It is closed before the
                // source stream.
                zos.close();
                ze.close();

                if (override)
                {
                        // When the archive overwrites itself through a temp file, the still-open
                        // gzip reader is closed, and the archive is deleted if it exists. An
                        // `IOException` there removes the temp file and is rethrown. After
                        // `copyFrom`, the reader gets a new gzip stream over the archive, and its
                        // one-name listing stays as it was.
                        if ((archive instanceof SevenZSource))
                        {
                                try
                                {
                                        if ((reader.owner instanceof GZIPInputStream) || ((reader.owner instanceof NamedGzipStream)))
                                                ((InputStream) reader.owner).close();
                                        if (archive.isAvailable())
                                                archive.delete();
                                }
                                catch (IOException e)
                                {
                                        try
                                        {
                                                streamFile.delete();
                                        }
                                        catch (Throwable ex)
                                        {
                                        }
                                        throw e;
                                }

                                streamFile.copyFrom(archive);
                                reader.owner = openGzip(((SevenZSource) archive).openInputStream(true));
                        }
                        else if (archive instanceof Metadata)
                        {
                                ((Metadata) targetFile).flush(true);
                                ((Metadata) targetFile).commit();
                        }
                }
        }
}
