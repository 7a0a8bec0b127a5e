/*
 * Builds RandomAccessStore objects over the different VirtualFile kinds and creates temporary
 * files. createHandler picks the base store by the file's type; openStream and openStreamWithCache
 * then wrap it in an XPathParser when shouldWrap says so, or else in a buffering or block store
 * when mode bit 0x1000 is set, leaving LockedFileResource stores unwrapped. writeBytes writes a
 * whole value through such a store, and openPath turns a name string into a memory, protocol-typed
 * Metadata or local, possibly in-archive, VirtualFile.
 */
package com.dorlafen.cache;

import java.io.File;
import java.sql.SQLException;

public class DatabaseOpener
{
	public static RandomAccessStore openReader(VirtualFile vf, int type, int mode, CacheConfig config) throws SQLException
	{
	    return openStream(vf, type, mode, config, 2048);
	}
	public static RandomAccessStore openStream(VirtualFile vf, int type, int mode, CacheConfig config, int size) throws SQLException{
		RandomAccessStore store = createHandler(vf.getPath(), vf, type, mode, config, size);
		if(!(store instanceof LockedFileResource)) {
		  if(XPathParser.shouldWrap(store))
		  {
		      try
		      {
		        store = new XPathParser(store, config.wrapOptions == null ? null : config.wrapOptions.parameter);
		      }
		      catch (SQLException e)
		      {
		        // Closing the base store before rethrowing keeps a failed wrap from leaking its
		        // handle.
		        store.close();
		        throw e;
		      }
		  }
		  else
		  
		    if ((mode & 0x1000) != 0)
		    {
				// From version 14 on a MemoryStore stays unbuffered; any other store, or any store
				// before 14, gets a BufferedStore of the given size.
				if ((com.dorlafen.global.CodecExceptions.version < 14) || 
					  (!(store instanceof MemoryStore)))
		        store = new BufferedStore(store, size);
			}
		}
		return store;
	}
	public static RandomAccessStore openStreamWithCache(VirtualFile vf, int type, int mode, CacheConfig config) throws SQLException{
		RandomAccessStore store = createHandler(vf.getPath(), vf, type, mode, config, -1);
		if(!(store instanceof LockedFileResource)) {
		  if(XPathParser.shouldWrap(store))
		  {
		      try
		      {
		        store = new XPathParser(store, config.wrapOptions == null ? null : config.wrapOptions.parameter);
		      }
		      catch (SQLException e)
		      {
		        store.close();
		        throw e;
		      }
		  }
		  else
		  
		    if ((mode & 0x1000) != 0)
		    {
		    	// block size grows with the configured cache size
		    	int n = config.cacheSize / 65536;
		        // Example: cacheSize 2097152 gives n 32, which lies in the 17-to-32 range, so
		        // blocks are 131072 bytes; above 32 they are 262144, and 16 or less gives 65536.
		        if (n > 32)
		        {
		        	n = 4;
		        }
		        else
		        {
		          if (n > 16) {
		        	  n = 2;
		          }
		          else
		          {
		        	  n = 1;
		          }
		        }
		      	store = new BlockStore(store, 65536 * n);
		      }
		}
		return store;
	}
	public static final VirtualFile createTemp(String suffix, CacheConfig config) throws SQLException
	{
		  return createTempWithSize(suffix, config,-1L);
	}	
	protected static final VirtualFile createTempWithSize(String suffix, CacheConfig config, long contentLen) throws SQLException
	  {
	    VirtualFile vf;
	    // Known lengths up to 262144 bytes, or an in-memory config, use a memory file; the unknown
	    // length -1 goes to a disk temp file. Flag 0x400 is added to both kinds.
	    if ((config.inMemory()) || (((contentLen >= 0L) && (contentLen <= 262144L))))
	    {
	        vf = BinarySource.create(false, "MEM" + System.currentTimeMillis(), "TMP", config);
	    }else{
	        vf = new SevenZSource(SevenZSource.createTempFile(suffix, "TMP", config.getTempDir(), true), config);
	    }
	    vf.setFlags(vf.getFlags() | 0x400);
	    return vf;
	  }
	public static final RandomAccessStore openTemp(String suffix, CacheConfig config) throws SQLException
	  {
	    VirtualFile vf = createTemp(suffix, config);
	    return createHandler(vf.getPath(), vf, 3, 4096, config, 2048);
	  }

