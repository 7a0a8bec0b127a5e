/*
 * Opens a compressed source by its extension and indexes its entries in the inherited entries list
 * and cache map. Zip and jar entries are read on demand from the ZipFile. A plain gz or bz2 file
 * holds one entry, named after the spec and read from the open stream. Tar content, including tgz
 * and gz or bz2 files whose name ends in .tar, is extracted in full at open time into one temp
 * file per file entry. The static helpers get the shared ArchiveFile through
 * CompressedFileHandle.open, synchronize on the handle and release it in finally.
 */
package com.valsalia.storage;

import com.valsalia.global.SQLState;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

class ArchiveFile extends PathSupport
{
    /**
     * Available after the source has been successfully opened.
     */
    Object source;

    private static final int TYPE_ZIP = 1;
    private static final int TYPE_GZ = 2;
    private static final int TYPE_TAR = 3;
    private static final int TYPE_BZ2 = 4;

    /**
     * Chooses how extractEntry and resolveEntry read the source. gz and bz2 files that wrap a tar
     * end up as TYPE_TAR.
     */
    private int archiveType;

    protected ArchiveFile(ArchiveSource spec) throws SQLException
    {
	try
	{
	    // Extensions are compared ignoring case. Any extension other than zip, jar, gz, tgz or bz2
	    // is opened as a plain tar.
	    if (spec.getExtension().equalsIgnoreCase("ZIP")
		|| spec.getExtension().equalsIgnoreCase("JAR"))
	    {
		this.archiveType = TYPE_ZIP;
		ZipFile zf = new ZipFile(spec.getFile());
		this.source = zf;
		Enumeration enums = zf.entries();
		while (enums.hasMoreElements())
		{
		    ZipEntry ze = (ZipEntry) enums.nextElement();
		    // Trailing slashes are trimmed so a directory entry such as "dir/" is stored and
		    // looked up as "dir". The cache maps each name to its ZipEntry.
		    String name = trimTrailingSlash(ze.getName());

		    entries.add(name);
		    cache.put(name, ze);
		}
	    }
	    else if (spec.getExtension().equalsIgnoreCase("GZ")
		     || spec.getExtension().equalsIgnoreCase("TGZ"))
	    {
		this.archiveType = TYPE_GZ;
		GZIPInputStream gis = new GZIPInputStream(new FileInputStream(spec.getFile()));
		this.source = gis;
		String name = spec.getName();
		// A tgz always takes the tar path. A gz takes it only when the spec's name ends in .tar;
		// otherwise the file is one entry read from the GZIP stream.
		if (spec.getExtension().equalsIgnoreCase("GZ")
		    && !name.toUpperCase().endsWith(".TAR"))
		{
		    entries.add(name);
		    // The cache value is the open stream itself, and extractEntry copies the entry from
		    // this same stream.
		    cache.put(name, gis);
		}
		else
		{
		    this.archiveType = TYPE_TAR;
		    // The tar wrapper replaces source, and every entry is extracted by the time this
		    // returns.
		    this.source = openTarStream(gis);
		}
	    }
	    else if (spec.getExtension().equalsIgnoreCase("BZ2"))
	    {
		this.archiveType = TYPE_BZ2;

		// A bz2 file starts with the "BZ" signature
		char[] hdr = new char[] { 'B', 'Z' };
		InputStream is = new FileInputStream(spec.getFile());
		// The two signature bytes are consumed here, so the decompressor receives the stream
		// positioned just after them. A mismatch closes the file and throws IOException.
		for (int x = 0; x < hdr.length; x++)
		{
		    int ch = is.read();
		    if (ch != hdr[x])
		    {
			is.close();
			throw new IOException("Invalid bz2 file " + spec.getName());
		    }
		}

		Class clz;
		InputStream bzis;
		try
		{
		    // The decompressor is loaded by name through reflection, so its class is needed only
		    // at run time. Any failure closes the file and raises SQLException.
		    clz = Class.forName("org.apache.tools.bzip2.CBZip2InputStream");
		    Constructor c = clz.getConstructor(new Class[] {Class.forName("java.io.InputStream")});
		    bzis = (InputStream) c.newInstance(new Object[] {is});
		}
		catch (Exception ex)
		{
		    try
		    {
			is.close();
		    }
		    catch (IOException ignored)
		    {
		    }
		    throw SQLState.SQLException("For BZ2 support, " +
			"you should download http://downloads.example/test/tarbz2.jar package.",
			393216);
		}

		this.source = bzis;
		String name = spec.getName();
		if (!name.toUpperCase().endsWith(".TAR"))
		{
		    entries.add(name);
		    cache.put(name, bzis);
		}
		else
		{
		    this.archiveType = TYPE_TAR;
		    this.source = openTarStream(bzis);
		}
	    }
	    else
	    {
		this.archiveType = TYPE_TAR;
		// The file stream is closed when the tar open fails, because no source holds it in that
		// case.
		InputStream fis = new FileInputStream(spec.getFile());
		try
		{
		    this.source = openTarStream(fis);
		}
		catch (SQLException ex)
		{
		    try
		    {
			fis.close();
		    }
		    catch (IOException ignored)
		    {
		    }
		    throw ex;
		}
	    }
	}
	catch (IOException ex)
	{
	    // An IOException from any branch is wrapped in an SQLException.
	    throw SQLState.SQLException(null, ex, 393216);
	}
    }

