/*
 * Keeps a per-column cache of row indexes, and reads and maintains list files that name sibling
 * storage entries, one per line. putIntoCache fills a lazily created map from Column to index
 * list; collectCached and isCached read it back, and collectCached also draws on the list kept
 * under the null column. The static readEntries, writeEntries and removeEntry work on the list
 * file directly. Reading resolves each line to a sibling entry, writing appends CR LF terminated
 * names, and removing shifts later lines back over the removed one. Subclasses supply release,
 * which finalize calls.
 */
package com.valsalia.sql;

import java.sql.SQLException;

public abstract class FileSetResource extends ClauseLists {
	// objects cached per column
    protected transient com.dorlafen.global.EncodingMap cache=null;


	@Override
	protected void finalize()  throws SQLException {
		 this.release();
	}
	
	public abstract void release() throws SQLException;

	protected void putIntoCache(Object data, Column fromColumn, Object index) throws SQLException {
    	if (index!=null) {
    		synchronized(this) {
    			if (cache==null) {
    				cache=new com.dorlafen.global.EncodingMap();
    			}
    			com.dorlafen.global.ObjectArrayList list= (com.dorlafen.global.ObjectArrayList)cache.get(fromColumn);
    			if (list==null) {
    				list=new com.dorlafen.global.ObjectArrayList(8);
    				cache.put(fromColumn, list);
    			}
    			// Each list holds an index at most once, so caching the same index twice for a
    			// column leaves one entry.
    			if (!list.contains(index)) {
    				list.add(index);
    			}
    		}
    	}
    }
    
    /**
     * Collects entries stored under the null column first, then those of each column in onColumns,
     * skipping duplicates. isComparator selects only ColumnInfo entries; otherwise it
     * selects every other entry. Returns an empty list when nothing is cached.
     */
    public com.dorlafen.global.ObjectArrayList collectCached(Object search, Column[] onColumns, boolean isComparator) throws SQLException {
    	com.dorlafen.global.ObjectArrayList result=new com.dorlafen.global.ObjectArrayList();
    	synchronized(this) {
    	if (cache!=null) {
    		// Entries under the null key go in first with no duplicate check, because putIntoCache
    		// already keeps each list free of repeats; entries from later columns are checked
    		// against everything gathered so far.
    		com.dorlafen.global.ObjectArrayList list= (com.dorlafen.global.ObjectArrayList)cache.get(null);
    		if (list!=null) {
    			for(int i=0; i<list.getSize();i++) {
    				Object obj=list.getElement(i);
    				if (obj instanceof ColumnInfo) {
    					if (isComparator) {
    						result.add(obj);
    					}
    				} else {
    					if (!isComparator) {
    						result.add(obj);
    					}
    				}
    			}
    		}
    		for(int j=0;j<onColumns.length;j++){
    			list= (com.dorlafen.global.ObjectArrayList)cache.get(onColumns[j]);
    			if (list!=null) {
    				for(int i=0; i<list.getSize();i++) {
    					Object obj=list.getElement(i);
    					if (!result.contains(obj)){
    						if (obj instanceof ColumnInfo) {
    	    					if (isComparator) {
    	    						result.add(obj);
    	    					}
    	    				} else {
    	    					if (!isComparator) {
    	    						result.add(obj);
    	    					}
    	    				}
    					}
    				}
    			}
    		}
    	}
      	
    	}
    	return result;
    }
    
    public boolean isCached(Object rowid, Column fromColumn) {
    	// Returns false when nothing was ever cached or fromColumn has no list; only that column's
    	// list is searched, not the null one.
    	if (cache==null) {
    		return false;
    	}
    	com.dorlafen.global.ObjectArrayList list=(com.dorlafen.global.ObjectArrayList)cache.get(fromColumn);
		if (list!=null) {
			return list.contains(rowid);
		}
		return false;
    }
    
