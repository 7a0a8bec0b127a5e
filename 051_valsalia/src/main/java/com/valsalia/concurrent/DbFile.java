/*
 * Wraps a java.io.File together with a base name and an extension split from its name, plus a free
 * tag, a flags word and an optional ProxyConnection acting as file manager. The static resolve
 * builds a path from a directory, a base name and an extension, and on request retries a
 * lower-case extension and then a case-insensitive scan of the directory. Type checks and opens
 * prefer an open file manager, except that exists, isFile and isDirectory go straight to java.io
 * when bit 0x400 of flags is set. Without a manager, that bit picks java.io or RandomAccessStorage
 * over JNIFile and NativeFileStore. Derived DbFiles inherit the file manager.
 */
package com.valsalia.concurrent;

import com.valsalia.global.FileList;
import com.valsalia.global.OpenOptions;
import com.valsalia.global.SQLState;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;

public class DbFile
{
	private File file;
	private String baseName;
	private String tag;
	private String extension;
	private int flags;
	/**
	 * Copied into every DbFile made by withExtension, withTag and child, and read by the static
	 * helpers and openRaw.
	 */
	private ProxyConnection fileManager = null;

	public static final int TYPE_UNKNOWN = -1;
	public static final int TYPE_FILE = 1;
	public static final int TYPE_DIRECTORY = 2;

	/**
	 * When lowerCase is set and the name with the suffix is not a regular file, the bare base name
	 * is tried. If that exists it wins and the suffix is dropped, so setFile then splits at the
	 * last dot.
	 */
	public DbFile(File dir,String baseName,boolean lowerCase,String suffix,boolean tryDifferentExtension)
	{
		File fileWithDesiredExtension = resolve(dir,baseName,suffix,tryDifferentExtension);
		if(lowerCase && !fileWithDesiredExtension.isFile())
		{
			File fileWithEmptyExtension = resolve(dir,baseName,null,tryDifferentExtension);

			if(fileWithEmptyExtension.isFile())
			{
				fileWithDesiredExtension = fileWithEmptyExtension;
				suffix = null;
			}
		}
		setFile(fileWithDesiredExtension,suffix);
	}

	public DbFile(File dir,String baseName,String suffix,boolean tryDifferentExtension)
	{
		setFile(resolve(dir,baseName,suffix,tryDifferentExtension),suffix);
	}

	public DbFile(File file,String prefix)
	{
		setFile(file,prefix);
	}

	/**
	 * Splits the name around the last case-insensitive match of '.'+prefix, or around the last dot
	 * when the prefix is empty. For "a.tbl.bak" with prefix "tbl" the match is at 1, giving
	 * baseName "a" and extension "tbl.bak". A match at the start gives a null baseName, a trailing
	 * dot gives a null extension, and no match leaves the whole name as baseName.
	 */
	public void setFile(File file,String prefix)
	{
		if(prefix != null)
			prefix = prefix.toUpperCase();
		this.file = file;
		int i;
		String fileName = file.getName();
		if(prefix == null || prefix.length() == 0)
		{
			i = fileName.lastIndexOf(".");
		}
		else
		{
			prefix = new StringBuffer().append(".").append(prefix).toString();
			i = fileName.toUpperCase().lastIndexOf(prefix);
		}
		if(i >= 0)
		{
			baseName = i == 0?null:fileName.substring(0,i);
			extension = i == fileName.length() - 1?null:fileName.substring(i + 1);
		}
		else
		{
			baseName = fileName;
			extension = null;
		}
	}

	public String toString()
	{
		return file.toString();
	}

	/**
	 * Equality and hash use only the wrapped File; baseName, tag, flags and the file manager are
	 * ignored.
	 */
	public int hashCode()
	{
		return file.hashCode();
	}

	public File getFile()
	{
		return file;
	}

	public File getParentFile()
	{
		return parentOf(file);
	}

	public static final File parentOf(File dir)
	{
		return dir.getParentFile();
	}

	public long lastModified()
	{
		return file.lastModified();
	}

	public String getBaseName()
	{
		return baseName;
	}

	public String getTag()
	{
		return tag;
	}

	public void setTag(String tag)
	{
		this.tag = tag;
	}

	public String getExtension()
	{
		return extension;
	}

	public int getFlags()
	{
		return flags;
	}

	public void setFlags(int value)
	{
		flags = value;
	}

