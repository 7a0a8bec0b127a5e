/*
 * Opens the archive behind a FileNode, records each entry path in the inherited entries list and
 * buffer map, and later returns nodes for single entries or writes out a rebuilt zip. open uses a
 * ZipFile for local zip files; otherwise openStreamArchive detects zip, gzip, bzip2 and tar
 * streams by stream class and file name. compressFlags records the kind (1 zip, 2 gzip, 4 tar, 8
 * bzip2), and release, openEntry, resolveFile and rebuild branch on it, while handle holds the
 * open ZipFile or stream. openEntry, resolveFile, listEntries and rebuild each get a FileSession
 * for the node and close it in a finally block; all but listEntries also work while holding that
 * session's lock.
 */
package com.valsalia.concurrent;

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
import com.valsalia.collect.ErrorFactory;
import com.valsalia.collect.ObjectList;
import com.valsalia.collect.RowCache;

/**
 * Reads and rewrites the entries of zip, gzip, bzip2 and tar archives.
 */
public class ArchiveFile extends ArchiveBase
{
	protected FileNode source;
	/**
	 * Cached by the reflective constructor lookups the first time they need it, then shared by all
	 * instances.
	 */
	static Class inputStreamClass;
	
	private ArchiveFile( FileNode base)
	{
		source = base;
	}

	/**
	 * Closes the handle only when one of the four kind bits is set; handle is cleared in finally
	 * even if close throws, so a second call does nothing.
	 */
	protected void release() throws SQLException
	{
		try
		{
			if( handle != null && (compressFlags & 0xf) != 0)
			{
				if( handle instanceof ZipFile)
				{
					((ZipFile)handle).close();
				}
				else if( handle instanceof InputStream)
				{
					((InputStream)handle).close();
				}
			}
		}
		catch( IOException ex)
		{
			throw ErrorFactory.create( ex.toString(), 393216);
		}
		finally
		{
			handle = null;
		}
	}

	/**
	 * Chooses between random access through ZipFile (local zip files) and sequential stream
	 * indexing for everything else.
	 */
	protected static ArchiveFile open( FileNode session) throws SQLException
	{
		ArchiveFile archive;
		InputStream input;
		String name = session.getName();

		try
		{
			// mode bit 1 or a .zip/.jar name means the file is read as a zip archive
			if( (session.getType() & 1) == 0
				&& !name.toLowerCase().endsWith(".zip") && !name.toLowerCase().endsWith(".jar"))
			{
				// Not a zip by mode or name: the raw stream goes to openStreamArchive, which
				// decides by stream class and name.
				return openStreamArchive( session, session.openInputStream(), true);
			}

			if( session instanceof LocalFile)
			{
				// For a local zip the buffer maps each path to the raw ZipEntry rather than an
				// EntryHolder, and content is read later through ZipFile.getInputStream.
				archive = new ArchiveFile( session);
				archive.compressFlags = 1;
				ZipFile zip = new ZipFile( ((LocalFile)session).getFile());
				archive.handle = zip;

				for( Enumeration en = zip.entries(); en.hasMoreElements(); )
				{
					ZipEntry entry = (ZipEntry)en.nextElement();
					String path = normalizeEntryName( entry.getName());
					archive.entries.add( path);
					archive.buffer.put( path, entry);
				}

				return archive;
			}

			input = session.openInputStream();
			// Wrapping ensures openStreamArchive takes its zip branch; a stream that is already a
			// ZipInputStream is not wrapped a second time.
			if( !(input instanceof ZipInputStream))
			{
				input = new ZipInputStream( input);
			}

			return openStreamArchive( session, input, true);
		}
		catch( IOException ex)
		{
			throw ErrorFactory.create(ex, 393216);
		}
	}
	
	/**
	 * Turns backslashes into slashes and drops one trailing slash, so "dir\sub\" becomes
	 * "dir/sub"; the name must be non-empty.
	 */
	private static String normalizeEntryName( String name)
	{
		String path = name.replace( '\\', '/');
		if( path.charAt( path.length()-1) == '/')
		{
			path = path.substring( 0, path.length() - 1);
		}
		
		return path;
	}

