/*
 * Read-only ArchiveSource addressed by a URL string. Its bytes are downloaded in full on the first
 * getContent into a FileBuffer that spills to the temporary directory, or taken from the
 * instance's cache list. The navigation methods build new location strings by cutting or joining
 * at '/' and pass them to open, which splits off an archive prefix. Each method that would change
 * the source throws.
 */
package com.valsalia.storage;

import com.valsalia.global.SQLState;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.URL;
import java.net.URLConnection;
import java.sql.SQLException;

public class UrlFile extends ArchiveSource

{


	/**
	 * Full URL string; it drives equality, the hash, name and the download.
	 */
	private String location;

	/**
	 * Null until getContent downloads or reuses the data.
	 */
	private FileBuffer content;

	//net cache-size limit is 50
	com.valsalia.global.ObjectList cache = new com.valsalia.global.ObjectList();

	/**
	 * Any SQLException, a failed download included, is reported as length 0.
	 */
	public long getLength()
	{
		try
		{
			return getContent() == null ? 0 : getContent().length();
		}
		catch(SQLException e)
		{
			return 0;
		}
	}

	public int hashCode() {return location.hashCode(); }

	/**
	 * Compares locations ignoring case.
	 */
	public boolean equals(Object obj)
	{
		if(this == obj)
			return true;
		if(obj instanceof UrlFile)
		{
			return PathSupport.equalsIgnoreCase(location, ((UrlFile)obj).location);
		}else
		{
			return false;
		}
	}

	/**
	 * True when the other location begins with this one ignoring case, so the same URL or any path
	 * below it matches.
	 */
	public boolean isSameAs(ArchiveSource srcObj)
	{
		if(this == srcObj)
			return true;
		else
		{
			if(srcObj instanceof UrlFile)
			{
				return PathSupport.startsWithIgnoreCase(((UrlFile)srcObj).location, location);
			}else
			{
				return false;
			}
		}
	}

	public String getFullPath() {return location; }

	private UrlFile(String node,String candidates)
	{
		if(node == null)
			return;

		if(candidates != null && candidates.length() != 0 &&
				(!node.toUpperCase().endsWith("." + candidates) || node.length() <= candidates.length()+1)
						&& node.indexOf('?') <= 0 // get method

		)
			node = node + "." + candidates;

		location = node;
		String childPath = node;
		int idx = childPath.lastIndexOf('/');
		if(idx >= 0)
			childPath = childPath.substring(idx + 1);
		initName(this, childPath, candidates);
	}

	/**
	 * Copies the content into a new temporary file in 4096-byte reads until FileBuffer.read
	 * returns -1, and returns that file.
	 */
	public File getFile() throws SQLException {

		File tmp = CompressibleSpec.createTempFile("UNZ", "TMP", CompressedFileHandle.defaultOptions.getTempDirectory(), true);
		RandomAccessFile raf = new  CompressibleSpec(tmp).openRandomAccess("rw");
		try
		{
			byte[] cs = new byte[4096];
			int ccount;
			long iCount = 0;
			while((ccount = getContent().read(iCount, cs, 0, cs.length)) != -1)
			{
				raf.write(cs, 0, ccount);
				iCount += ccount;
			}
			raf.close();
		}catch(IOException e)
		{
			throw SQLState.SQLException(null, e, 393216);
		}
		return tmp;
	}

	protected int getType()
	{
		return 3;
	}

	public String[] list() throws SQLException
	{
		return null;
	}

	public ArchiveSource openChild(String path, String jdoxmlArget)
	throws SQLException
	{
		// Kind 0 opens a memory file named by what follows "_memory_" and one more character, so
		// "_memory_/x" gives "x"; kind 1 or more opens path as a URL of its own; otherwise path is
		// an archive entry or is joined to location with '/'.
		int t = pathKind(path);
		if(t == 0) // kind 0 names an in-memory file
		{
			String node = null;
			if(path.length() > "_memory_".length()+1)
				node = path.substring("_memory_".length()+1);
			return FileDataSpec.createMemoryFile((FileBuffer)null, node, jdoxmlArget);
		}else if(t >= 1)
			return open(path, jdoxmlArget);
		else if(type == ARCHIVE)
			return ArchiveFile.resolveEntry(this, path, jdoxmlArget);
		else
		{
			if(location != null)
				path = location + '/' + path;
			return open(path, jdoxmlArget);
		}
	}

	/**
	 * Drops the last '/' segment; with no '/' after index 0 it opens a null location.
	 */
	public ArchiveSource getParent() throws SQLException
	{
		String node = location;
		if(location != null)
		{
			int idx = location.lastIndexOf('/');
			if(idx > 0)
				node = location.substring(0, idx);
			else
				node = null;
		}
		return open(node, null);
	}

	public ArchiveSource openSibling(String name, String jdoxmlArget)
		throws SQLException
	{
		String node = name;
		if(location != null)
		{
			int i = location.lastIndexOf('/');
			if(i > 0)
				node = location.substring(0, i) + '/' + name;
		}
		return open(node, jdoxmlArget);
	}

	public ArchiveSource createChild(String name, String jdoxmlArget)
		throws SQLException
	{
		throw SQLState.SQLException("url file is readonly now", 40960);
	}

	protected boolean truncate() throws SQLException
	{
		throw SQLState.SQLException("url file is readonly now", 40960);
	}

	public boolean delete() throws SQLException 
	{
		throw SQLState.SQLException("url file is readonly now", 40960);
	}

	public boolean renameTo(ArchiveSource dst) throws SQLException
	{
		throw SQLState.SQLException("url file is readonly now", 40960);
	}

	/**
	 * A cached entry for location is reused and moved to the end of the list; otherwise the URL is
	 * fetched without user interaction and copied in 4096-byte chunks at rising offsets, so bytes
	 * beyond the 4096-byte window spill to the temporary directory.
	 */
	public FileBuffer getContent() throws SQLException
	{
		if(content == null)
		{
			int idx = cache.indexOf(location);
			if(idx >= 0)
			{
				content = ((UrlFile)cache.remove(idx)).content;
				cache.add(this);
			}else
			{
				try
				{
					URL url = new URL(location);
					URLConnection net = url.openConnection();
					net.setAllowUserInteraction(false);
					if(!net.getDoInput())
						net.setDoInput(true);
					net.connect();
					InputStream is = net.getInputStream();
					content = new FileBuffer(CompressedFileHandle.defaultOptions.getTempDirectory(), 8388608);
					byte[] cs = new byte[4096];
					int count;
					long iPt = 0L;
					while((count = is.read(cs, 0, 4096)) != -1)
					{
						content.write(iPt, cs, 0, count);
						iPt += count;
					}

					//trim the cache
					if(cache.size() > 50)
						cache.remove(50);

					cache.add(content);
				}catch(IOException e)
				{
					throw SQLState.SQLException(null, e, 393216);
				}
			}
		}
		return content;
	}

	public static ArchiveSource open(String url, String parma) throws SQLException
	{
		// A positive index splits url into the prefix, opened as a UrlFile, and the remainder
		// opened inside it.
		int idx = ArchiveSource.findArchiveEnd(url);
		if(idx > 0)
		{
			String scheme = url.substring(0, idx);
			UrlFile net = new UrlFile(scheme, null);
			// The '/' after the archive is skipped. The rest is opened as an entry of a UrlFile
			// holding the archive's URL.
			if(url.length() > idx+1)
				return net.openChild(url.substring(idx+1), parma);
			else
				return net;
		}else
			return new UrlFile(url, parma);
	}


}