	/**
	 * The files derived here are resolved in the directory that holds this file, not beneath it.
	 */
	public DbFile withExtension(String baseName,String extension,boolean tryDifferentExtension)
	{
		DbFile newFile = new DbFile(getParentFile(),baseName,extension,tryDifferentExtension);
		newFile.setFileManager(fileManager);
		return newFile;
	}

	/**
	 * Keeps this file's base name and swaps only the extension.
	 */
	public DbFile withTag(String extension,boolean tryDifferentExtension)
	{
		DbFile newFile = new DbFile(getParentFile(),getBaseName(),extension,tryDifferentExtension);
		newFile.setFileManager(fileManager);
		return newFile;
	}

	/**
	 * With a null extension, resolve uses baseName exactly as given.
	 */
	public DbFile child(String baseName)
	{
		DbFile newFile = new DbFile(getParentFile(),baseName,null,false);
		newFile.setFileManager(fileManager);
		return newFile;
	}

	public boolean equals(Object other)
	{
		if(other == null || !(other instanceof DbFile))
			return false;
		return file.equals(((DbFile)other).file);
	}

	// falls back to the name taken on its own when it doesn't exist under dir but lies inside it
	private static final File resolveChild(File dir,String fileName)
	{
		File file = new File(dir,fileName);
		if(!file.exists())
		{
			File alt = new File(fileName);
			// new File(fileName) is relative to the working directory unless fileName is absolute,
			// and it is used only when isInside places it within dir.
			if(isInside(dir,alt))
				return alt;
		}
		return file;
	}

	public static final File resolve(File dir,String baseName,String extension,boolean tryDifferentExtension)
	{
		// The name is used as it stands when there is no extension, or when baseName already ends
		// with '.'+extension (ignoring case) and is longer than that. For example, "a.tbl" with
		// "TBL" stays "a.tbl", while ".tbl" with "TBL" becomes ".tbl.TBL".
		if(extension == null || extension.length() == 0 || (baseName.toUpperCase().endsWith(new StringBuffer().append(".").append(extension.toUpperCase()).toString()) &&
				baseName.length() > extension.length() + 1))
			return resolveChild(dir,baseName);

		File normalFile = resolveChild(dir,new StringBuffer().append(baseName).append(".").append(extension).toString());
		// No further search is made when none was asked for, when the separator is a backslash, or
		// when the exact name is a regular file.
		if(!tryDifferentExtension || File.separatorChar == '\\' || normalFile.isFile())
			return normalFile;

		File lowerCaseExt = resolveChild(dir,new StringBuffer().append(baseName).append(".").append(extension.toLowerCase()).toString());

		if(lowerCaseExt.isFile())
			return lowerCaseExt;

		// The directory scanned is the parent of the built path, so a baseName that contains
		// subdirectories scans that subdirectory.
		dir = parentOf(lowerCaseExt);
		if(dir == null)
			return normalFile;

		String[] fileNames = dir.list();
		if(fileNames != null)
		{
			// Every entry whose name equals the wanted name, ignoring case, is a candidate. The
			// first candidate that starts with baseName exactly is returned, otherwise the last
			// one. For base "Data", extension "TBL" and entries "DATA.tbl" and "Data.Tbl", both
			// match and "Data.Tbl" is chosen in either listing order.
			String targetName = normalFile.getName().toUpperCase();
			FileList candidates = new FileList();
			File[] allFiles = new File[fileNames.length];
			for(int i = 0;i < allFiles.length;i++)
			{
				allFiles[i] = resolveChild(dir,fileNames[i]);
				if(targetName.equals(allFiles[i].getName().toUpperCase()))
					candidates.add(allFiles[i]);
			}
			if(candidates.size() > 0)
			{
				for(int i = 0;i < candidates.size();i++)
				{
					lowerCaseExt = (File)candidates.get(i);
					if(lowerCaseExt.getName().startsWith(baseName))
						break;
				}
				return lowerCaseExt;
			}
		}

		// With no match, or when the directory cannot be listed, the exact-case path is returned
		// even though it is not a file.
		return normalFile;
	}

	public static final boolean exists(DbFile docket,int flags)
	{
		return exists(docket.getFile(),flags,docket.getFileManager());
	}

