/*
 * Keeps a list of entry paths and a lock map for an archive-like container, and supplies static
 * helpers for it. listEntries picks the direct children of a directory, and the name helpers
 * compare ignoring case. openZipStreamFrom unpacks an input stream into a temporary resource,
 * either inline or through an AsyncStreamCopy.
 */
package com.valsalia.concurrent;

import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;
import java.util.zip.ZipInputStream;

import com.dorlafen.global.ObjectHashMap;
import com.dorlafen.global.ObjectList;
import com.dorlafen.global.SqlErrors;

class EntryBase
{

	protected ObjectList entries;
	protected ObjectHashMap lock = new ObjectHashMap(32,true);

	Object source; // set to null when released
	protected int openMode;

	protected EntryBase()
	{
		entries = new ObjectList(32);
	}

	/**
	 * Returns the entries directly under path, matched ignoring case, with the prefix stripped; a
	 * null path selects root entries that contain no '/'. For path "a" and entries "a/b", "a/c/d",
	 * "x", only "b" is returned. Returns null, not an empty array, when nothing matches.
	 */
	protected static String[] listEntries( ObjectList list, String path )
	{
		String[] ss = null;

		if( list.length() > 0 )
		{
			if( path != null ) path = path + '/';
			ObjectList list2 = new ObjectList(list.length());

			for( int i = 0; i < list.length(); i++ )
			{
				String entryPath = (String)list.get(i);
				if( path == null )
				{
					if( entryPath.indexOf('/') < 0 ) list2.add(entryPath); // file at root want entry without '/'
				}
				else if( entryPath.toLowerCase().startsWith(path.toLowerCase()) )
				{
					entryPath = entryPath.substring(path.length());

					if( entryPath.length() > 0 )
					{
						if( entryPath.indexOf('/') >= 0 ) continue;

						list2.add(entryPath);
					}
				}
			}

			if( list2.length() > 0 )
			{
				ss = new String[list2.length()];
				list2.setElements(ss);
			}
		}
		return ss;
	}

	protected static boolean namesEqual( String name, String name2 )
	{
		if( name == name2 ) return true;

		if( name == null || name2 == null ) return false;

		return name.toLowerCase().equals(name2.toLowerCase());
	}

	protected static boolean startsWithIgnoreCase( String name, String name2 ) // name2 might be null
	{
		if( name == name2 ) return true;

		if( name == null || name2 == null ) return false;

		if( name.length() < name2.length() ) return false;

		return name.toLowerCase().startsWith(name2.toLowerCase());
	}

	protected void finalize() throws SQLException
	{
		releaseSource();
	}

	protected void releaseSource() throws SQLException
	{
		source = null;
	}

	public void checkCompressMode( int accessMode ) throws SQLException
	{
		switch( accessMode )
		{
			case 0:
			case 1:
			case 2:
			case 3:

				// Access modes 0 to 3 are refused when any of the low five openMode bits is set
				// but bit 0 is clear.
				if( (openMode & 0x1f) != 0 && (openMode & 1) == 0 )
				{
					throw SqlErrors.createSqlException("compress file is readonly except for zip format now",40960);
				}
		}
	}

	protected static ResourcePath openZipStream( String name, long decompSize, InputStream is, StorageConfig config ) throws SQLException
	{
		return openZipStreamFrom(null,name,decompSize,is,config);
	}

	protected static ResourcePath openZipStreamFrom( ResourcePath source, String entryName, long decompSize, InputStream is, StorageConfig config ) throws SQLException
	{
		ResourcePath msf = FileFactory.createTempFile("UNZ",config,decompSize);
		AbstractByteStore dest = FileFactory.wrap(entryName,msf,3,0x1000,config,4096);

		// createTempFile keeps input of at most 256 KiB in a memory file, so only larger input
		// that lands in a FileObject is copied in the background, and the returned copier then
		// holds dest and the stream.
		if( decompSize > 128 * 1024 && msf instanceof FileObject )
		{
			return new AsyncStreamCopy(source,msf,dest,is,decompSize);
		}

		// For a ZipInputStream a read returning 0 also ends the loop; other streams stop only at
		// -1.
		int EOF = -1;
		if( is instanceof ZipInputStream ) EOF = 0;

		byte[] bb = new byte[4096];
		try
		{
			int cb;
			long pos = 0;
			while( (cb = is.read(bb,0,bb.length)) > EOF )
			{
				dest.writeBytesAt(pos,bb,0,cb);
				pos += cb;
			}
			// The stream is closed here only when a source is given; otherwise the caller keeps
			// it.
			if( source != null ) is.close();
		}
		catch( IOException ex )
		{
			throw SqlErrors.createSqlExceptionFromCause(ex,393216);
		}
		finally
		{
			dest.close();
		}

		return msf;
	}
}
