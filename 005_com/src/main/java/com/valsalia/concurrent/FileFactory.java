/*
 * Turns path strings into ResourcePath objects and opens byte-store accessors on them. wrap
 * chooses the base accessor from the path's runtime type. open, openWithBuffer and openSized then
 * layer a ParseTable when the store begins with its header, or a cache when flag 0x1000 is set.
 * Temporary resources come from createTempFile, which keeps small or in-memory data in a memory
 * PathFile, and writeAll writes a whole byte array through these layers.
 */
package com.valsalia.concurrent;

import java.io.File;
import java.sql.SQLException;

import com.dorlafen.global.PlatformInfo;
import com.dorlafen.global.SqlTypes;

public class FileFactory
{

	public static AbstractByteStore open( ResourcePath path, int access, int flags, StorageConfig config ) throws SQLException
	{
		// default buffer size 2048
		return openWithBuffer(path,access,flags,config,2048);
	}

	public static AbstractByteStore openWithBuffer( ResourcePath path, int access, int flags, StorageConfig config, int bufferSize ) throws SQLException
	{
		AbstractByteStore fa = wrap(path.getFullPath(),path,access,flags,config,bufferSize);

		// LockedFileResource accessors are returned as wrap built them, with no header check and
		// no cache.
		if( !(fa instanceof LockedFileResource) )
		{
			if( ParseTable.checkHeader(fa) )
			{
				try
				{
					// If the ParseTable constructor fails, the store is closed before rethrowing
					// so it is not left open.
					fa = new ParseTable(fa,config.cryptInfo == null ? null : config.cryptInfo.data);
				}
				catch( SQLException ex )
				{
					fa.close();
					throw ex;
				}
			}
			else if( (flags & 0x1000) != 0 )
			{
				// A MappedFileStorage on Java code 14 or later is returned without the
				// single-block cache.
				if( PlatformInfo.JAVA_VERSION_CODE >= 14 && (fa instanceof MappedFileStorage) )
				{
					return fa;
				}
				fa = new SingleBlockCache(fa,bufferSize);
			}
		}

		return fa;
	}

	public static AbstractByteStore openSized( ResourcePath path, int access, int flags, StorageConfig config ) throws SQLException
	{
		AbstractByteStore fa = wrap(path.getFullPath(),path,access,flags,config,-1);

		if( !(fa instanceof LockedFileResource) )
		{
			if( ParseTable.checkHeader(fa) )
			{
				try
				{
					fa = new ParseTable(fa,config.cryptInfo == null ? null : config.cryptInfo.data);
				}
				catch( SQLException ex )
				{
					fa.close();
					throw ex;
				}
			}
			else if( (flags & 0x1000) != 0 )
			{
				// Page size grows with maxCacheSize: 3 MiB gives dx 48 and 4 units of 64 KiB (256
				// KiB pages), while 1 MiB gives dx 16 and a single 64 KiB unit.
				int dx = config.maxCacheSize / 65536;
				int pageUnits = dx > 32 ? 4 : dx > 16 ? 2 : 1;

				fa = new CachedPageStore(fa,65536 * pageUnits);
			}
		}
		return fa;
	}

	public static final ResourcePath createMemory( String file, StorageConfig config ) throws SQLException
	{
		return createTempFile(file,config,-1);
	}

	protected static final ResourcePath createTempFile( String file, StorageConfig config, long size ) throws SQLException
	{
		// A memory file is used when the config is in-memory or the size is known and at most 256
		// KiB; size -1, as passed by createMemory, otherwise gives a disk temp file.
		if( config.isInMemory() || size >= 0 && size <= 262144 )
			return PathFile.openFile(false,"MEM" + System.currentTimeMillis(),"TMP",config);

		return new FileObject(FileObject.createTemp(file,"TMP",config.getTempDirectory(),true),config);
	}

	// must be close by caller using close
	public static final AbstractByteStore openTempStream( String name, StorageConfig config ) throws SQLException
	{
		ResourcePath path = createMemory(name,config);

		return wrap(path.getFullPath(),path,3,0x1000,config,2048);
	}

