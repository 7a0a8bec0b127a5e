/*
 * Maps FileNode operations onto java.io.File on the local disk. resolveFile and resolveChild turn
 * names into files while tolerating a missing or differently cased extension, a name with
 * different case on disk, and a child path that repeats the parent's absolute path. getChild sends
 * special locators to memory, factory-made or archive nodes before falling back to openFile. A
 * null file acts as a root: it exists, counts as a directory and has no canonical path.
 */
package com.valsalia.concurrent;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.sql.SQLException;

import com.valsalia.collect.ErrorFactory;
import com.valsalia.collect.TypeConverter;

public class LocalFile extends FileNode {
	/*
	 * 本地文件系统的FileNode实现
	 */
	protected File file;
	private static int tempCounter=0;
	
	public int hashCode() {
		return this.file==null? 0 : this.file.hashCode();
	}
	
	public boolean equals(Object other) {
		if(this==other) return true;
		if(other instanceof LocalFile) {
			return TypeConverter.valuesEqual(this.file,((LocalFile)other).file);
		}else return super.equals(other);
	}
	
	/**
	 * Two files count as the same only when each lies under the other, which after
	 * canonicalisation means their paths are equal.
	 */
	public boolean isSameFile(FileNode other) {
		if(this==other) return true;
		if(other instanceof LocalFile) {
			return isUnder(this.file,((LocalFile)other).file) && isUnder(((LocalFile)other).file,this.file);
		}else return super.isSameFile(other);
	}
	public File getFile() {
		return file;
	}
	protected InputStream openInputStream() throws SQLException {
		try {
			return new FileInputStream(file);
		}catch(IOException e) {
			throw ErrorFactory.wrap(e,393216);
		}
	}

	protected OutputStream openOutputStream() throws SQLException {
		try {
			return new FileOutputStream(file);
		}catch(IOException e) {
			throw ErrorFactory.wrap(e,393216);
		}
	}
	
	public long length() {
		return file.length();
	}

	public long getLastModified() {
		return file.lastModified();
	}
	
	public boolean isReadable() {
		return file.canWrite();
	}
	
	/**
	 * Resolves the name against file as a parent directory, whereas the public constructor wraps
	 * file as given.
	 */
	private LocalFile(File file, String fileName1, String fileTypeName, OpenOptions fileOptions) {
		super();
		this.file = resolveFile(file,fileName1,fileTypeName);
		initNode(this,this.file.getName(),fileTypeName,fileOptions);
	}
	
	public LocalFile(File file,OpenOptions fileOptions) {
		super();
		this.file = file;
		initNode(this,file==null? null : file.getName(),null,fileOptions);
	}

	public RandomAccessFile openRandomAccessFile(String mode) throws SQLException {
		try {
			return new RandomAccessFile(file,mode);
		}catch(IOException e) {
			throw ErrorFactory.create(e.toString(),393216);
		}
	}
	
	public boolean delete() throws SQLException {
		if(file!=null) {
			return file.delete();
		}else return false;
	}

	/**
	 * Only LocalFile targets are accepted. The base-class rename runs only after the disk rename
	 * succeeds, and every other case throws.
	 */
	public boolean renameTo(FileNode newFile) throws SQLException {
		try {
			if(newFile instanceof LocalFile) {
				if(file.renameTo(((LocalFile)newFile).file)) {
					return super.renameTo(newFile);
				}
			}
			throw ErrorFactory.create("Failed to rename file "+this+" to "+ newFile+".",393216);
		}catch(java.lang.SecurityException e) {
			throw ErrorFactory.create(e.toString(),393216);
		}
	}

	
	
	public boolean deleteEmptyDirs()  throws SQLException{
		if(file!=null) {
			return file.mkdirs();
		}else {
			return false;
		}
	}

	private final static File parentOf(final File child) {
		if(child!=null) {
			return child.getParentFile();
		}
		return null;
	}

	/**
	 * Returns true when child, after canonicalisation, is parent or lies beneath it, and a null
	 * parent contains everything. The upward walk stops once the path is no longer than parent's
	 * absolute path, since nothing that short can be under it. If canonicalisation fails, the
	 * path is used as given.
	 */
	private static final boolean isUnder(final File parent, File child) {
		if(parent!=null) {
			File parentFile=parent;
			try{
				parentFile=parent.getCanonicalFile();
			}catch(IOException e) {}
			final int retVal=parentFile.getAbsolutePath().length();
			try{
				if(child!=null) child=child.getCanonicalFile();
			}catch(IOException e) {}
			while(child!=null) {
				if(child.equals(parentFile)) return true;
				if(child.getAbsolutePath().length()<=retVal) return false;
				child=child.getParentFile();
			}
			return false;
		}else return true;
	}



