/*
 * Gives file access on an SMB share through a jcifs SmbFile: opening streams, reporting path, name
 * and parent directory, checking existence and permissions, and deleting. Either constructor
 * builds the SMB URL and the handle. Checked SmbExceptions are rethrown as RuntimeException where
 * the signature declares no exception. After close() the handle is null, so calls that use it
 * fail.
 */
package velvinex.database.io;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;

import jcifs.smb.SmbException;
import jcifs.smb.SmbFile;
import jcifs.smb.SmbFileInputStream;
import jcifs.smb.SmbFileOutputStream;

public class SMBFileManager extends FileManager {

	private SmbFile smbFile;
	private String path;
	private String name;

	public SMBFileManager(String dirpath, String fname) throws Exception {
		super();
		path = dirpath + fname;
		name = fname;
		smbFile = new SmbFile(path);
	}

	public SMBFileManager(String path) throws Exception {
		super();
		this.path = path;
		if (!path.startsWith("smb://"))
			this.path = "smb://" + path;
		smbFile = new SmbFile(this.path);
		// Unlike the other constructor, the name comes from the URL's last component rather than
		// the caller's argument.
		name = smbFile.getName();
	}

	public RandomAccessFile getRandomAccess(String params) throws Exception {
		return null;
	}

	public OutputStream getOutputStream(boolean append) throws Exception {
		// notify listeners that the file is about to be written
		fireEvent(1);
		return new SmbFileOutputStream(this.smbFile, append);
	}

	public InputStream getInputStream() throws Exception {
		return new SmbFileInputStream(this.smbFile);
	}

	public String getPath() {
		return path;
	}

	public String getDirPath() {
		// Falls back to "." when getParent yields null.
		return smbFile.getParent() == null ? "." : smbFile.getParent();
	}

	public DirectoryManager getDir() {
		try {
			return new SMBDirectoryManager(getDirPath());
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public String getName() {
		return name;
	}

	public boolean exists() throws Exception {
		return smbFile.exists();
	}

	public boolean isReadOnly() {
		try {
			return !smbFile.canWrite();
		} catch (SmbException e) {
			throw new RuntimeException(e);
		}
	}

	public boolean isDirectory() {
		try {
			return smbFile.isDirectory();
		} catch (SmbException e) {
			throw new RuntimeException(e);
		}
	}

	public void delete() throws Exception {
		smbFile.delete();
	}

	public void close() {
		smbFile = null;
	}

}
