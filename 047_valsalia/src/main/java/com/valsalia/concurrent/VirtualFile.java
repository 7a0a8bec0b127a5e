/*
 * File abstraction whose contents live in MemoryStream objects rather than on disk. In-memory
 * files are registered in one static MemoryFileSystem. Its paths set records directories and files
 * that have a stream, and its instances map makes open return the same object for the same name.
 * Contents are created lazily by getStreamFile. resolve, getParentFile, resolveSibling and
 * createTempFile build paths relative to this file and go through open, while names inside a
 * container are handed to DropDatabase.
 */
package com.valsalia.concurrent;

import java.io.InputStream;
import java.io.OutputStream;
import java.sql.SQLException;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicLong;

import com.valsalia.global.ConversionErrors;

public class VirtualFile extends AbstractFile {
    private final static MemoryFileSystem memoryFileSystem = new MemoryFileSystem();
    private final static AtomicLong tempCounter = new AtomicLong();
    /**
     * Root returned by open for a null name: it is in memory with a null path, so its absolute
     * path is "_memory_".
     */
    private final static VirtualFile emptyFile;
    static {
    	VirtualFile vFile = null;
    	try {
	    	Properties prop = new Properties();
	    	prop.put("tmpdir", "_memory_");
	    	vFile = new VirtualFile(true, null, null, new DatabaseInfo(0, null, prop, null));
    	} catch (SQLException e) {
    		
    	}
    	emptyFile = vFile;
    }
	private MemoryStream stream;
	private boolean inMemory;
	private String path;
	private DropDatabase childFile;
	@Override
	public int hashCode() {
		return (this.path==null?0:this.path.hashCode() );
	}
	@Override
	public boolean equals(Object obj){
		if (this==obj) return true;
		if (obj instanceof VirtualFile) {
			return MemoryFileSystem.nameEquals(this.path,((VirtualFile)obj).path);
		}
		return false;
	}
	@Override
	public boolean isSameFile(AbstractFile anotherFile) {
		if (this==anotherFile) return true;
		if (anotherFile instanceof VirtualFile) {
			return MemoryFileSystem.pathEquals(((VirtualFile)anotherFile).getAbsolutePath(), this.getAbsolutePath());
		}
		return false;
	}
	@Override
	public String getAbsolutePath() {
		// Example: the in-memory path "a/t.db" gives "_memory_/a/t.db"; files not held in memory
		// get the "_tmpdir_/" prefix instead.
		if (this.inMemory) return (this.path == null) ? "_memory_" : "_memory_/" + this.path;
		else return "_tmpdir_/" + this.path;
	}
	/**
	 * Appends "." plus the suffix unless the name already ends with it, ignoring case, and is
	 * longer than it. With suffix "db": "t" becomes "t.db", "T.DB" stays as it is, and ".db"
	 * becomes ".db.db".
	 */
	private static String appendExtension(String fileName, String suffix) {
		if (fileName != null && suffix != null) {
			if (suffix.length()==0) return fileName;
			if (!fileName.toLowerCase().endsWith("." + suffix) || fileName.length()<=suffix.length()+1) {				
				fileName = fileName + "." + suffix;
			}
		}
		return fileName;
	}
	private VirtualFile(boolean inMemory, String fileName, String suffix, DatabaseInfo param) {
		this.inMemory = inMemory;
		// The path keeps directories and the extension, while initialize receives only the last
		// segment without it. For example, "dir/t" with "db" stores "dir/t.db" and passes "t".
		this.path = appendExtension(fileName, suffix);
		if (fileName != null) {
			int i = fileName.lastIndexOf('/');
			if (i >= 0) fileName = fileName.substring(i+1);
		}
		initialize(this, fileName, suffix, param);
	}
	@Override
	protected InputStream getInputStream()throws SQLException {
		MemoryStream ist = this.getStreamFile();
		return new MemoryInputStream(ist);
	}
	@Override
	protected OutputStream getOutputStream() throws SQLException {
		MemoryStream ost = this.getStreamFile();
		return new MemoryOutputStream(ost);
	}
	@Override
	public long length() {
		// A file with no stream yet, or whose stream fails to report a length, is treated as 0
		// bytes long.
		try {
			return (this.stream == null) ? 0 : this.stream.length();
		} catch (SQLException exp) {
		}
		return 0;
	}
	@Override
	public long lastModified() {
		return 0;
	}
	@Override
	public boolean isWritable() {
		return true;
	}
	// 1 = file, 2 = directory, 4 = not present
	@Override
	protected int getFileType()  throws SQLException {
		if (this.isExistingFile()) return 1;
		if (this.stream != null) return 1; 
		// A file with a stream is classed as a file before paths is checked, so the entry that
		// getStreamFile adds does not turn it into a directory.
		if (this.inMemory && (this.path == null || memoryFileSystem.paths.contains(this.path))) return 2;
		return 4;
	}
	@Override
	public String[] listChildren() throws SQLException {
		if ((this.getFileType() & 2) != 0)
			return MemoryFileSystem.list(memoryFileSystem.paths, this.path);
		return null;
	}
	/**
	 * Type 1 strips a leading "_memory_/": "_memory_/x" becomes "x", and a bare "_memory_" becomes
	 * the root. Types 2 to 6 go to FileFactory, and any other type except -1 is joined under this
	 * path as a child. Only types -1 and 1 reach the container steps below.
	 */
	@Override
	public AbstractFile resolve(String fileName, String driver) throws SQLException {
		String fn = fileName;
		int fileNameType = getFileNameType(fileName);
		switch (fileNameType) {
			case -1:
				break;
			case 1:
				if (fn.length() >= "_memory_".length() && fn.toLowerCase().startsWith("_memory_")) {
					if (fn.length() == "_memory_".length()) {
						fn = null;
						break;
					}
					fn = fn.substring("_memory_".length()+1);
				}
				break;
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
				return FileFactory.create(fileNameType,fn,driver,this.getDatabaseInfo());
			default:
				if (this.path != null) fn = this.path + '/' + fn;
				return this.createChildFile(fn, driver);
		}
		// The part before the container end is opened. If it is a container, the rest of the name
		// is looked up in it through DropDatabase, or the container itself is returned when
		// nothing follows.
		int i = indexOfContainerEnd(fn);
		if (i > 0) {
			String parent = fn.substring(0, i);
			VirtualFile par = open(this.inMemory, parent, null, this.getDatabaseInfo());
			if (par.isContainer()) {
				if (fn.length() > i + 1) {
					if (par.childFile == null) par.childFile = DropDatabase.forFile(par);
					return DropDatabase.getEntry(par, fn.substring(i + 1), driver);
				} else return par;
			}
		} else if (this.isInContainer()) {
			if (this.childFile == null) this.childFile = DropDatabase.forFile(this); 
			return DropDatabase.getEntry(this, fn, driver);
		}
		return open(this.inMemory, fn, driver, this.getDatabaseInfo());
	}
	@Override
	public AbstractFile getParentFile() throws SQLException {
		// Example: path "a/b/c" gives "a/b"; a top-level path or the root gives the root.
		if (this.path != null) {
			int i = this.path.lastIndexOf('/');
			if (i > 0) return this.createChildFile(this.path.substring(0, i), null);
		}
		return open(this.inMemory, null, null, this.getDatabaseInfo());
	}
	@Override
	public AbstractFile resolveSibling(String fileName, String driver) throws SQLException {
		if (this.path != null) {
			int i = this.path.lastIndexOf('/');
			if (i > 0) {
				return this.createChildFile(this.path.substring(0, i) + '/' + fileName, driver);
			}
		}
		return this.createChildFile(fileName, driver);
	}
	private AbstractFile createChildFile(String fileName, String suffix) throws SQLException {
		// Same extension rule as appendExtension, so open appends nothing further.
		if (suffix != null && suffix.length() != 0
				&& (!fileName.toLowerCase().endsWith("." + suffix) || fileName.length() <= suffix.length() + 1)) {
			fileName = fileName + "." + suffix;
		}
		return open(this.inMemory, fileName, suffix, this.getDatabaseInfo());
	}
	@Override
	public AbstractFile createTempFile(String prefix, String suffix) throws SQLException {
		// A counter keeps names distinct for calls in the same millisecond with the same prefix
		// and suffix.
		String fileName = prefix + System.currentTimeMillis() + "_" + tempCounter.incrementAndGet() + "." + suffix;
		// The temporary file goes into this file's directory, for example "a/" for path "a/t.db".
		if (this.path != null) {
			int i = this.path.lastIndexOf('/');
			if (i > 0) fileName = this.path.substring(0, i) + '/' + fileName;
		}
		return open(this.inMemory, fileName, suffix, this.getDatabaseInfo());
	}
	public MemoryStream getStreamFile(){
		// Created on first use; at that point an in-memory file's path is also recorded in paths.
		if (this.stream == null){
			this.stream = MemoryStream.create(this.getDatabaseInfo(), this.getDatabaseInfo().streamSetting);
			if (this.inMemory) memoryFileSystem.paths.add(this.path);
		}
		return this.stream;
		
	}
	@Override
	protected boolean deleteFile()  throws SQLException {
		// Refused while listChildren returns a listing. Otherwise the file leaves both registries
		// and its stream is released.
		if (this.listChildren() != null) return false;
		if (this.inMemory) {
			memoryFileSystem.paths.remove(this.path);
			memoryFileSystem.instances.delete(this.path);
		}
		if (this.stream != null) {
			this.stream.release();
			this.stream = null;
		}
		return true;
	}
	@Override
	public boolean mkdirs() throws SQLException {
		// Only an absent file can become a directory. Each missing ancestor is recorded, stopping
		// at the first one already present: "a/b/c" with "a" known adds "a/b/c" and "a/b". Files
		// not held in memory record nothing but still return true.
		if ((this.getFileType() & 4) == 0) return false;
		if (this.inMemory) {
			String parent = this.path;
			for (;;) {
				memoryFileSystem.paths.add(parent);
				int i = parent.lastIndexOf('/');
				if (i <= 0) break;
				parent = parent.substring(0, i);
				if (memoryFileSystem.paths.contains(parent)) break;
			}
		}
		return true;
	}
	@Override
	public boolean renameTo(AbstractFile target) throws SQLException {
		if (target instanceof VirtualFile) {
			// The target must not exist. This object takes over the target's path; in memory, its
			// paths entry and its instances slot move with it, so opening the target name
			// afterwards returns this object.
			if ((target.getFileType() & 4) == 0)
				throw ConversionErrors.createException("Failed to rename file " + this + " to an existent " + target + ".", 393216);
			VirtualFile f2 = (VirtualFile)target;
			if (this.inMemory) {
				if (memoryFileSystem.paths.contains(this.path)) {
					memoryFileSystem.paths.remove(this.path);
					memoryFileSystem.paths.add(f2.path);
				}
				memoryFileSystem.instances.delete(this.path);
				memoryFileSystem.instances.put(f2.path, this);
			}
			this.path = f2.path;
			return super.renameTo(target);
		} 
		throw ConversionErrors.createException("Failed to rename file " + this + " to " + target + ".", 393216);
	}
	public static VirtualFile open(boolean inMemory, String fileName, String suffix, DatabaseInfo param) {
		// In memory, the extension is appended before the lookup, so "t" and "t.db" with suffix
		// "db" give the same instance. Files not held in memory are built anew on each call.
		if (fileName == null) return emptyFile;
		VirtualFile file = null;
		if (inMemory) {
			fileName = appendExtension(fileName, suffix);
			file = (VirtualFile)memoryFileSystem.instances.get(fileName);
		}
		if (file == null) {
			file = new VirtualFile(inMemory, fileName, suffix, param);
			if (inMemory) memoryFileSystem.instances.put(file.path, file);
		}
		return file;
	}
}