	/**
	 * When the plain join does not exist and child contains a separator, a child that starts with
	 * the parent's canonical path is re-attached relative to the parent. With parent /data,
	 * /data/sub/t.dbf gives /data/sub/t.dbf. /database/x fails the boundary test and stays
	 * /data/database/x. /data or /data/ returns parent itself. If canonicalisation fails, the
	 * plain join is used.
	 */
	private static final File resolveChild(File parent, String child) {
		final File retVal=new File(parent,child);
		// 子路径中含有父目录的绝对路径时,去掉该前缀
		if(!retVal.exists() && parent!=null && (
			child.indexOf('/')>=0 || child.indexOf('\\')>=0
		)) {
			try{
				final String parentPath=parent.getCanonicalPath();
				boolean under=true;
				// Where the separator is not '/', the prefix is compared case-insensitively,
				// character by character, and a '/' in child may match a '\' in the parent path.
				if(File.separatorChar!='/') {
					final String childLower=child.toLowerCase();
					final String parentPathTmp=parentPath.toLowerCase();
					for(int i=0;i<parentPathTmp.length();i++){
						if(i>=childLower.length()) {
							under=false;
							break;
						}
						char a=childLower.charAt(i);
						char b=parentPathTmp.charAt(i);
						if(a!=b) {
							if(a!='/' || b!='\\') {
								under=false;
								break;
							}
						}
					}
				}else {
					under=child.toLowerCase().startsWith(parentPath.toLowerCase());
				}
				// the parent's name must end where the child has a separator
				if(under && child.length()>parentPath.length() && !parentPath.endsWith(File.separator)
					&& child.charAt(parentPath.length())!='/' && child.charAt(parentPath.length())!=File.separatorChar) under=false;
				if(!under) return retVal;
				if(child.length()<=parentPath.length()+1) return parent;
				return new File(parent,child.substring(parentPath.length()));
			}catch(IOException e) {}
		}
		return retVal;
	}
	
	
	/**
	 * Tries, in order: the name as given if it already ends with the extension; the name plus
	 * '.type'; the name plus the upper-cased type, if that is a regular file; then a
	 * case-insensitive scan of the parent directory. For example, data.DBF with type dbf is tried
	 * as is; if it is missing, the name becomes data, and data.dbf, data.DBF and the scan follow.
	 * If nothing matches, the '.type' form is returned even though it does not exist.
	 */
	private static final File resolveFile(final File parent,String fileName1,String fileTypeName) {
		if(fileTypeName!=null) {
			if(fileTypeName.length()==0) {
				fileTypeName=null;
			}else if(fileName1.length()>fileTypeName.length()+1
				&&
				fileName1.charAt(fileName1.length()-fileTypeName.length()-1)=='.'
				&&
				fileName1.toLowerCase().endsWith("."+fileTypeName.toLowerCase())
			) {
				final File retVal=resolveChild(parent,fileName1);
				if(retVal.exists()) {
					return retVal;
				}else {
					fileName1=fileName1.substring(0,fileName1.length()-fileTypeName.length()-1);
				}
			}
		}
		String filename=fileName1;
		if(fileTypeName!=null) filename=filename+"."+fileTypeName;
		File retVal=resolveChild(parent,filename);
		if(!retVal.exists()) {
			if(fileTypeName!=null) {// 再试一次大写的文件类型
				filename=fileName1+"."+fileTypeName.toUpperCase();
				File newFile=resolveChild(parent,filename);
				if(newFile.isFile()) return newFile;
			}
			final File parentDir=parentOf(retVal);
			if(parentDir==null) return retVal;
			// The scan runs on systems whose separator is '/' unless the name starts with two
			// backslashes, and for any name that starts with '//'.
			if((File.separatorChar=='/'&& !filename.startsWith("\\\\"))|| filename.startsWith("//")) {// 按不区分大小写的文件名查找
				final String[] fileList = parentDir.list();
				if(fileList!=null) {
					File file0=null;
					// A match whose name starts with the bare name, compared case-sensitively, is
					// returned at once; otherwise the first case-insensitive match is kept.
					for(int i=0;i<fileList.length;i++){
						File file1=resolveChild(parentDir,fileList[i]);
						if(retVal.getName().equalsIgnoreCase(file1.getName())) {
							if(file1.getName().startsWith(fileName1)) {
								return file1;
							} else if(file0==null) file0=file1;
						}
					}
					if(file0!=null) return file0;
				}
			}
		}
		return retVal;
	}

	public boolean exists() {
		return file!=null? file.exists() : true;
	}
	/**
	 * Returns 1 for a regular file, 2 for a directory or a null file, and 4 for anything else,
	 * including a path that does not exist.
	 */
	protected int getType() throws SQLException {
		if(file==null) return 2;
		else if(file.isFile()) return 1;
		else if(file.isDirectory()) return 2;
		else return 4;
	}

	public String getCanonicalPath() {
		if(file!=null) {
			try {
				return file.getCanonicalPath();
			}catch(IOException e) {
				return file.getAbsolutePath();
			}
		}else return null;
	}

