/*
 * Represents a file or directory on an SMB share through the smbj client, with host, credentials
 * and path taken from a SambaFile. connect() opens a connection, authenticates, splits the
 * configured path into a share name and a path within the share, and opens the entry; getEntry()
 * runs connect whenever entry is null. Metadata, streams, delete and rename go through the entry,
 * while list and mkdirs, like createFile, call share directly. isRecoverable clears entry on a
 * closed-handle error, so the next getEntry reconnects.
 */
package com.dorlafen.io;

import com.hierynomus.msdtyp.AccessMask;
import com.hierynomus.mserref.NtStatus;
import com.hierynomus.msfscc.FileAttributes;
import com.hierynomus.msfscc.fileinformation.FileBasicInformation;
import com.hierynomus.msfscc.fileinformation.FileIdBothDirectoryInformation;
import com.hierynomus.msfscc.fileinformation.FileStandardInformation;
import com.hierynomus.mssmb2.SMB2CreateDisposition;
import com.hierynomus.mssmb2.SMB2CreateOptions;
import com.hierynomus.mssmb2.SMB2ShareAccess;
import com.hierynomus.mssmb2.SMBApiException;
import com.hierynomus.smbj.SMBClient;
import com.hierynomus.smbj.auth.AuthenticationContext;
import com.hierynomus.smbj.connection.Connection;
import com.hierynomus.smbj.session.Session;
import com.hierynomus.smbj.share.DiskEntry;
import com.hierynomus.smbj.share.DiskShare;
import com.hierynomus.smbj.share.File;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A file on an SMB share, accessed through smbj.
 * 
 */
public class SmbjFile extends FileEntry {
    /**
     * Path within the share, set by connect(); empty when the configured path has no '/' after its
     * first character.
     */
    private String path ;
    
    private SambaFile config;
    private Connection connection;
    private Session session;
    private DiskShare share;
    /**
     * Null before connect, when the path was not found, or after isRecoverable reset it.
     */
    protected DiskEntry entry;
    
    public String getPath() {
    	return path;
    }
    
    private DiskEntry getEntry() throws Exception {
        // entry stays null after connect when the path doesn't exist yet; createFile() or mkdirs()
        // then sets it.
        if(entry == null) {
        	connect();
        }
        return entry;
    }
    
	public SmbjFile(SambaFile config) {
		this.config = config;
	}
	
	protected void connect() throws IOException {
		// The previous connection is closed before a new one replaces it.
		if(connection != null) {
			connection.close();
		}
		connection = new SMBClient().connect(config.path.host);
		// password is converted with toCharArray, so it must not be null.
		AuthenticationContext ac = new AuthenticationContext(config.path.userName, config.path.password.toCharArray(), config.path.userInfo);
		session = connection.authenticate(ac);
		String sp = config.path.path;
		path = "";
		// The first '/' splits share from path: "docs/a/b.txt" gives share "docs" and path
		// "a/b.txt"; "/x" has p = 0, so the share is "/x" and the path "".
		int p = sp.indexOf('/');
		if(p > 0) {
			path = sp.substring(p+1);
			sp = sp.substring(0,p);
			
		}
	    share = (DiskShare) session.connectShare(sp);
	    // Cleared before opening, so a missing path leaves it null rather than holding the earlier
	    // handle.
	    entry = null;
	    try {
	    	entry = openFor(share, path);
	    }
	    catch(SMBApiException ex) {
	    	// Only not-found is absorbed; any other SMB error propagates from connect.
	    	if(ex.getStatusCode() != NtStatus.STATUS_OBJECT_NAME_NOT_FOUND.getValue()) {
	    		throw ex;
	    	}
	    }
	}

	@Override
	public String getName() {
		return config.getFullName();
	}

	@Override
	public long getLength() throws Exception {
		DiskEntry e = getEntry();
		// A missing path reports length 0 instead of failing.
		return e == null ? 0 : e.getFileInformation(FileStandardInformation.class).getEndOfFile();
	}

	@Override
	protected void sync() {
	}

	@Override
	public void createFile() throws Exception {
	    // This uses share, so connect must already have run, for example through getEntry.
	    Set<FileAttributes> at = new HashSet<>();
	    at.add(FileAttributes.FILE_ATTRIBUTE_NORMAL);
	    Set<SMB2CreateOptions> op = new HashSet<>();
	    op.add(SMB2CreateOptions.FILE_RANDOM_ACCESS);
	    // The previous handle is closed before it is replaced.
	    if(entry != null) {
	    	entry.close();
	    }
	    // FILE_OVERWRITE_IF creates the file, or truncates an existing one to zero length.
	    entry = share.openFile(this.getPath(), new HashSet<>(Arrays.asList(AccessMask.GENERIC_ALL)), at,
                SMB2ShareAccess.ALL, SMB2CreateDisposition.FILE_OVERWRITE_IF, op);
	}