	public static final boolean exists(File file,int flags,ProxyConnection manager)
	{
		// Bit 0x400 of flags checks the path directly with java.io, skipping both the file manager
		// and JNIFile.
		if((flags & 0x400) != 0)
			return file.exists();
		return typeOf(file,flags,manager) != TYPE_UNKNOWN;
	}

	public static final boolean isFile(DbFile docket,int flags)
	{
		return isFile(docket.getFile(),flags,docket.getFileManager());
	}

	public static final boolean isFile(File file,int flags,ProxyConnection manager)
	{
		if((flags & 0x400) != 0)
			return file.isFile();
		return typeOf(file,flags,manager) == TYPE_FILE;
	}

	public static final boolean isDirectory(DbFile docket,int flags)
	{
		return isDirectory(docket.getFile(),flags,docket.getFileManager());
	}

	public static final boolean isDirectory(File file,int flags,ProxyConnection manager)
	{
		if(file == null)
			return false;

		if((flags & 0x400) != 0)
			return file.isDirectory();
		return typeOf(file,flags,manager) == TYPE_DIRECTORY;
	}

	/**
	 * Deletes in array order, and the first failure throws and leaves the later files untouched. A
	 * returned count therefore always equals the array length.
	 */
	public static final int deleteAll(DbFile[] files) throws SQLException
	{
		for(int i = 0;i < files.length;i++)
			deleteFile(files[i]);

		return files.length;
	}

	/**
	 * Returns true or throws: code 212992 when the path is not a regular file, and 393216 when
	 * delete fails or a SecurityException occurs.
	 */
	public static final boolean deleteFile(DbFile docket) throws SQLException
	{
		try
		{
			if(!docket.file.isFile())
				throw SQLState.SQLException(new StringBuffer().append("Failed to delete file ").append(docket.file).append(" because it doesn't exist or isn't a file.").toString(),212992);
			else if(!docket.file.delete())
				throw SQLState.SQLException(new StringBuffer().append("Failed to delete file ").append(docket.file).append(" because it maybe be opened by other objects such as a CONCUR_UPDATABLE resultSet.").toString(),393216);
			else
				return true;
		}
		catch(SecurityException exc)
		{
			throw SQLState.SQLException(exc.toString(),393216);
		}
	}

	/**
	 * Returns true on success; otherwise it throws an SQLException with code 393216.
	 */
	public boolean renameTo(DbFile newName) throws SQLException
	{
		try
		{
			if(!file.renameTo(newName.file))
				throw SQLState.SQLException(new StringBuffer().append("Failed to rename file ").append(file).append(" to ").append(newName.file).append(".").toString(),393216);
			else
				return true;
		}
		catch(SecurityException exc)
		{
			throw SQLState.SQLException(exc.toString(),393216);
		}
	}

	public static final DbFile of(String targetNamePrefix,String extension,File dir) throws SQLException
	{
		// The extension is also the prefix that setFile splits the created name on.
		return new DbFile(BlockFile.createFile(targetNamePrefix,extension,dir),extension);
	}

	/**
	 * A null roofDir accepts everything. Otherwise the canonical form of currentDir is walked
	 * upward until it equals the canonical roofDir, and the walk stops once the path is no longer
	 * than roofDir's. If canonicalization fails, the path is used as given.
	 */
	public static final boolean isInside(File roofDir,File currentDir)
	{
		if(roofDir == null)
			return true;

		try
		{
			roofDir = roofDir.getCanonicalFile();
		}
		catch(IOException exc)
		{}

		int sourceNameLen = roofDir.getAbsolutePath().length();

		if(currentDir != null)
		{
			try
			{
				currentDir = currentDir.getCanonicalFile();
			}
			catch(IOException exc)
			{}
		}

		// Example: with roof /db, current /db/x/y visits /db/x/y, /db/x and /db, and returns true.
		// Current /dbx is longer than /db but not equal to it, and its parent / is no longer than
		// /db, so the result is false.
		for(;currentDir != null;currentDir = parentOf(currentDir))
		{
			if(currentDir.equals(roofDir))
				return true;
			else if(currentDir.getAbsolutePath().length() <= sourceNameLen)
				return false;
		}

		return false;
	}

	public void setFileManager(ProxyConnection manager)
	{
		fileManager = manager;
	}

	public ProxyConnection getFileManager()
	{
		return fileManager;
	}