	/**
	 * With deep true an unrecognised stream may be wrapped once according to the file name and
	 * passed back in; those inner calls pass false, so the recursion ends after one wrap.
	 */
	private static ArchiveFile openStreamArchive( FileNode session, InputStream input, boolean deep) throws SQLException
	{
		ArchiveFile archive = new ArchiveFile( session);

		try
		{
			if( input instanceof ZipInputStream)
			{
				archive.compressFlags = 1;
				archive.handle = input;
				ZipInputStream zip = (ZipInputStream)input;
				ZipEntry entry;

				// The stream is only readable in order, so each file's content is copied by open
				// while the stream sits on that entry, before getNextEntry moves on; directories
				// keep a holder with a null handle.
				for( ; (entry = zip.getNextEntry()) != null; )
				{
					String path = normalizeEntryName( entry.getName());
					EntryHolder holder = new EntryHolder( entry);
					archive.entries.add( path);
					archive.buffer.put( path, holder);
				
					if( entry.isDirectory())
					{
						continue;
					}

					holder.handle = open(path, zip, session.getOptions());
				}

				return archive;
			}
			else if( input instanceof GZIPInputStream)
			{
				GZIPInputStream gzip = (GZIPInputStream)input;
                // A lone .gz becomes one entry named after the file without its last three
                // characters, e.g. "data.csv.gz" gives "data.csv"; the buffer holds the stream
                // itself. .tar.gz and other names are read as tar.
                if( session.getName().toLowerCase().endsWith(".gz") && !session.getName().toLowerCase().endsWith(".tar.gz"))
				{
					archive.compressFlags = 2;
					archive.handle = gzip;
					String name = session.getName().substring(0, session.getName().length()-3);
					archive.entries.add( name);
					archive.buffer.put( name, gzip);
					return archive;
				}
				archive.compressFlags = 4;
				archive.handle = archive.openTarStream( gzip, session.getOptions());
				return archive;
			}
			else if( input.getClass().getName().equals("org.apache.tools.bzip2.CBZip2InputStream"))
			{
				// Same rule for bzip2: "log.txt.bz2" gives the single entry "log.txt", and
				// .tar.bz2 is read as tar.
				if( session.getName().toLowerCase().endsWith(".bz2") && !session.getName().toLowerCase().endsWith(".tar.bz2"))
				{
					archive.compressFlags = 8;
					archive.handle = input;
					String name = session.getName().substring(0, session.getName().length()-4);
					archive.entries.add( name);
					archive.buffer.put( name, input);
					return archive;
				}
				archive.compressFlags = 4;
				archive.handle = archive.openTarStream( input, session.getOptions());
				return archive;
			}
			else if( input.getClass().getName().equals("org.apache.tools.tar.TarInputStream"))
			{
				archive.compressFlags = 4;
				archive.handle = archive.openTarStream( input, session.getOptions());
				return archive;
			}
			
			// In the inner call an unrecognised stream is not wrapped again; null goes back to the
			// caller.
			if( !deep)
			{
				return null;
			}

			if( session.getName().toLowerCase().endsWith(".zip") || session.getName().toLowerCase().endsWith(".jar"))
			{
				return openStreamArchive( session, new ZipInputStream( input), false);
			}

			if( session.getName().toLowerCase().endsWith(".gz") || session.getName().toLowerCase().endsWith(".tgz"))
			{
				return openStreamArchive( session, new GZIPInputStream( input), false);
			}

			// Any other name that does not end in .bz2 is treated as an uncompressed tar.
			if( !session.getName().toLowerCase().endsWith(".bz2"))
			{
				archive.compressFlags = 4;
				archive.handle = archive.openTarStream( input, session.getOptions());
				return archive;
			}

			// Checks and consumes the two magic bytes before the stream is handed to the bzip2
			// reader; a mismatch fails as an IOException.
			char[] bz = {'B', 'Z'};
			for( int ii=0; ii<bz.length; ii++)
			{
				if( input.read() != bz[ii])
				{
					throw new IOException("Invalid bz2 file " + session.getName());
				}
			}

			try
			{
				// Loaded by reflection so the class is needed only when a bzip2 file is opened;
				// any lookup or construction failure gives the same message.
				Class decompress = Class.forName("org.apache.tools.bzip2.CBZip2InputStream");
				Constructor con = decompress.getConstructor( new Class[]{ inputStreamClass==null ? (inputStreamClass=loadClass("java.io.InputStream")) : inputStreamClass});
				input = (InputStream)con.newInstance( new Object[]{ input});
			}
			catch( Exception ex)
			{
				throw ErrorFactory.create("For BZ2 support, you should download http://www.examplesoft.example/test/tarbz2.jar package.", 393216);
			}

			return openStreamArchive( session, input, false);
		}
		catch( IOException ex)
		{
			throw ErrorFactory.create(ex, 393216);
		}
	}

