/*
 * Represents a file addressed by a path and keeps one open StreamPump handle per instance. The
 * handle is reopened through the subclass's reopen when it is missing or sequential, or when
 * isStale reports that the refresh interval has passed. Instances hash and compare by path
 * ignoring case, and intern hands back an already listed instance with the same path. openStream
 * and openOutputStream both go through open and wrap the handle it returns. Failures in reopen
 * surface as SQLExceptions whose code is chosen from the IOException.
 */
package com.dorlafen.io;

import com.dorlafen.global.DateTimeUtil;
import com.dorlafen.global.SqlErrors;
import com.dorlafen.global.LinkedObjectList;
import com.dorlafen.global.ThreadPool;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.SQLException;

public abstract class CachedFile extends ArchiveNode
{
	final int type;
	
	protected ThreadPool context;
	Uri path;
	
	//table for reusable instances
	private static LinkedObjectList instanceCache = new LinkedObjectList();

	private Object handle;
	private boolean temporary = false;
	private long cachedSize = -1;
	/**
	 * Refresh interval taken from the connection settings; isStale compares elapsed milliseconds
	 * against it.
	 */
	private int timeout;
	/**
	 * Set after each successful reopen and whenever isStale returns true.
	 */
	protected long lastAccessTime = 0;

	@Override
	public String toString() {
		return path.toString();
	}
	
	public int getType2() {
		return type;
	}
	
	public boolean isDirectAccess() {
		// Types 5, 7 and 8 are direct access; every other value, including unknown ones, is not.
		switch(type) {
		case 5:
		case 7:
		case 8:
			return true;
		default:
			return false;
		}
	}
	
	CachedFile(int type, ThreadPool context, ConnectionSettings conn) {
		this.type = type;
		this.context = context;
		this.timeout = conn.refreshIntervalMillis;
	}

	public String getPath() {
		return path.getCachedString();
	}
	
	@Override
	public int hashCode() {
		// Folds each character's case, so paths that differ only in letter case hash alike,
		// matching the case-insensitive comparison in equals.
		String p = getPath();
		int h = 0;
		for(int i = 0; i < p.length(); i++)
			h = 31 * h + Character.toLowerCase(Character.toUpperCase(p.charAt(i)));
		return h;
	}
	
	@Override
	public boolean equals(Object obj) {
		// A String argument is compared against this path too, so a file equals its own path
		// string.
		if(this == obj)
			return true;
		else if(obj instanceof CachedFile)
			return ZipArchive.equalsIgnoreCase(getPath(), ((CachedFile)obj).getPath());
		else if(obj instanceof String)
			return ZipArchive.equalsIgnoreCase(getPath(), (String)obj);
		return false;
	}
	
	
	@Override
	public boolean isAncestorOf(ArchiveNode obj) {
		// Ancestry is a case-insensitive prefix test on the paths, and every file counts as its
		// own ancestor.
		if(this == obj)
			return true;
		else if(obj instanceof CachedFile)
			return ZipArchive.startsWithIgnoreCase(((CachedFile)obj).getPath(), getPath());
		return false;
	}
	
	@Override
	public String getUri() {
		return getPath();
	}

	@Override
	protected InputStream openStream(boolean seekable) throws SQLException {
		switch(type) {
		default:
	    	// Reads open with access 3, and the seekable flag is passed through to
	    	// EntryInputStream.
	    	StreamPump io1 = open(3);
	    	return new EntryInputStream(io1, seekable);
		}
	}

	@Override
	protected OutputStream openOutputStream() throws SQLException {
		switch(type) {
		default:
	    	StreamPump io1 = open(0);
	    	return new StorageOutputStream(io1);
		}
	}

		
	/**
	 * On a hit the listed instance is returned and the order is left alone. On a miss, a list
	 * holding more than 180 entries loses the one at index 180, and the new instance goes to the
	 * front, so the list stays at 181 entries or fewer.
	 */
	protected static CachedFile intern(CachedFile xmlData) {
		synchronized(instanceCache) {
			int index = instanceCache.indexOf2(xmlData.getPath());
			if(index >= 0)
				return (CachedFile)instanceCache.get(index);
			if(instanceCache.size() > 180)
				instanceCache.removeAt(180);
			instanceCache.addFirst(xmlData);
			return xmlData;
		}
	}
	
	@Override
	public File getFile() {
		// Only a StreamPump handle can supply a local File; any other handle gives null.
		if(handle instanceof StreamPump)
			return ((StreamPump)handle).getFile();
		return null;
	}
	
	
	protected abstract StreamPump reopen(StreamPump io, int access)  throws IOException, SQLException;
	
	protected StreamPump open(int access) throws SQLException {
		// A missing handle or a sequential pump counts as closed and is reopened whatever the
		// access.
		boolean closed = handle == null || ((handle instanceof StreamPump) && ((StreamPump)handle).isSequential());
		// This parses as (closed || access == 4) ? false : isStale(false). Access 4 never forces a
		// staleness reopen, and isStale is skipped when the handle is already closed, so its
		// timestamp is left alone.
		boolean unchanged = closed || access == 4 ? false : isStale(false);

		if(closed || unchanged) {
			try {
				this.handle = reopen((StreamPump)handle, access);
				lastAccessTime = DateTimeUtil.currentMillis();
			} catch(IOException e) {
				// Clearing the handle makes the next open start with a fresh reopen.
				this.handle = null;
				final String info = e.getClass().getName() + ": " + this.path.toString();
				// Default code; a missing file and a failed directory change get their own codes
				// below.
				int err = 393216;
				if(e instanceof FileNotFoundException) {
					err = 212992;
				} else if(e.getMessage() != null && e.getMessage().indexOf("Can't change directory to") >= 0) {
					err = 249856;
				}
				throw SqlErrors.create(info, null, err);
			}
		}
		return (StreamPump)handle;
	}


	public void setTemporary(boolean temporary) {
		this.temporary = temporary;
	}

	public boolean getTemporary() {
		return temporary;
	}

	protected boolean isStale(boolean closed) throws SQLException {
	    final long now;
	    switch(type) {
	    case 2:
	    case 3:
	    case 4:
	    case 5:
	    case 7:
	    case 8:
	    	now = DateTimeUtil.currentMillis();
	    	// Applies only to the listed types. Stale means more than timeout ms have passed since
	    	// the last access, or closed is true, and a stale result resets the timestamp.
	    	// Example: timeout 5000, last access at 10000 and now 15001 gives true; a second call
	    	// at 15002 gives false.
	    	if(now - lastAccessTime > timeout || closed) {
	    		lastAccessTime = now;
	        	return true;
	        }
	    }
	    return false;
	}
}