	protected static RandomAccessStore createHandler(String path, VirtualFile vfile, int type, int mode,  CacheConfig config, int size)  throws SQLException
	{
		// Order matters: ResolvedView extends SevenZSource, so it must be matched before the final
		// SevenZSource casts.
		if(vfile instanceof BinarySource) {
		    return new LockedFileResource(path, null, ((BinarySource) vfile).openChannel(type), type, config.timeoutMillis);
		}else if(vfile instanceof RangeSource) {
			if(vfile instanceof MemorySource) {
				return ((MemorySource) vfile).openStore(type,config.timeoutMillis);
			}
			// A RangeSource that is not a MemorySource is handled as Metadata; format 2 gets a
			// locked channel, and other formats get a store from Metadata.
			if(((Metadata)vfile).getFormat()==2) 
			return new LockedFileResource(path, (Metadata) vfile, ((Metadata) vfile).openChannel(type), type, config.timeoutMillis);
			else
			return Metadata.createStore(path, (Metadata) vfile, type,config);
		}else if(vfile instanceof ArchiveEntry) {
			vfile = ((ArchiveEntry) vfile).resolve(true);
			// A StreamingFile still being filled is read through a PositionedBlobStream over its
			// delegate's store; once it is finished, that store is used directly.
			if ((vfile instanceof StreamingFile)) {
				StreamingFile xf = (StreamingFile) vfile;
				RandomAccessStore sf = createHandler(path, xf.delegate, type, mode, config, size);
				if(xf.isFinished()) {
					return sf;
				}
				return new PositionedBlobStream(sf, xf, config);
			}
			return createHandler(path, vfile, type, mode, config, size);
		}else if(vfile instanceof ResolvedView){
			return new ViewStore(path, (ResolvedView) vfile, type,config.timeoutMillis);
		}
	    // ChannelFileStore needs mode bit 0x1000 clear and version 15 or above, or 14 when not
	    // limited; otherwise StreamFileStore is used.
	    if (((mode & 0x1000) == 0) && ((com.dorlafen.global.CodecExceptions.version >= 15) || ((com.dorlafen.global.CodecExceptions.version >= 14) && (!com.dorlafen.global.CodecExceptions.isLimited()))))
	    {
	      return new ChannelFileStore(path, ((SevenZSource)vfile).getFile(), type, config.timeoutMillis);
	    }
		return new StreamFileStore(path, ((SevenZSource)vfile).getFile(), type, config.timeoutMillis);
	}
	public static final void writeBytes(VirtualFile vfile, byte[] value,int mode,CacheConfig config) throws SQLException{
		RandomAccessStore store=null;
	    // For a SevenZSource with wrapOptions, the header from XPathParser.createHeader is first
	    // written through a separate store, which is closed before the value goes through
	    // openReader.
	    if ((config.wrapOptions != null) && ((vfile instanceof SevenZSource))) {
	        store = DatabaseOpener.createHandler(vfile.getPath(), vfile, 0, mode, config, 2048);
	        try
	        {
	          store.writeAt(0L, XPathParser.createHeader(config.wrapOptions));
	        }
	        finally
	        {
	          store.close();
	        }
	    }
		store = DatabaseOpener.openReader(vfile, 0, mode, config);
		try
	    {
	      // A null or empty value writes EMPTY_BYTES only to a LockedFileResource; other stores
	      // are left untouched.
	      if ((value == null) || (value.length == 0))
	      {
	        if ((store instanceof LockedFileResource)) {
	          store.writeAt(0L, com.dorlafen.global.SqlConstants.EMPTY_BYTES);
	        }
	      }
	      else
	      {
	        store.writeAt(0L, value);
	      }
	    }
	    finally
	    {
	      store.close();
	    }
		
	}