	@Override
	public void delete() throws Exception {
		// The server removes the entry only once its handle is closed.
		getEntry().deleteOnClose();
	}

	@Override
	public boolean isFile() throws Exception {
		// With no connection yet this returns false without connecting, unlike the other
		// accessors.
		DiskEntry e = connection != null ? getEntry() : null;
		return e != null && !(e.getFileInformation(FileStandardInformation.class).isDirectory());
	}

	@Override
	public boolean isDirectory() throws Exception {
		DiskEntry e = connection != null ? getEntry() : null;
		return e != null && (e.getFileInformation(FileStandardInformation.class).isDirectory());
	}

	@Override
	public String[] list() throws Exception {
		List<FileIdBothDirectoryInformation> fs = share.list(getPath());
		List<String> list = new ArrayList<>();
		for(int i = 0; i < fs.size(); ++i) {
			String n = fs.get(i).getFileName();
			// Drops the "." and ".." entries the server includes in a listing.
			if(!".".equals(n) && !"..".equals(n)) {
				list.add(n);
			}
		}
		return list.toArray(new String[0]);
	}

	@Override
	public boolean mkdirs() throws Exception {
		share.mkdir(getPath());
		if(entry != null) {
			entry.close();
		}
		// The new directory is opened for listing and reading attributes and becomes the entry;
		// true is returned unless mkdir or the open throws.
		entry = share.openFile(getPath(), new HashSet<>(Arrays
				.asList(AccessMask.FILE_LIST_DIRECTORY, AccessMask.FILE_READ_ATTRIBUTES, AccessMask.FILE_READ_EA)), null,
				SMB2ShareAccess.ALL, SMB2CreateDisposition.FILE_OPEN, null);
		return true;
	}

	@Override
	public boolean canWrite() throws Exception {
		// Reports writable without asking the server.
		return true;
	}

	@Override
	public long getLastModified() throws Exception {
		FileBasicInformation basicInformation = getEntry().getFileInformation(FileBasicInformation.class);
		// Converts the last write time to milliseconds since the epoch.
		return basicInformation.getLastWriteTime().toDate().getTime();
	}

	@Override
	protected OutputStream openOutputStream() throws Exception {
		// The cast throws ClassCastException when the entry is a directory.
		return ((File)getEntry()).getOutputStream();
	}

	@Override
	protected InputStream openInputStream() throws Exception {
		return ((File)getEntry()).getInputStream();
	}

	@Override
	protected boolean renameTo(FileEntry dest) throws Exception {
		getEntry().rename(dest.getName());
		return true;
	}
	
	private static DiskEntry openFor(DiskShare share, String uncPath) {
	    // The file is opened for read, write and delete, or read-only when that is denied. FILE_OPEN
	    // fails with STATUS_OBJECT_NAME_NOT_FOUND when the path is missing.
	    try {
	        return share.open(uncPath,
	            EnumSet.of(AccessMask.GENERIC_READ, AccessMask.GENERIC_WRITE, AccessMask.DELETE),
	            null, SMB2ShareAccess.ALL, SMB2CreateDisposition.FILE_OPEN, null);
	    }
	    catch(SMBApiException ex) {
	        // Only access-denied triggers the read-only retry; any other error propagates.
	        if(ex.getStatusCode() != NtStatus.STATUS_ACCESS_DENIED.getValue()) {
	            throw ex;
	        }
	    }
	    return share.open(uncPath,
	        EnumSet.of(AccessMask.GENERIC_READ),
	        null, SMB2ShareAccess.ALL, SMB2CreateDisposition.FILE_OPEN, null);
	}

	/** Recovery happens if the entry was closed already; it is reopened on next use. */
	@Override
	protected boolean isRecoverable(SambaFile f, Exception e) {
		if(e instanceof SMBApiException) {
			// Matched on the message text; connection is kept, and the next getEntry runs connect,
			// which closes it and opens a new one.
			if(e.getMessage().indexOf("STATUS_FILE_CLOSED") >= 0) {
				entry = null;
				return true;
			}
		}
		return false;
	}

}