	/**
	 * Walks every tar entry in order, recording its path and copying each file's content while the
	 * stream sits on it. Here holder.source is the path string, which resolveFile relies on.
	 */
	private InputStream openTarStream( InputStream input, OpenOptions options) throws SQLException
	{
		InputStream tar;
		try
		{
			// Loaded by reflection; if the class is not on the classpath, the generic catch below
			// reports TAR support as unavailable.
			Class inputClass = Class.forName("org.apache.tools.tar.TarInputStream");
			if( input.getClass().getName().equals("org.apache.tools.tar.TarInputStream"))
			{
				tar = input;
			}
			else
			{
				Constructor con = inputClass.getConstructor( new Class[]{ inputStreamClass==null ? (inputStreamClass=loadClass("java.io.InputStream")) : inputStreamClass});
				tar = (InputStream)con.newInstance( new Object[]{ input});
			}

			// A null argument list means the no-argument getNextEntry.
			Method nextEntry = inputClass.getMethod("getNextEntry", null);
			Class entryClass = Class.forName("org.apache.tools.tar.TarEntry");
			Method getName =  entryClass.getMethod("getName", null);
			Method isDirectory = entryClass.getMethod("isDirectory", null);

			for( ;; )
			{
				Object entry = nextEntry.invoke( tar, null); 
                if( entry == null)
				{
					break;
				}

				String path = (String)getName.invoke( entry, null);
				path = normalizeEntryName(path);
				entries.add( path);
				EntryHolder holder = new EntryHolder( path); // holder.source is String (path)
				buffer.put( path, holder);

                if (((Boolean)isDirectory.invoke( entry, null)).booleanValue())
				{
					continue;
				}

				// Content must be captured now, because the next getNextEntry call moves the
				// stream past this entry.
				holder.handle = open(path, tar, options);
			}
			
			// The returned tar stream becomes the archive handle.
			return tar;
		}
		catch( SQLException ex)
		{
			throw ex;
		}
		catch( InvocationTargetException ex)
		{
			Throwable cause = ex.getTargetException();
			if( cause instanceof SQLException)
			{
				throw (SQLException)cause;
			}

			throw ErrorFactory.create(cause, 393216);
		}
		catch( Exception ex)
		{
            throw ErrorFactory.create("For TAR support, you should download http://www.examplesoft.example/test/tarbz2.jar package.", ex, 393216);
		}
	}

