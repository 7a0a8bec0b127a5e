/*
 * Base for archive access. Static helpers list the direct children of a path among stored entry
 * names and compare names without regard to case. Instances track an access mode that switchMode
 * and setMode change under compress-flag rules, starting in mode 6 with empty 32-slot entry and
 * row caches. openStream copies an entry's InputStream into a buffer-backed FileNode, or hands a
 * large local entry to a StreamPumpFile.
 */
package com.valsalia.concurrent;

import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;
import java.util.zip.ZipInputStream;

import com.valsalia.collect.ErrorFactory;
import com.valsalia.collect.ObjectList;
import com.valsalia.collect.RowCache;

class ArchiveBase {
	/**
	 * Returns the names one level below path, matched without regard to case, or null when the
	 * list is empty or nothing matches. For a.txt, dir/b.txt and dir/sub/c.txt with path DIR, only
	 * b.txt is kept; with a null path only a.txt is kept.
	 */
	protected static String[] listDirectory(ObjectList list, String path){
		String[] files=null;
		if(list.size()>0){
			if(path!=null){
				path=new StringBuffer().append(path).append('/').toString();
			}
			ObjectList sub=new ObjectList(list.size());
			for(int i=0;i<list.size();i++){
				String fn=(String)list.get(i);
				if(path==null){
					if(fn.indexOf('/')<0){
						sub.add(fn);
					}
				}else{
					if(fn.toLowerCase().startsWith(path.toLowerCase())){
						String sn=fn.substring(path.length());
						if(sn.length()>0 && sn.indexOf('/')<0){
							sub.add(sn);
						}
					}
				}
			}
			if(sub.size()>0){
				files=new String[sub.size()];
				sub.copyInto(files);
			}
		}
		return(files);
	}
	protected static boolean namesEqual(String a,String b){
		// Null-safe comparison that ignores case; two nulls count as equal.
		if(a==b)return(true);
		else if(a==null || b==null)return(false);
		return(a.toLowerCase().equals(b.toLowerCase()));
	}
	protected static boolean startsWithIgnoreCase(String a,String b){
		if(a==b)return(true);
		else if(a==null || b==null)return(false);
		if(a.length()<b.length())return(false);
		return(a.toLowerCase().startsWith(b.toLowerCase()));
	}
	protected ObjectList entries;
	protected RowCache buffer;
	Object handle;
	protected int compressFlags;
	private int mode=6;
	protected ArchiveBase(){
		super();
		buffer=new RowCache(32,true);
		entries=new ObjectList(32);
	}
	protected void finalize()throws SQLException{
		close();
	}
	protected void close()throws SQLException{
		handle=null;
	}
	/**
	 * Returns true only when setMode is called. From mode 0 or 2, requests for 0 to 3 are refused
	 * and 5 or 6 become 3. From mode 1 or 3 every request is refused. From any other mode, 5 or 6
	 * are refused and 0 to 3 become 3.
	 */
	public boolean switchMode(int mode)throws SQLException{
		if(this.mode==mode){
			return(false);
		}else if(this.mode==0 || this.mode==2){
			switch(mode){
			case 0:
			case 1:
			case 2:
			case 3:
				return(false);
			case 5:
			case 6:
				mode=3;
				setMode(mode);
				return(true);
			default:
				setMode(mode);
				return(true);
			}
		}else if(this.mode==1 || this.mode==3){
			return(false);
		}else{
			switch(mode){
			case 5:
			case 6:
				return(false);
			case 0:
			case 1:
			case 2:
			case 3:
				mode=3;
				setMode(mode);
				return(true);
			default:
				setMode(mode);
				return(true);
			}
		}
	}
	public void setMode(int mode)throws SQLException{
		if(this.mode==mode)return;
		switch(this.mode){
		case 0:
		case 1:
		case 2:
		case 3:
			// Leaving a mode from 0 to 3 is refused when any of the low four compress flags is set
			// but bit 0 is clear, so flags 0x2 throw while 0x1 pass.
			if( (compressFlags & 0xf)!=0 
			&& (compressFlags & 1)==0){
				throw ErrorFactory.create("compress file is readonly except for zip format now",40960);
			}
			break;
		}
		this.mode=mode;
	}
	protected static FileNode open(String entryName,InputStream src,OpenOptions options)
	throws SQLException{
		return(openStream(entryName,null,src,options,-1));
	}
	/**
	 * Entries over 131072 bytes on a LocalFile node are streamed lazily; all others are copied in
	 * 4096-byte chunks. A ZipInputStream stops on a zero-length read, other streams only at -1.
	 * The source is closed only when msz is not negative, so open leaves it to the caller.
	 */
	protected static FileNode openStream(String entryName,FileNode topFn,InputStream src,OpenOptions options,long msz)
	throws SQLException{
		FileNode fn=StorageFactory.createNode("UNZ",options,msz);
		ChunkBuffer buf=StorageFactory.openBuffer(
			entryName,fn,3,4096,options,4096);
		if(msz>131072L && (fn instanceof LocalFile)){
			return(new StreamPumpFile(topFn,fn,buf,src,msz));
		}
		byte[] chunk=new byte[4096];
		int minSize=-1;
		if(src instanceof ZipInputStream){
			minSize=0;
		}
		try{
			long off=0;
			for(int cb;(cb=src.read(chunk,0,chunk.length))>minSize;){
				buf.writeRange(off, chunk, 0, cb);
				off+=cb;
			}
		}catch(IOException e){
			throw ErrorFactory.create(e,393216);
		}finally{
			buf.close();
			if(msz>=0){
				try{
					src.close();
				}catch(IOException e){
					throw ErrorFactory.create(e,393216);
				}
			}
		}
		return(fn);
	}
}