	public String getParentPath() {
		final File parent=parentOf(file);
		if(parent!=null) {
			try {
				return parent.getCanonicalPath();
			}catch(IOException e) {
				return parent.getAbsolutePath();
			}
		}else return null;
	}

	/**
	 * When the path has no parent, this gives a node with a null file, which behaves as an
	 * existing directory.
	 */
	public FileNode getParent() {
		return new LocalFile(parentOf(file),getOptions());
	}

	/**
	 * locatorType classifies the locator. Type 0 drops a matching five-character prefix, or seven
	 * characters when '//' follows it, and then resolves like a plain name. Type 1 opens a memory
	 * file named by whatever follows '_memory_' and one more character, or null if nothing
	 * follows. Types 2 to 6 go to FileFactory. Everything else resolves inside this archive or,
	 * for a plain file, under file.
	 */
	public FileNode getChild(final String child, final String fileExt) throws SQLException {
		String child2=child;
		final int type=locatorType(child2);
		switch(type) {
		case 0:// 去掉协议前缀
			if(child2.length()>5 && child2.toLowerCase().startsWith(protocolPrefixes[0])) {
				int prefixLen=5;
				if(child2.length()>7 && child2.charAt(5)=='/' && child2.charAt(6)=='/') {
					prefixLen=7;
				}
				child2=child2.substring(prefixLen);
			}
			break;
		case 1:
			return VirtualFile.open(
				true,
				child2.length()>"_memory_".length()+1?
					child2.substring("_memory_".length()+1)
					:null,
				fileExt,
				getOptions()
			);
		case 2:
		case 3:
		case 4:
		case 5:
		case 6:
			return FileFactory.open(type,child2,fileExt,getOptions());
		default:break;
		}
		return isArchive()?
			ArchiveFile.resolveFile(this,child2,fileExt):
			openFile(this.file,child2,fileExt,getOptions())
		;
	}
	/**
	 * A name with a positive archiveSplitIndex is split there. If the leading part exists as a
	 * local file, the rest after one separator character is resolved inside it, or the archive
	 * node itself is returned when nothing follows. Otherwise the whole name resolves normally.
	 */
	public static FileNode openFile(File file, String fileName, String fileTypeName, OpenOptions fileOptions) throws SQLException {
		final int len=archiveSplitIndex(fileName);
		if(len>0) {
			final String subLocator=fileName.substring(0,len);
			final LocalFile zipFile=new LocalFile(file,subLocator,null,fileOptions);
			if(zipFile.exists()) {
				if(fileName.length()>len+1) return zipFile.getChild(fileName.substring(len+1),fileTypeName);
				else return zipFile;
			}
		}
		return new LocalFile(file,fileName,fileTypeName,fileOptions);
	}



	/**
	 * The temp file goes in this file's parent directory and is not marked for deletion on exit.
	 */
	public FileNode createTempFile(final String fnameHeader, String fileTypeName) throws SQLException {
		return new LocalFile(
			newTempFile(fnameHeader, fileTypeName, parentOf(this.file), false),
			getOptions()
		);
	}


	public FileNode getSibling(String siblingName, String siblingFileTypeName) {
		return new LocalFile(parentOf(this.file), siblingName, siblingFileTypeName, getOptions());
	}



	public String[] list() throws SQLException {
		switch(getType()) {
		case 1:
			if(isArchive()) {
				return ArchiveFile.listEntries(this,null);
			}
		}
		if(file!=null) return file.list();
		else return null;
	}

	/**
	 * Only when deleteOnExit is set, on calls 1, 13, 25 and so on of the shared counter, parentDir
	 * is cleared of stale temp files: names ending in TMP that start with one of three prefixes
	 * and were last modified more than 180000 ms (three minutes) ago. The file suffix is '.' plus
	 * fileTypeName.
	 */
	public static final File newTempFile(final String fnameHeader, final String fileTypeName, final File parentDir, final boolean deleteOnExit) throws SQLException {
	    if(deleteOnExit) {
		    tempCounter++;
		    // 不时清理目录中过期的临时文件
		    if(tempCounter % 12==1 && parentDir!=null) {
		    	final String strFnames[]=parentDir.list();
			    if(strFnames!=null) {
			    	for(int i=0;i<strFnames.length;i++) {
			    		if(strFnames[i].endsWith("TMP")) {
			    			if(strFnames[i].startsWith("HXTT")||strFnames[i].startsWith("UNZ")
							|| strFnames[i].startsWith("TIDX")
				    		) {
				    			File file1=new File(parentDir.getPath(),strFnames[i]);
				    			if(System.currentTimeMillis()-file1.lastModified()>180000) file1.delete();
				    		}
			    		}
			    	}
			    }
		    }
	    }
	    
		  File theFile;
		  try {
			  theFile=File.createTempFile(fnameHeader,("."+fileTypeName),parentDir);
		  } catch (final IOException e) {
			  throw ErrorFactory.create(e.toString(), 393216);
		  }
		  if(deleteOnExit) theFile.deleteOnExit();
		  return theFile;
	  }


}