	/**
	 * Maps a cookie (a ZipEntry or an entry path) to a readable node, using the approach that fits
	 * the archive kind.
	 */
	protected static FileNode openEntry( FileNode entry, Object cookie) throws SQLException
	{
		FileSession context = null;
		FileNode node = null;

		try
		{
			context = FileSession.of(entry);
			synchronized( context)
			{
				try
				{

					if( (context.archive.compressFlags & 1) != 0)
					{
						if( context.archive.handle instanceof ZipFile)
						{
                            if (cookie instanceof ZipEntry)
                            {
    							InputStream in = ((ZipFile)context.archive.handle).getInputStream((ZipEntry)cookie);
	    						node = openStream( ((ZipEntry)cookie).getName(), entry, in, entry.getOptions(), ((ZipEntry)cookie).getSize());
                            }
                            else
                            {
                                node = StorageFactory.createNode( "EXAMPLESOFT", entry.getOptions(), -1);
                            }
						}
						else if( context.archive.handle instanceof ZipInputStream)
						{
							// Buffer keys are normalised paths, so a ZipEntry cookie is normalised
							// to match; any other cookie is used as the key directly.
							Object key = cookie instanceof ZipEntry ? normalizeEntryName(((ZipEntry)cookie).getName()) : cookie;
							Object otmp = context.archive.buffer.get( key);
							if( otmp instanceof CompressEntry)
							{
								otmp = ((CompressEntry)otmp).entry;
							}
							// Prefers the content captured while indexing; otherwise it reads from
							// wherever the zip stream currently is.
							if( otmp instanceof EntryHolder && ((EntryHolder)otmp).handle != null)
							{
								node = ((EntryHolder)otmp).handle;
							}
							else
							{
								node = open( entry.getName(), (InputStream)context.archive.handle, entry.getOptions());
							}
						}
					}
					else if( ((context.archive.compressFlags & 2) != 0)
						|| ((context.archive.compressFlags & 8) != 0))
					{
						// gzip and bzip2 archives have one entry, so the whole decompressed stream
						// is its content.
						node = open( entry.getName(), (InputStream)context.archive.handle, entry.getOptions());
					}
					else if( (context.archive.compressFlags & 4) != 0)
					{
						Object otmp = context.archive.buffer.get(cookie);
						EntryHolder holder = null;
						if( otmp instanceof EntryHolder)
						{
							holder = (EntryHolder)otmp;
						}
						else if( otmp instanceof CompressEntry)
						{
							holder = ((CompressEntry)otmp).entry;
						}
						// A missing holder or a vanished copy forces a release and a full reopen
						// of the base archive, which indexes and copies everything again before a
						// second lookup; a StreamPumpFile still counts as existing while its copy
						// runs.
						if( holder == null
							|| (holder.handle instanceof LocalFile && !holder.handle.exists())
							|| (holder.handle instanceof StreamPumpFile && !holder.handle.exists()))
						{
							context.archive.release();
							context.archive = open( context.base);
							holder = (EntryHolder)context.archive.buffer.get(cookie);
						}
						// Only an existing copy or a VirtualFile handle is returned; anything else
						// is reported as not found.
						if( holder != null
							&& (((holder.handle instanceof LocalFile) && holder.handle.exists())
							|| ((holder.handle instanceof StreamPumpFile) && holder.handle.exists())
							|| (holder.handle instanceof VirtualFile)))
						{
							node = holder.handle;
						}
						else
						{
							throw ErrorFactory.create("Failed to find " + cookie + " in " + context.base, 393216);
						}
					}
					else
					{
						 throw new SQLException("Inner error for compress file");
					}
				}
				catch( IOException ex)
				{
					throw ErrorFactory.create(ex, 393216);
				}
			}
		}
		finally
		{
			FileSession.closeSession( context, entry.getOptions());
		}

		return node;
	}