    /**
     * Reads all tar entries through reflection and extracts every file
     * entry into its own temporary file.
     */
    private InputStream openTarStream(InputStream is) throws SQLException
    {
	// Every entry goes into entries and cache as an ExtractedEntry. Directory entries keep no
	// file, and each file entry is copied out while the tar stream is positioned on it. The
	// wrapping stream is returned and becomes source. An SQLException from copying passes through
	// unchanged; any other failure, such as a missing class, is wrapped.
	try
	{
	    Class tisClz = Class.forName("org.apache.tools.tar.TarInputStream");
	    Class teClz = Class.forName("org.apache.tools.tar.TarEntry");
	    Constructor c = tisClz.getConstructor(new Class[] {Class.forName("java.io.InputStream")});
	    is = (InputStream) c.newInstance(new Object[] {is});
	    Method m_getNextEntry = tisClz.getMethod("getNextEntry", null);
	    Method m_getName = teClz.getMethod("getName", null);
	    Method m_isDirectory = teClz.getMethod("isDirectory", null);
	    for (;;)
	    {
		Object entry = m_getNextEntry.invoke(is, null);
		if (entry == null)
		    break;

		String name = (String) m_getName.invoke(entry, null);
		name = trimTrailingSlash(name);

		entries.add(name);
		ExtractedEntry ee = new ExtractedEntry(name);
		cache.put(name, ee);

		boolean isDir = ((Boolean) m_isDirectory.invoke(entry, null)).booleanValue();
		if (isDir)
		    continue;

		// Reading to -1 here copies only the current entry, because the tar stream reports end of
		// data at each entry boundary.
		ee.file = copyToTempFile(is);
	    }
	}
	catch (SQLException ex)
	{
	    throw ex;
	}
	catch (Exception ex)
	{
	    throw SQLState.SQLException("For TAR support, " +
		"you should download http://downloads.example/test/tarbz2.jar package.", ex, 393216);
	}

	return is;
    }

    /**
     * Closes whichever kind of source is held. Source becomes null even when close fails, and the
     * IOException is rethrown as SQLException.
     */
    protected void closeSource() throws SQLException
    {
	try
	{
	    if (source instanceof ZipFile)
	    {
		((ZipFile) source).close();
	    }
	    if (source instanceof InputStream)
	    {
		((InputStream) source).close();
	    }
	}
	catch (IOException ex)
	{
	    throw SQLState.SQLException(ex.toString(), 393216);
	}
	finally
	{
	    source = null;
	}
    }

    /**
     * Copies the stream in 4096-byte chunks into a new temp file in the default options' temp
     * directory. The input stream is left open for the caller, and the output file is closed on
     * both the normal and the failing path.
     */
    private static File copyToTempFile(InputStream is) throws SQLException
    {
	File tmpFile = CompressibleSpec.createTempFile("UNZ", "TMP", CompressedFileHandle.defaultOptions.getTempDirectory(), true);
	RandomAccessFile raf = new CompressibleSpec(tmpFile).openRandomAccess("rw");

	try
	{
	    byte[] buff = new byte[4096];
	    for (;;)
	    {
		int bytes = is.read(buff, 0, buff.length);
		if (bytes == -1)
		    break;
		raf.write(buff, 0, bytes);
	    }
	    raf.close();

	}
	catch (IOException ex)
	{
	    try
	    {
		raf.close();
	    }
	    catch (IOException ignored)
	    {
	    }
	    throw SQLState.SQLException(null, ex, 393216);
	}

	return tmpFile;
    }

