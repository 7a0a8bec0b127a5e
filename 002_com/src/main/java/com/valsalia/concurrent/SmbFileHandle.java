/*
 * Implements FileNode on an SMB share through jcifs, building one SmbFile lazily from the stored
 * name and reusing it. Each operation catches IOException, lets handleIoError adjust authFlags and
 * drop the cached SmbFile, and calls itself again when that returns true. Each true return sets a
 * flag that was not set before, so a handle retries at most three times in all. Child and parent
 * nodes inherit the auth flags this handle has learned.
 */
package com.valsalia.concurrent;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.SQLException;

import jcifs.smb.NtlmPasswordAuthentication;
import jcifs.smb.SmbAuthException;
import jcifs.smb.SmbException;
import jcifs.smb.SmbFile;
import jcifs.smb.SmbRandomAccessFile;

import com.valsalia.collect.ErrorFactory;

class SmbFileHandle extends MemoryStorage{
	SmbFile remoteFile;
	/**
	 * The cached instance serves every operation until handleIoError clears it.
	 */
	private SmbFile openSmbFile() throws IOException
	{
		if(remoteFile==null) {
			// Explicit NTLM credentials parsed from the name are used only when
			// FLAG_CREDENTIALS is set and FLAG_ALT_CREDENTIALS is not. In every other state the
			// name URL is used as it is.
			if((authFlags&FLAG_CREDENTIALS)==0 || (authFlags&FLAG_ALT_CREDENTIALS)!=0) {
				remoteFile=new SmbFile(name);
			}else {
				ConnectionParams params=new ConnectionParams(name);
				final NtlmPasswordAuthentication auth = new NtlmPasswordAuthentication(params.userInfo,params.user, params.password);
				remoteFile=new SmbFile(params.toUrlString(false),auth);
			}
		}
		return remoteFile;
	}
	protected static final int FLAG_CREDENTIALS=0x1;
	protected static final int FLAG_ALT_CREDENTIALS=0x2;
	protected static final int FLAG_ACCESS_DENIED=0x4;
	private int authFlags;
	// 返回 true 表示已调整认证方式,可以重试
	private boolean handleIoError(IOException error)
	{
		if(((authFlags&FLAG_CREDENTIALS)!=0 && (authFlags&FLAG_ALT_CREDENTIALS)!=0) || !(error instanceof SmbAuthException)) {
			if((authFlags&FLAG_ACCESS_DENIED)==0 && remoteFile!=null && (error instanceof SmbException) && error.getMessage().indexOf("Access is denied")>=0) {
				authFlags|=FLAG_ACCESS_DENIED;
				remoteFile=null;
				return true;
			}
		}else if(error.getMessage().indexOf("Logon failure")>=0) {
			if((authFlags&FLAG_CREDENTIALS)==0) authFlags|=FLAG_CREDENTIALS;
			else if((authFlags&FLAG_ALT_CREDENTIALS)==0) authFlags|=FLAG_ALT_CREDENTIALS;
			remoteFile=null;
			return true;
		}
		return false;
	}
	
	/**
	 * Appends ".type" unless the name already ends with it or has a '?' after its first character.
	 * name keeps the full path, while the node name is the part after the last '/'.
	 */
	SmbFileHandle(String fileName1,String fileTypeName,OpenOptions fileOptions) throws SQLException { super(6,fileOptions);
		if(fileName1!=null) {
			if(fileTypeName!=null && fileTypeName.length()!=0
				&& !(fileName1.toLowerCase().endsWith("."+fileTypeName) && fileName1.length()>fileTypeName.length()+1)
				&& fileName1.indexOf('?')<=0
			) {
				fileName1=fileName1+"."+fileTypeName;
			}
			name=fileName1;
		}
		final int lastIndexOfSlash;
		if(fileName1!=null && (lastIndexOfSlash=fileName1.lastIndexOf('/'))>=0){
			fileName1=fileName1.substring(lastIndexOfSlash+1);
		}
		initNode(this,fileName1,fileTypeName,fileOptions);
	}
	
	/**
	 * An error that cannot be retried yields 0 rather than an exception; getLastModified does the
	 * same.
	 */
	public long length()
	{
		try {
			return openSmbFile().length();
		}catch(IOException e) {
			if(handleIoError(e)) return length();
			else return 0L;
		}
	}

	protected void createNewFile() throws SQLException {
		try {
			openSmbFile().createNewFile();
		}catch(IOException e) {
			if(handleIoError(e)) createNewFile();
			else throw ErrorFactory.create(e.toString(),393216);
		}
	}

	/**
	 * Probes sibling names from header1000.type to header9999.type and creates the first one that
	 * does not exist, so at most 9000 names are tried before it fails.
	 */
	public FileNode createTempFile(final String fnameHeader, final String fileTypeName) throws SQLException
	{
		SmbFileHandle file1;
		int i=1000;
		while(i<=9999) {
			file1=(SmbFileHandle) getSibling(fnameHeader+i+"."+fileTypeName, fileTypeName);
			if(!file1.exists()) {
				file1.createNewFile();
				return file1;
			}
			i++;
		}
		throw ErrorFactory.create("Failed to create a temporary file in "+getParent(),393216);
	}
	
