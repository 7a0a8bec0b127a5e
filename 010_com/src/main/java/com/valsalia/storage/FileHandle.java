/*
 * Pairs a source object with an optional VfsEntry; finalize calls checkDeletable on a DiskFile or
 * IndexedStorage entry, ignoring SQLException, then drops the reference.
 */
package com.valsalia.storage;

import java.io.InputStream;
import java.sql.SQLException;
import java.util.zip.ZipEntry;

class FileHandle {
	protected Object source;
	protected VfsEntry file;

	protected FileHandle(Object source){
		this.source=source;
	}

	/**
	 * No source gives 4; a zip directory, or a non-stream source without a file, gives 2.
	 */
	protected int getType(){
		if(source==null)
			return 4;
		if(source instanceof ZipEntry){
			if(((ZipEntry)source).isDirectory())
				return 2;
			return 1;
		}
		if(source instanceof InputStream || file!=null){
			return 1;
		}
		return 2;
	}

	@Override
	protected void finalize(){
		if(file!=null){
			if((file instanceof DiskFile) || (file instanceof IndexedStorage)){
				try{
					file.checkDeletable();
				}catch(SQLException e){
				}
			}
			file=null;
		}
	}
}