    /**
     * Adds each named entry that exists as a file and is not already in lines, and returns how
     * many were added; a container that is not file-like yields 0 without opening anything.
     */
    public final static int readEntries(com.dorlafen.global.ObjectListBase lines, com.valsalia.storage.VfsEntry container, int maxRead, String itemNamesCharset) throws SQLException {
		int count=0;
		if (container.isFileLike()  ) {
			com.valsalia.storage.PositionedStorage file=com.valsalia.storage.StorageFactory.openWithDefaultBuffer(container, 6, maxRead,new com.valsalia.storage.StorageConfig(0, null, null, null));
			try {
			int pos=0;
			int len=0;
			com.dorlafen.global.SerialBuffer temp=new com.dorlafen.global.SerialBuffer(100);
			byte[] buffer2=new byte[512];
			while ((len=file.readLine(pos, temp, buffer2)) > 0) {
				// pos advances by the length readLine reports, so the next call reads the
				// following line; a result of 0 or less ends the loop.
				pos+=len;
				String path=temp.decodeString(itemNamesCharset);
				temp.reset();
				if (path==null || path.length()==0) continue;
				com.valsalia.storage.VfsEntry f=container.siblingNamed(path);
				if (f.getExtension()==null && "cgp".equalsIgnoreCase(container.getExtension())) {	// names without extension in a .cgp list are .ntx files
					f=container.sibling(path, "ntx");
				}
				if (f.isFileLike()) {
					if (!lines.contains(f)) {
						lines.add(f);
						++count;
					}
				}
			}
			} finally {
			file.close();
			file=null;
			}
		} 
		return count;
	}

    
    /**
     * Returns 1 when the list file already held data before the append, else 0; a container that
     * is not a DiskFile gets nothing written.
     */
    public final static int writeEntries(com.dorlafen.global.ObjectListBase lines, com.valsalia.storage.VfsEntry container, int maxRead, String itemNamesCharset) throws SQLException {
		if (container instanceof com.valsalia.storage.DiskFile) {
			com.dorlafen.global.SerialBuffer buffer=new com.dorlafen.global.SerialBuffer(100); 	
			for (int i=0; i<lines.getSize();i++) {
				com.valsalia.storage.VfsEntry item=(com.valsalia.storage.VfsEntry)lines.getElement(i);
				if (item instanceof com.valsalia.storage.DiskFile && item.isFileLike()) {
					String itemName=null;
					if (com.dorlafen.global.ObjectUtil.sameObject(container.getParent(), item.getParent(), false)) {
						itemName=item.getRawPath();
					} else {
						itemName=item.getFullPath();
						String parentName=container.getParentPath();
						// The container's parent path is stripped as a prefix, e.g. parent
						// "/data/" and item "/data/sub/a.ntx" give "sub/a.ntx".
						if (parentName != null && itemName.startsWith(parentName)) {
							itemName=itemName.substring(parentName.length());
						} else {
							// The fallback compares java.io.File paths and also drops the
							// separator after the parent: "/data" and "/data/sub/a.ntx" give
							// "sub/a.ntx"; with no matching prefix the full path stays.
							parentName=((com.valsalia.storage.DiskFile)container.getParent()).getFile().getPath();
							String fullName=((com.valsalia.storage.DiskFile)item).getFile().getPath();
							if (fullName.startsWith(parentName)) {
								itemName=fullName.substring(parentName.length()+1);
							}
						}
					}
					buffer.write(com.dorlafen.global.StringCodec.encode(itemName,itemNamesCharset));
					buffer.writeRawByte((byte)13);buffer.writeRawByte((byte)10);
				}
			}
			// The file is opened only when at least one line was built, and the bytes go after its
			// current end, so existing lines are kept.
			if (buffer.size() >0) {
				com.valsalia.storage.PositionedStorage file=com.valsalia.storage.StorageFactory.openWithDefaultBuffer(container, 3, maxRead, new com.valsalia.storage.StorageConfig(0, null, null, null));
				long pos;
				try {
					pos=file.getSize();
					file.writeAt(pos, buffer.ensureBuffer(buffer.size()), 0, buffer.size());
				} finally {
					file.close();
					file=null;
				}
				return pos>0?1:0;
			}
		} 
		return 0;
	}

	
	/**
	 * Removes the line naming the given item from the list file,
	 * deleting the list file once no line remains.
	 */
	public final static void removeEntry(com.valsalia.storage.VfsEntry container, com.valsalia.storage.VfsEntry item, int maxBuffer, String itemNamesCharset) throws SQLException {
		if (container.isFileLike()) {
			com.valsalia.storage.PositionedStorage file=com.valsalia.storage.StorageFactory.openWithDefaultBuffer(container, 1, maxBuffer, new com.valsalia.storage.StorageConfig(0, null, null, null));
			int pos=0;
			int len=0;
			com.dorlafen.global.SerialBuffer temp=new com.dorlafen.global.SerialBuffer(100);
			byte[] buffer=new byte[512];
			long cut=-1;
			try {
			while ((len=file.readLine(pos, temp, buffer)) > 0) {
				// Once the match is found, each later line is written back at cut followed by CR
				// LF, and cut moves past it, so the lines close up over the removed one.
				if (cut >=0) {	// shift the following lines back
					temp.writeRawByte((byte)13);temp.writeRawByte((byte)10);
					file.writeAt(cut, temp.getBuffer(),0,temp.size());
					cut += temp.size();
					temp.reset();
				} else {
					String path=temp.decodeString(itemNamesCharset);
					temp.reset();
					if (path==null || path.length()==0) {
						pos+=len;
						continue;
					}
					com.valsalia.storage.VfsEntry f=container.siblingNamed(path);
					if (f.getExtension()==null && "cgp".equalsIgnoreCase(container.getExtension())) {	// names without extension in a .cgp list are .ntx files
						f=container.sibling(path, "ntx");
					}
					if (f.equals(item)) {
						cut=pos;
					}
				}
				pos+=len;
			}
			// A cut of -1 means no line matched and the file is left as it was; a positive cut
			// drops the stale tail left after shifting.
			if (cut > 0) {
				file.setLength(cut);
			}
			} finally {
			file.close();
			file=null;
			}
			// cut stays 0 only when the match began at offset 0 and no line followed it, so the
			// emptied file is deleted after it is closed.
			if (cut==0) {
				container.delete();
			}
		}
	}	
}