    /**
     * Returns a file holding the entry's bytes. Zip entries get a fresh copy through their own
     * entry stream, gz and bz2 copy from the shared source stream, and tar returns the file
     * extracted at open time.
     */
    protected static File extractEntry(ArchiveSource spec, Object entry) throws SQLException
    {
	CompressedFileHandle sh = null;
	InputStream is = null;
	File ret = null;
	try
	{
	    sh = CompressedFileHandle.open(spec);
	    synchronized (sh)
	    {
		try
		{
		    switch (sh.session.archiveType)
		    {
		    case TYPE_ZIP:
			is = ((ZipFile) sh.session.source).getInputStream((ZipEntry) entry);
			ret = copyToTempFile(is);
			is.close();
			break;

		    case TYPE_GZ:
		    case TYPE_BZ2:
			ret = copyToTempFile((InputStream) sh.session.source);
			break;

		    case TYPE_TAR:
			Object oo = sh.session.cache.get(entry);
			ExtractedEntry ee = null;
			// resolveEntry may already have replaced the raw ExtractedEntry with a
			// CompressedFileEntry, whose owner holds the extraction.
			if (oo instanceof ExtractedEntry)
			    ee = (ExtractedEntry) oo;
			else if (oo instanceof CompressedFileEntry)
			    ee = ((CompressedFileEntry) oo).owner;

			// Temporary file is gone: reopen the archive to extract again
			if (ee == null || !ee.file.isFile())
			{
			    // Reopening runs openTarStream again, re-extracting every entry, and replaces the
			    // session on the shared handle. The fresh cache therefore holds plain
			    // ExtractedEntry values.
			    sh.session.closeSource();
			    sh.session = new ArchiveFile(sh.source);
			    ee = (ExtractedEntry) sh.session.cache.get(entry);
			}

			if (ee == null || !ee.file.isFile())
			{
			    throw SQLState.SQLException("Failed to find " + entry + " in " + sh.source, 393216);
			}

			ret = ee.file;
			break;

		    default:
			throw new SQLException("Inner error for compress file");
		    }
		}
		catch (IOException ex)
		{
		    throw SQLState.SQLException(null, ex, 393216);
		}
	    }
	}
	finally
	{
	    CompressedFileHandle.release(sh);
	}
	return ret;
    }

    /**
     * @param childName Could be a simple file name such as test.txt, child name in ZIP, TAR etc.
     */
    protected static ArchiveSource resolveEntry(ArchiveSource spec, String childName, String againstExtension) throws SQLException
    {
	// Appends the extension unless the name already ends with it. With extension "TXT", "t"
	// becomes "t.TXT" and "a.TXT" is kept, while ".TXT" is too short to count as a match and
	// becomes ".TXT.TXT".
	if (againstExtension != null && againstExtension.length() != 0)
	{
	    if (!childName.toUpperCase().endsWith("." + againstExtension)
		|| childName.length() <= againstExtension.length() + 1)
	    {
		childName = childName + "." + againstExtension;
	    }
	}
	String actualName = childName;

	ArchiveSource nspec = spec;
	// A child of an entry is looked up by its full path in the archive that holds the entry.
	if (spec instanceof CompressedFileEntry)
	{
	    // If spec is an instance of CompressedFileEntry, it's child too.
	    // Make full path name
	    actualName = ((CompressedFileEntry) spec).path + '/' + childName;
	    nspec = spec.getParent();
	}

	CompressedFileHandle sh = null;
	CompressedFileEntry cfe;
	try
	{
	    sh = CompressedFileHandle.open(nspec);
	    synchronized (sh)
	    {
		// The value may be a CompressedFileEntry from an earlier call, an ExtractedEntry for tar,
		// a ZipEntry or stream for zip, gz or bz2, or null for an unknown name.
		Object oo = sh.session.cache.get(actualName);

		if (oo instanceof CompressedFileEntry)
		{
		    cfe = (CompressedFileEntry) oo;
		}
		else
		{
		    ExtractedEntry ee = null;
		    if (oo instanceof ExtractedEntry)
			ee = (ExtractedEntry) oo;
		    else
			ee = new ExtractedEntry(oo);

		    if (oo != null)
		    {
			switch (sh.session.archiveType)
			{
			case TYPE_ZIP:
			    // For zip, the ZipEntry's own name with the slash trimmed becomes the key.
			    actualName = trimTrailingSlash(((ZipEntry) oo).getName());
			    break;

			case TYPE_GZ:
			case TYPE_BZ2:
			    break;

			case TYPE_TAR:
			    // For existing, use entry's name
			    actualName = (String) ee.entry;
			    break;

			default:
			    throw new SQLException("Inner error for compress file");
			}
		    }

		    cfe = new CompressedFileEntry(nspec, ee, actualName, againstExtension);
		    // Stored back under the name, replacing the raw value, so the next lookup reuses this
		    // object.
		    sh.session.cache.put(actualName, cfe);
		}

	    }
	}
	finally
	{
	    CompressedFileHandle.release(sh);
	}

	// Unknown entry with a path: strip a leading directory name and retry
	if (cfe.owner == null && childName.indexOf('/') >= 0)
	{
	    String directoryName = nspec.getName();
	    if (childName.toUpperCase().startsWith(directoryName.toUpperCase()))
	    {
		if (childName.length() <= directoryName.length() + 1)
		{
		    // This 1 comes from '/'
		    return nspec;
		}
		return resolveEntry(spec, childName.substring(directoryName.length() + 1), againstExtension);
	    }
	}

	return cfe;
    }

    /**
     * The handle is released before listing, and the names come from the session's entries list.
     */
    protected static String[] listChildren(ArchiveSource spec, String path) throws SQLException
    {
	ArchiveFile afile;
	CompressedFileHandle sh = null;
	try
	{
	    sh = CompressedFileHandle.open(spec);
	    afile = sh.session;
	}
	finally
	{
	    CompressedFileHandle.release(sh);
	}

	return listChildren(afile.entries, path);
    }
}