	/**
	 * Dispatch is by path type, checked in order; a path matched by none of the earlier branches
	 * must be a FileObject, as the final casts require.
	 */
	protected static AbstractByteStore wrap( String name, ResourcePath path, int access, int flags, StorageConfig config, int bufferSize ) throws SQLException
	{
		if( path instanceof PathFile ) return new LockedFileResource(name,null,((PathFile)path).ensureStorage(),access,config.pageSize);

		if( path instanceof FileHandle )
		{
			if( path instanceof SambaFile )
			{
				return ((SambaFile)path).openAccessor(access,config.pageSize);
			}
			else if( ((RemoteFile)path).getHandleType() == 2 )
			{
				return new LockedFileResource(name,(RemoteFile)path,((RemoteFile)path).getOrOpenStream(access),access,config.pageSize);
			}

			return RemoteFile.createSession(name,(RemoteFile)path,access,config);
		}

		if( path instanceof FieldRef )
		{
			ResourcePath rp2 = ((FieldRef)path).openTarget(true);

			// When the FieldRef target is still being filled by an AsyncStreamCopy, the delegate's
			// accessor is paired with the copier in a FileCursor; once copying is done the
			// delegate's accessor is used directly.
			if( rp2 instanceof AsyncStreamCopy )
			{
				AsyncStreamCopy pc = (AsyncStreamCopy)rp2;
				AbstractByteStore delegater = wrap(name,pc.delegate,access,flags,config,bufferSize);

				if( pc.isDone() == false ) return new FileCursor(delegater,pc,config);

				return delegater; // done copying
			}

			return wrap(name,rp2,access,flags,config,bufferSize);
		}

		if( path instanceof FileViewWrapper )
		{
			return new WrappedFileStorage(name,(FileViewWrapper)path,access,config.pageSize);
		}

		// Without flag 0x1000 the file gets NativeFileStorage or MappedFileStorage depending on
		// the Java version checks; with it, a RandomAccessStore.
		if( (flags & 0x1000) == 0 )
		{
			if( PlatformInfo.JAVA_VERSION_CODE >= 15
					|| PlatformInfo.JAVA_VERSION_CODE >= 14 && !PlatformInfo.isJava18OrLater() )
				return new NativeFileStorage(name,((FileObject)path).toFile(),access,config.pageSize);

			return new MappedFileStorage(((FileObject)path).toFile(),access,config.pageSize,config.pageSize);
		}

		return new RandomAccessStore(name,((FileObject)path).toFile(),access,config.pageSize);
	}

	public static final void writeAll( ResourcePath path, byte[] bb, int flags, StorageConfig config ) throws SQLException
	{
		// With encryption configured, the header is written first through a bare accessor so that
		// the following open finds it and routes the data through a ParseTable.
		if( config.cryptInfo != null && path instanceof FileObject )
		{
			AbstractByteStore sa = wrap(path.getFullPath(),path,0,flags,config,2048);
			try
			{
				sa.writeFully(0L,ParseTable.createHeader(config.cryptInfo));
			}
			finally
			{
				sa.close();
			}
		}

		AbstractByteStore dao = open(path,0,flags,config);
		try
		{
			// Null or empty data writes nothing, except that a LockedFileResource still receives
			// an empty write.
			if( bb != null && bb.length != 0 ) dao.writeFully(0L,bb);
			else if( dao instanceof LockedFileResource )
			{
				dao.writeFully(0L,SqlTypes.EMPTY_BYTES);
			}
		}
		finally
		{
			dao.close();
		}

		dao = null;
	}

	public static ResourcePath fromPath( String path, StorageConfig config ) throws SQLException
	{
		int prefix = ResourcePath.indexOfUrlPrefix(path);

		switch( prefix )
		{
			case 1:
				// The memory name is whatever follows "_memory_" and one separator character; a
				// path no longer than that yields a null name.
				return PathFile.openFile(true,path.length() <= "_memory_".length() + 1 ? null : path.substring("_memory_".length() + 1),null,config);
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
			{
				// The '@' splitting credentials from host is the last one, unless a '/' after the
				// prefix comes before it, in which case the last '@' before that slash is used
				// instead.
				int pos = path.lastIndexOf('@');

				if( pos > 0 )
				{
					int pos2 = path.indexOf('/',ResourcePath.URL_PREFIXES[prefix].length());

					if( pos2 >= 0 && pos2 < pos ) pos = path.lastIndexOf('@',pos2);
				}

				if( pos > 0 )
				{
					String host = path.substring(pos + 1);
					String file = path.substring(ResourcePath.URL_PREFIXES[prefix].length(),pos);
					String protocol = null;
					String password = null;

					// The part before '@' is split at the first ':' into user and password, then
					// at the first ';' into protocol and user; both credentials are
					// percent-encoded unless they already contain '%'.
					pos = file.indexOf(':');
					if( pos >= 0 )
					{
						password = file.substring(pos + 1);
						file = file.substring(0,pos);
					}
					pos = file.indexOf(';');
					if( pos >= 0 )
					{
						protocol = file.substring(0,pos);
						file = file.substring(pos + 1);
					}
					// encode user and password unless they are already percent-encoded
					if( file != null && file.indexOf('%') < 0 ) file = Url.encodeComponent(file,prefix);

					if( password != null && password.indexOf('%') < 0 ) password = Url.encodeComponent(password,prefix);

					StringBuffer sb = new StringBuffer();

					sb.append(ResourcePath.URL_PREFIXES[prefix]);
					if( protocol != null ) sb.append(protocol).append(';');
					sb.append(file);
					if( password != null ) sb.append(':').append(password);
					sb.append('@').append(host);
					path = sb.toString();
				}

				return RemoteFile.openFile(prefix,path,null,config);
			}
			default:
			{
				File f = new File(path);

				try
				{
					// A failure to canonicalize is ignored and the path is used as given.
					f = f.getCanonicalFile(); // resolve . and .. elements
				}
				catch( Exception ex )
				{
				}

				if( !f.exists() )
				{
					// A missing path holding an archive marker is split into the container file
					// and an inner path; the child is returned only when the container is not
					// locked, otherwise a plain FileObject follows.
					int mid = FileObject.findArchiveMarker(path);

					if( mid > 0 )
					{
						FileObject file = new FileObject(new File(path.substring(0,mid)),config);

						if( file.isNotLocked() )
						{
							if( path.length() > mid + 1 ) return file.child(path.substring(mid + 1));

							return file;
						}
					}
				}

				return new FileObject(f,config);
			}
		}
	}
}