	/**
	 * Adds the extension unless the name already ends with it, e.g. "data" with "csv" becomes
	 * "data.csv" and "a.CSV" stays unchanged; ".csv" becomes ".csv.csv" because it is no longer
	 * than the dot plus the extension.
	 */
	protected static FileNode resolveFile( FileNode parent, String name, String ext) throws SQLException
	{
		if( ext != null && ext.length() != 0
			&& (!name.toLowerCase().endsWith("." + ext.toLowerCase()) || name.length() <= ext.length()+1))
		{
			name = name + "." + ext;
		}

		FileNode container = parent;
		String path = name;
		// Inside an unresolved entry the lookup moves to the enclosing archive with a joined path,
		// e.g. "dir" and "a.txt" give "dir/a.txt".
		if( container instanceof CompressEntry && !((CompressEntry)container).isResolved())
		{
			path = ((CompressEntry)parent).path + '/' + name;
			container = container.getArchive();
		}

		CompressEntry child;
		Object otmp = null;
		FileSession context = null;
		try
		{
			context = FileSession.of(container);
			synchronized( context)
			{
				// A cached CompressEntry is reused; otherwise a new one replaces the ZipEntry or
				// holder under this key, which is why other readers of buffer unwrap
				// CompressEntry.entry.
				otmp = context.archive.buffer.get(path);
				if( otmp instanceof CompressEntry)
				{
					child = (CompressEntry)otmp;
				}
				else
				{
					EntryHolder holder = null;
					if( otmp != null)
					{
						holder = otmp instanceof EntryHolder ? (EntryHolder)otmp : new EntryHolder( otmp);
						if( (context.archive.compressFlags & 1) != 0)
						{
							// A zip holder's source is a ZipEntry, and the key is rebuilt from its
							// normalised name.
							path = normalizeEntryName(((ZipEntry)holder.source).getName());
						}
						else if( ((context.archive.compressFlags & 2) != 0)
							|| ((context.archive.compressFlags & 8) != 0))
						{
							// gzip and bzip2 keep the path as given
						}
						else if( (context.archive.compressFlags & 4) != 0)
						{
							path = (String)holder.source;
						}
						else
						{
							throw new SQLException("Inner error for compress file");
						}

					}

					// holder stays null when the path is not in the archive, leaving child.entry
					// null.
					child = new CompressEntry(container, holder, path, ext);
					context.archive.buffer.put( path, child);
				}
			}
		}
		finally
		{
			FileSession.closeSession( context, parent.getOptions());
		}

		// A not-found name with a slash may be a full path under the container: the canonical
		// prefix is matched case-insensitively and removed before retrying, e.g. "/d/a.zip/x.txt"
		// under "/d/a.zip" retries with "x.txt", and the bare prefix returns the container.
		if( child.entry == null && name.indexOf('/') >= 0)
		{
			String basePath = container.getCanonicalPath();
			if( name.toLowerCase().startsWith(basePath.toLowerCase()))
			{
				if( name.length() <= basePath.length() + 1)
				{
					return container;
				}
				return resolveFile( parent, name.substring(basePath.length() + 1), ext);
			}
		}

		return child;
	}

	/**
	 * The list is fetched while the session is open but filtered by listDirectory after it is
	 * closed, without taking the lock.
	 */
	protected static String[] listEntries( FileNode parent, String ext) throws SQLException
	{
		ObjectList names;
		FileSession context = null;
		try
		{
			context = FileSession.of(parent);
			names = context.archive.entries;
		}
		finally
		{
			FileSession.closeSession( context, parent.getOptions());
		}

		return listDirectory( names, ext);
	}

	/**
	 * Only zip archives are rewritten; cents holds the new or changed CompressEntry items, and
	 * chunks holds their ChunkBuffer content at the same indexes.
	 */
	public static void rebuild( FileNode master, FileNode dest, ObjectList cents, ObjectList chunks, RowCache deleted) throws SQLException
	{
		FileSession context = null;
		try
		{
			context = FileSession.of(master);
			synchronized( context)
			{
				try
				{

					if( (context.archive.compressFlags & 1) != 0)
					{
						if( context.archive.handle instanceof ZipFile)
						{
							writeZip( context.archive, master, dest, cents, chunks, deleted);
						}
						else if( context.archive.handle instanceof ZipInputStream)
						{
							writeZip( context.archive, master, dest, cents, chunks, deleted);
						}
					}
					else if( ((context.archive.compressFlags & 2) != 0)
						|| ((context.archive.compressFlags & 8) != 0)
						|| ((context.archive.compressFlags & 4) != 0))
					{
						// nothing is rewritten for gzip, bzip2 and tar archives
					}
					else
					{
						 throw new SQLException("Inner error for compress file");
					}
				}
				catch( IOException ex)
				{
					throw ErrorFactory.create(ex, 393216);
				}
			}
		}
		finally
		{
			FileSession.closeSession( context, master.getOptions());
		}
	}