	public boolean delete() throws SQLException
	{
		try {
			openSmbFile().delete();
			return true;
		} catch (IOException e) {
			if(handleIoError(e)) return delete();
			else throw ErrorFactory.create(e.toString(),393216);
		}
	}

	/**
	 * Returns 1 for a file, 2 for a directory, 4 otherwise, and 8 when the error cannot be cleared
	 * by a retry.
	 */
	protected int getType() throws SQLException{
 		try {
			if(openSmbFile()==null) return 2;
			else if(openSmbFile().isFile()) return 1;
			else if(openSmbFile().isDirectory()) return 2;
			else return 4;
		}catch(IOException e) {
			if(handleIoError(e)) return getType();
			else return 8;
		}
	}


	/**
	 * A name without a trailing '/' is listed through a new SmbFile whose path has '/' appended,
	 * keeping the same principal.
	 */
	public String[] list() throws SQLException{
		try {
			if(name.endsWith("/")) {
				return openSmbFile().list();
			}else {
				SmbFile dir=openSmbFile();
				return new SmbFile(dir.getPath()+"/",(NtlmPasswordAuthentication)dir.getPrincipal()).list();
			}
		}catch(IOException e) {
			if(handleIoError(e)) return list();
			else throw ErrorFactory.create(e.toString(),393216);
		}
	}

	/**
	 * Copying authFlags lets the child start in the credential mode this handle has already
	 * settled on.
	 */
	public FileNode getChild(String child, final String fileTypeName) throws SQLException {
		final FileNode newFile= FileFactory.resolve(6,this,child,fileTypeName);
		if(newFile instanceof SmbFileHandle) {
			((SmbFileHandle) newFile).authFlags=authFlags;
		}
		return newFile;
	}

	public FileNode getParent() throws SQLException
	{
		final FileNode retVal= FileFactory.getParentOf(6,this);
		if(retVal instanceof SmbFileHandle) {
			((SmbFileHandle) retVal).authFlags=authFlags;
		}
		return retVal;
	}

	public FileNode getSibling(final String siblingName, final String siblingTypeName) throws SQLException
	{
		return FileFactory.resolveWithParent(6,this,siblingName,siblingTypeName);
	}

	public boolean deleteEmptyDirs() throws SQLException {
		try {
			openSmbFile().mkdirs();
			return true;
		} catch (IOException e) {
			if(handleIoError(e)) return deleteEmptyDirs();
			else throw ErrorFactory.create(e.toString(),393216);
		}
	}

	/**
	 * destFile must be an SmbFileHandle; any other node type fails the cast.
	 */
	public boolean renameTo(FileNode destFile) throws SQLException
	{
		try {
			openSmbFile().renameTo(((SmbFileHandle)destFile).openSmbFile());
			return true;
		} catch (IOException e) {
			if(handleIoError(e)) return renameTo(destFile);
			else throw ErrorFactory.create(e.toString(),393216);
		}
	}

	private SmbRandomAccessFile openSmbRandomAccess(final int fileOptions) throws SQLException
	{
		try {
			return new SmbRandomAccessFile(openSmbFile(),RandomAccessHandle.toModeString(fileOptions));
		}catch(IOException e) {
			if(handleIoError(e)) return openSmbRandomAccess(fileOptions);
			else throw ErrorFactory.create(e.toString(),393216);
		}
	}
	
	/**
	 * openSmbRandomAccess must run first, because it builds remoteFile through openSmbFile before
	 * that field is passed on.
	 */
	protected RandomAccessHandle createRandomAccessHandle(int memoryCacheFlags,final int fileOptions) throws SQLException
	{
		SmbRandomAccessFile randomAccess=openSmbRandomAccess(fileOptions);
		return new RandomAccessHandle(remoteFile,randomAccess,memoryCacheFlags,fileOptions);
	}

	
	protected InputStream openInputStream() throws SQLException{
		try {
			return openSmbFile().getInputStream();
		}catch(IOException e) {
			if(handleIoError(e)) return openInputStream();
			else throw ErrorFactory.create(e.toString(),393216);
		}
	}

	protected OutputStream openOutputStream() throws SQLException{
		try {
			return openSmbFile().getOutputStream();
		}catch(IOException e) {
			if(handleIoError(e)) return openOutputStream();
			else throw ErrorFactory.create(e.toString(),393216);
		}
	}

	/**
	 * Channels are not supported here; this always throws.
	 */
	protected ArchiveData openChannel(final ArchiveData file, final int fileOptions) throws IOException,SQLException {
		throw ErrorFactory.create("Inner error 20150428",40960);
	}

	public long getLastModified() {
		try {
			return openSmbFile().lastModified();
		}catch(IOException e) {
			if(handleIoError(e)) return getLastModified();
			else return 0;
		}
	}

	public boolean isReadable() {
		try {
			return openSmbFile().canWrite();
		}catch(IOException e) {
			if(handleIoError(e)) return isReadable();
			else return false;
		}
	}



}