	/**
	 * get type of the end point pointed by file.
	 * @param file the file to know its type
	 * @param flags open flags
	 * @param fileManager file manager
	 * @return the type constant TYPE_FILE, TYPE_DIRECTORY or TYPE_UNKNOWN
	 */
	public static final int typeOf(File file,int flags,ProxyConnection fileManager)
	{
		// An open file manager answers first, and any IOException from it reads as TYPE_UNKNOWN.
		// Next comes JNIFile unless bit 0x400 is set, and java.io is used last.
		if(fileManager != null && !fileManager.isClosed())
		{
			try
			{
				return fileManager.command71(file.getAbsolutePath());
			}
			catch(IOException exc)
			{
				return TYPE_UNKNOWN;
			}
		}

		if((flags & 0x400) == 0)
			return JNIFile.getType(file.getAbsolutePath());

		if(file.isFile())
			return TYPE_FILE;
		else if(file.isDirectory())
			return TYPE_DIRECTORY;
		else
			return TYPE_UNKNOWN;
	}

	/**
	 * open's flags become openRaw's mode and open's mode becomes openRaw's lockFlags. Bit 0x400 of
	 * mode therefore both picks RandomAccessStorage when there is no manager and adds a
	 * ReadAheadBuffer. A raw file that CryptFile.isCryptFile recognises is wrapped in CryptFile
	 * instead, with a null key when no cipher is set. If that wrapping throws, the raw file is
	 * released before the exception is rethrown.
	 */
	public static FileAccess open(DbFile docket,int flags,int mode,OpenOptions openOptions) throws SQLException
	{
		FileAccess rawFile = openRaw(docket,flags,mode,openOptions.blockSize);
		FileAccess storage = rawFile;

		if(CryptFile.isCryptFile(rawFile))
		{
			try
			{
				storage = new CryptFile(rawFile,
					openOptions.cipher == null?null:openOptions.cipher.key);
			}
			catch(SQLException exc)
			{
				rawFile.release();
				throw exc;
			}
		}
		else if((mode & 0x400) != 0)
			storage = new ReadAheadBuffer(rawFile);

		return storage;
	}

	/**
	 * Works like open, except that the unencrypted buffered case uses CachingStorage sized by
	 * initialBlockSize.
	 */
	public static FileAccess openWithBlockSize(DbFile docket,int flags,int mode,OpenOptions openOptions,int initialBlockSize) throws SQLException
	{
		FileAccess rawFile = openRaw(docket,flags,mode,openOptions.blockSize);
		FileAccess storage = rawFile;

		if(CryptFile.isCryptFile(rawFile))
		{
			try
			{
				storage = new CryptFile(rawFile,
					openOptions.cipher == null?null:openOptions.cipher.key);
			}
			catch(SQLException exc)
			{
				rawFile.release();
				throw exc;
			}
		}
		else if((mode & 0x400) != 0)
			storage = new CachingStorage(rawFile,initialBlockSize);

		return storage;
	}

	protected static FileAccess openRaw(DbFile docket,
		                                int mode,
										int lockFlags,
										int bufferSize
										) throws SQLException
	{
										
	  // An open file manager takes precedence over lockFlags.
	  if(docket.fileManager != null && !docket.fileManager.isClosed())
      return new WrappedFileStore(docket.fileManager,
			                            docket.getFile(),mode,bufferSize);
	  
		if((lockFlags & 0x400) == 0)
			return new NativeFileStore(docket.getFile(),mode,bufferSize);

		return new RandomAccessStorage(docket.getFile(),mode,bufferSize);
	}

	public static final void writeAll(DbFile docket,byte[] content,int flags,OpenOptions openOptions) throws SQLException
	{
		// With a cipher, the header is written at offset 0 through a raw store, and that store is
		// released before open runs CryptFile.isCryptFile on a fresh one.
		if(openOptions.cipher != null){
			FileAccess cipherFile = openRaw(docket,
													  0,
													  flags,
													  openOptions.blockSize);
      try
			{
				cipherFile.writeAt(0,CryptFile.createHeader(openOptions.cipher));
			}
			finally
			{
				cipherFile.release();
			}
		}

		// Passes 1 as open's flags (openRaw's mode) and the caller's flags as open's mode. Null or
		// empty content writes nothing beyond any header.
		FileAccess storage = open(docket,
												    1,
												    flags,
												    openOptions);

		try
		{
			if(content != null && content.length != 0)
				storage.writeAt(0,content);
		}
		finally
		{
			storage.release();
		}

		content = null;
	}
}