	/**
	 * Copies the old entries in their original order, skipping those being replaced or deleted,
	 * then appends each new entry from its chunk buffer.
	 */
	private static void writeZip( ArchiveBase archive, FileNode master, FileNode dest, ObjectList cents, ObjectList data, RowCache deleted) throws IOException, SQLException
	{
		boolean same = master.equals(dest);
		// Rewriting a local file in place goes through a temp file, because the open ZipFile is
		// still reading the original.
		if( same && master instanceof LocalFile)
		{
			dest = master.createTempFile("HXTT", "TMP");
		}

		ZipOutputStream sink = new ZipOutputStream( dest.openOutputStream());
		byte[] buffer = new byte[ 1024];
		int count;
		ObjectList newNames = new ObjectList( 32);
		RowCache newEntries = new RowCache( 32, true);

		// Registers the new names first so the copy loop skips the old versions of those entries.
		for( int ii=0; ii<cents.size(); ii++)
		{
			CompressEntry ce = (CompressEntry)cents.get(ii);
			newNames.add( ce.path);
			newEntries.put( ce.path, new ZipEntry( ce.path));
		}

		for( int ii=0; ii<archive.entries.size(); ii++)
		{
			String path = (String)archive.entries.get(ii);
			if( newEntries.containsKey(path)
				|| (deleted != null && deleted.containsKey(path)))
			{
				continue;
			}

			ZipEntry entry;
			InputStream source = null;

			Object otmp = archive.buffer.get(path);
			if( otmp instanceof CompressEntry)
			{
				otmp = ((CompressEntry)otmp).entry;
			}

			// Stream archives supply their captured copy; local zips fall back to ZipFile below.
			if( otmp instanceof EntryHolder)
			{
				if( ((EntryHolder)otmp).handle != null)
				{
					source = ((EntryHolder)otmp).handle.openInputStream();
				}
				otmp = ((EntryHolder)otmp).source;
			}

			entry = (ZipEntry)otmp;

			if( source == null && (archive.handle instanceof ZipFile))
			{
				source = ((ZipFile)archive.handle).getInputStream( entry);
			}

			// Only the name is carried into the written entry; an entry with no source is written
			// empty.
			sink.putNextEntry( new ZipEntry( entry.getName()));
			if( source != null)
			{
				while( (count = source.read(buffer)) > 0)
				{
					sink.write( buffer, 0, count);
				}
				source.close();
			}

			newNames.add(path);
			newEntries.put( path, entry);
		}

		// Pairs cents.get(ii) with data.get(ii), reading each buffer from position 0 and advancing
		// by the bytes read until readAt returns nothing.
		for( int ii=0; ii<cents.size(); ii++)
		{
			ZipEntry entry = (ZipEntry)newEntries.get(((CompressEntry)cents.get( ii)).path);
			sink.putNextEntry( new ZipEntry( entry.getName()));
			ChunkBuffer source = (ChunkBuffer)data.get( ii);

			for( long pos=0; (count = source.readAt(pos, buffer)) > 0; pos += count)
			{
				sink.write( buffer, 0, count);
			}
		}

		sink.closeEntry();
		sink.close();

		if( !same)
		{
			;
		}
		else if( !(master instanceof LocalFile))
		{
			// For a non-local master written in place, dest is pinned and uploaded.
			if( master instanceof FileFactory)
			{
				((FileFactory)dest).setPinned(true);
				((FileFactory)dest).upload();
			}
			else if( master instanceof BufferedFile)
			{
				((BufferedFile)dest).setPinned(true);
				((BufferedFile)dest).upload();
			}
		}
		else
		{
			// The ZipFile is closed before the master is deleted; if that fails, the temp file is
			// removed and the master is kept. On success the temp file takes the master's name, is
			// reopened, and the new name list and ZipEntry map replace the old index.
			try
			{
				((ZipFile)archive.handle).close();
				master.delete();
			}
			catch( IOException ex)
			{
				try
				{
					dest.delete();
				}
				catch( Throwable tex)
				{
				}
				throw ex;
			}
			dest.renameTo( master);
			archive.handle = new ZipFile( ((LocalFile)master).getFile());

			archive.entries = newNames;
			archive.buffer = newEntries;
		}
	}

	/**
	 * Converts the checked ClassNotFoundException into an unchecked error, so it can be used
	 * inside expressions.
	 */
	static Class loadClass( String name)
	{
		try
		{
			return Class.forName(name);
		}
		catch( ClassNotFoundException ex)
		{
			throw new NoClassDefFoundError(ex.getMessage());
		}
	}
}
