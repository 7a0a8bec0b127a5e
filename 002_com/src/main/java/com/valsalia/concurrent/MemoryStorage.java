/*
 * Abstract FileNode identified by a name compared without regard to case. It opens an ArchiveData
 * channel lazily through the subclass's openChannel and wraps it in an input stream (mode 3) or an
 * output stream (mode 0). For kinds 2 and 5 the channel is reopened once it has been open longer
 * than refreshIntervalMillis. A static list lets getCached return one shared instance per name.
 */
package com.valsalia.concurrent;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.SQLException;

import com.valsalia.collect.ArrayObjectList;
import com.valsalia.collect.DateTimeConverter;
import com.valsalia.collect.ErrorFactory;

public  abstract class MemoryStorage extends FileNode{
	public int getKind(){
		return kind;
	}
	final int kind;
	String name;

	MemoryStorage(int kind,OpenOptions options){
		super();
		this.kind=kind;
		this.idleLimit=options.refreshIntervalMillis;
	}
	/**
	 * Lowercases the name to stay consistent with the case-insensitive equals.
	 */
	public int hashCode(){
		return(name.toLowerCase().hashCode());
	}
	public boolean equals(Object o){
		if(this==o){
			return(true);
		}if(o instanceof MemoryStorage){
			return(ArchiveBase.namesEqual(name,((MemoryStorage)o).name));
		}else if(o instanceof String){
			return(ArchiveBase.namesEqual(name,(String)o));
		}
		return(false);
	}

	/**
	 * True when the other node has the same name, ignoring case.
	 */
	public  boolean isSameFile(FileNode fn){
		if(this==fn){
			return(true);
		}else if(fn instanceof MemoryStorage){
			return(ArchiveBase.namesEqual(name,((MemoryStorage)fn).name));
		}
		return(false);
	}
	public String getCanonicalPath(){
		return(name);
	}
	public  String getName(){
		return(name);
	}
	protected InputStream openInputStream()throws SQLException{
		switch(kind){
		default:
			ArchiveData fn=getChannel(3);
			return(new ArchiveInputStream(fn));
		}
	}
	protected OutputStream openOutputStream()throws SQLException{
		switch(kind){
		default:
			ArchiveData fn=getChannel(0);
			return(new ArchiveOutputStream(fn));
		}
	}
	private static ArrayObjectList cache=new ArrayObjectList();
	/**
	 * Returns the instance already cached under the same name, or else adds this one. When more
	 * than 180 entries are held, the list is shrunk to 180 first.
	 */
	protected static MemoryStorage getCached(MemoryStorage ed){
		synchronized(cache){
			int p=cache.indexOf(ed.name);
			if(p>=0){
				return((MemoryStorage)cache.get(p));
			}
			if(cache.size()>180){
				cache.shrink(180);
			}
			cache.add(ed);
			return(ed);
		}
	}
	protected abstract ArchiveData openChannel(ArchiveData ch,int mode)throws IOException, SQLException;
	private Object channel;
	private boolean pinned=false;
	private long deadline=-1;
	private int idleLimit;
	private long lastAccess=0;
	protected ArchiveData getChannel(int mode)throws SQLException{
		boolean shouldNew=channel==null;
		// Mode 4 never triggers a reopen. The previous channel is passed to openChannel together
		// with the requested mode.
		boolean shouldRenew=false==shouldNew && mode!=4 && shouldClose(false);
		if(shouldNew || shouldRenew){
			try{
				channel=openChannel((ArchiveData)channel,mode);
				lastAccess=DateTimeConverter.currentTime();
			}catch(IOException e){
				// The channel is cleared so the next call retries. A missing file maps to 212992,
				// a failed directory change to 249856, and any other I/O error to 393216.
				channel=null;
				String msg=e.getMessage();
				int c=393216;
				if(e instanceof FileNotFoundException){
					c=212992;
				}else if(msg!=null && msg.indexOf("Can't change directory to")>=0){
					c=249856;
				}
				throw ErrorFactory.create(msg,null,c);
			}
		}
		return((ArchiveData)channel);
	}
	public void setPinned(boolean pinned){
		this.pinned=pinned;
	}
	public boolean isPinned(){
		return(pinned);
	}
	
	/**
	 * Only kinds 2 and 5 expire. The first call just records the time; lastAccess is otherwise set
	 * only on open or expiry, so the age is measured from the last open. With idleLimit 30000,
	 * lastAccess 1000 and now 32000, the gap of 31000 exceeds the limit, so lastAccess is reset
	 * and true is returned.
	 */
	protected boolean shouldClose(boolean doClose)throws SQLException{
		switch(kind){
		case 2:
			long now=DateTimeConverter.currentTime();
			if(lastAccess==0){
				lastAccess=now;
			}else if(now-lastAccess>idleLimit || doClose){
				lastAccess=now;
				return(true);
			}
			break;
		case 5:
			now=DateTimeConverter.currentTime();
			if(lastAccess==0){
				lastAccess=now;
			}else if(now-lastAccess>idleLimit || doClose){
				lastAccess=now;
				return(true);
			}
			break;
		}
		return(false);
	}

	
}
