/*
 * Keeps state shared by an open compressed archive: an entry buffer, a map, an owner reference
 * cleared on release, and format flags that setMode checks before modes 0 to 3 are allowed. Static
 * helpers list the direct children under a path prefix and compare names ignoring case.
 * openZipEntry copies an entry's stream into a temporary file, chosen as memory or disk by its
 * length, and hands large disk-backed entries to a StreamingFile.
 */
package com.dorlafen.cache;

import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;
import java.util.zip.ZipInputStream;

import com.dorlafen.global.ObjectArrayList;
import com.dorlafen.global.ObjectHashMap;

class ArchiveState
{
	
	protected ObjectArrayList buffer;
	protected ObjectHashMap cache;
	Object owner;
	protected int flags;
	protected ArchiveState()
	{
		this.cache = new ObjectHashMap(32,true);
		this.buffer = new ObjectArrayList(32);		
	}
	
	/**
	 * Returns null rather than an empty array when nothing matches. A null prefix selects
	 * top-level names with no '/'; otherwise the prefix gets a trailing '/', is matched ignoring
	 * case, and only names exactly one level below it are kept. Example: paths a/b, a/c/d and e
	 * give {b} for prefix "a" and {e} for a null prefix.
	 */
	protected static String[] listChildren(ObjectArrayList paths, String prefix)
	  {
	    String[] ret = null;
	    if (paths.size() > 0)
	    {
	      if (prefix != null) {
	        prefix = prefix + '/';
	      }
	      ObjectArrayList l = new ObjectArrayList(paths.size());
	      for (int i = 0; i < paths.size(); i++)
	      {
	        String s = (String)paths.get(i);
	        if (prefix == null)
	        {
	          if (s.indexOf('/') < 0) {
	            l.add(s);
	          }
	        }
	        else if (s.toLowerCase().startsWith(prefix.toLowerCase()))
	        {
	          s = s.substring(prefix.length());
	          if ((s.length() > 0) && (s.indexOf('/') < 0)) {
	            l.add(s);
	          }
	        }
	      }
	      if (l.size() > 0)
	      {
	        ret = new String[l.size()];
	        l.fillArray(ret);
	      }
	    }
	    return ret;
	  }
	/**
	 * Two nulls are equal through the identity check; a single null is never equal.
	 */
	protected static boolean equalsIgnoreCase(String s1, String s2)
	{
	    if (s1 == s2)
	    {
	      return true;
	    }
	    if ((s1 == null) || (s2 == null)) {
	      return false;
	    }
	    return s1.toLowerCase().equals(s2.toLowerCase());
	 }
	
	  protected static boolean startsWithIgnoreCase(String source, String prefix)
	  {
	    if (source == prefix) {
	      return true;
	    }
	    if ((source == null) || (prefix == null)) {
	      return false;
	    }
	    if (source.length() < prefix.length()) {
	      return false;
	    }
	    return source.toLowerCase().startsWith(prefix.toLowerCase());
	  }
	  @Override
	  protected void finalize() throws SQLException{
		  release();
	  }
	  protected void release() throws SQLException{
		  owner = null;
	  }
	  public void setMode(int mode) throws SQLException{
		  switch(mode)
		  {
		    case 0: 
		    case 1: 
		    case 2: 
		    case 3: 
		    {
		    	// Any of the low five flag bits marks a compressed format; of these, only those
		    	// with the lowest bit set may change mode, and the others fail with code 40960.
		    	// Modes other than 0 to 3 pass without any check.
		    	if((flags & 0x1F)!=0) {
			    	if((flags & 1)==0){
			    		throw com.dorlafen.global.ErrorFactory.create("compress file is readonly except for zip format now",  40960);
			    	}
		    	}
		    	break;
		    }
		  }
	  }

	  protected static VirtualFile openZip(String name, long len, InputStream stream, CacheConfig config) throws SQLException
	  {
		  return openZipEntry(null,name,len,stream,config);
	  }
	  protected static VirtualFile openZipEntry(VirtualFile vf, String name, long len, InputStream stream, CacheConfig config) throws SQLException
	  {	
	    VirtualFile vf1 = DatabaseOpener.createTempWithSize("UNZ", config,len);
	    RandomAccessStore store = DatabaseOpener.createHandler(name, vf1, 3, 4096, config,4096);
	    // large entries backed by a disk file are copied through a StreamingFile instead of here
	    if((len>131072L) && (vf1 instanceof SevenZSource)){
			  return new StreamingFile(vf,vf1, store,stream, len);	  
	    }
	    // A ZipInputStream ends the copy when read returns 0 or less; other streams continue
	    // through zero-length reads and stop only at -1.
	    int b = -1;
	    if(stream instanceof ZipInputStream) b=0;
	    byte[] data = new byte[4096];
	    long offset = 0L;
	    int size = -1;
	    try
	    {
	      while ((size = stream.read(data, 0, data.length)) > b)
	      {
	        store.writeRange(offset, data, 0, size);
	        offset += size;
	      }
	      // The stream is closed here only when vf is given; with a null vf, as from openZip, the
	      // caller keeps ownership of it.
	      if(vf!=null)stream.close();
		  return vf1;
	    }
	    catch (IOException ex)
	    {
	      throw com.dorlafen.global.ErrorFactory.create(ex, 393216);
	    }
	    finally
	    {
	      // The store is closed on every path, including an IOException, which becomes error
	      // 393216.
	      store.close();
	    }
	    
	  }

}