	public static VirtualFile openPath(String zipName, com.dorlafen.global.ThreadPool timerService, CacheConfig config)  throws SQLException{
		VirtualFile result = null;
		int type = VirtualFile.getProtocolType(zipName);
	  	switch(type)
	  	{
	  	case 1:
	  		// The name is whatever follows the first nine characters, one plus the length of
	  		// "_memory_"; with nothing after them a null name is passed.
	  		result = BinarySource.create(true, zipName.length()>1+"_memory_".length()?zipName.substring(1+"_memory_".length()):null, null, config);
	  		break;
	    case 2:
		case 3:
	    case 4:
	    case 5:
	    case 6:
	    case 7:
	    case 8:
	    	{
	    		// only an '@' before the first '/' separates the credentials from the host
	    		int pos=zipName.lastIndexOf('@');
	    		if(pos>0) {
	    			int k = zipName.indexOf('/',VirtualFile.PROTOCOL_PREFIXES[type].length());
	    			// If the first '/' after the prefix comes before the last '@', the last '@'
	    			// before that '/' is used instead; with no '/' at all, k is -1 and pos becomes
	    			// -1, so nothing is split.
	    			if(k<pos) {
	    				pos = zipName.lastIndexOf('@',k);
	    			}
	    		}
	    		if(pos>0) {
		            String name = zipName.substring(pos+1);
		            String user = zipName.substring(VirtualFile.PROTOCOL_PREFIXES[type].length(),pos);
		            String password = null;
		            String extra = null;
		            // The password is split off at the first ':' before ';' is looked for, so
		            // "d;u:p" gives extra "d", user "u" and password "p".
		            int i=user.indexOf(':');
		            if(i>=0) {
		            	password = user.substring(i+1);
		            	user =user.substring(0,i);
		            }
		            i=user.indexOf(';');
		            if(i>=0) {
		            	extra = user.substring(0,i);
		            	user=user.substring(i+1);
		            }
		            // A value that already contains '%' is taken as encoded and is not encoded
		            // again.
		            if(user!=null && user.indexOf('%')<0) user = Uri.encodeComponent(user, type);
		            if(password!=null && password.indexOf('%')<0) password = Uri.encodeComponent(password, type);
		            StringBuffer sb = new StringBuffer();
		            sb.append(VirtualFile.PROTOCOL_PREFIXES[type]);
		            if(extra!=null) sb.append(extra).append(';'); 
		            sb.append(user);
		            if(password!=null) sb.append(':').append(password);
		            sb.append('@').append(name);
		            zipName = sb.toString();
	    		}
	    	}
	    	result = Metadata.open(type, zipName,null,timerService,config);
	    	break;
	    default:
	    {
	    	File file = new File(zipName);
	    	try {
	    		file = file.getCanonicalFile();
	    	} catch (Exception ex) {
	    	}
	    	if((!file.exists())){
	    		// A missing path may name an entry inside an archive: the part before the
	    		// separator is opened as the archive and the rest, if any, as the child name; if
	    		// that archive is unavailable, a SevenZSource over the missing path is returned.
	    		int index = SevenZSource.findArchiveSeparatorIndex(zipName);
	    	    if(index>0){
	    			SevenZSource sf = new SevenZSource(new File(zipName.substring(0,index)),config);
	    			if(sf.isAvailable()){
	    				if(zipName.length()>index+1) {
	    					return sf.getChildByName(zipName.substring(index+1));
	    				}
	    				return sf;
	    			}
	    		}
	    	}
	    	result = new SevenZSource(file,config);
	    }
	  	}
		return result;		
	}
	
}
