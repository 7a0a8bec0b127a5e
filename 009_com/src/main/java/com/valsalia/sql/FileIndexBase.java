/*
 * Keeps a lazily created map from each column entry to a list of distinct cached values, and
 * offers static helpers for a text list file that names one related file per line. importLines
 * reads the names and adds the files that exist, exportLines appends the names of existing local
 * files, and truncateAfter removes the line that names one file. Subclasses supply release, which
 * finalize calls.
 */
package com.valsalia.sql;

import com.dorlafen.cache.CacheConfig;
import com.dorlafen.cache.DatabaseOpener;
import com.dorlafen.file.LocalFile;
import com.dorlafen.cache.RandomAccessStore;
import com.dorlafen.cache.VirtualFile;
import com.dorlafen.global.AbstractObjectList;
import com.dorlafen.global.ByteBuilder;
import com.dorlafen.global.Equality;
import com.dorlafen.global.ObjectArrayList;
import com.dorlafen.global.ObjectHashMap;
import com.dorlafen.global.StringCodec;
import com.dorlafen.sql.ColumnEntry;
import java.sql.SQLException;

abstract public class FileIndexBase extends LobBase {
	/**
	 * Stays null until the first non-null value is cached; each entry maps a column to an
	 * ObjectArrayList that holds no duplicates.
	 */
	protected transient ObjectHashMap cache = null;
	
	@Override
	protected void finalize() throws SQLException {
		release();
	}
	/**
	 * frees held resources
	 */
	abstract public void release()throws SQLException;

	/**
	 * remembers newValue under column c
	 */
	protected void cacheValue(Object owner,ColumnEntry c,Object newValue) throws SQLException {
		// Null values are never cached. The map and the per-column list are created on demand
		// inside the lock, and the contains check keeps each list free of duplicates.
		if(newValue!=null){
			synchronized(this){
			if(cache==null){
				cache = new ObjectHashMap();
			} 
			ObjectArrayList buf = (ObjectArrayList) cache.get(c);
			if(buf==null){
				buf = new ObjectArrayList(8);
				cache.put(c,buf);
			}
			//avoid duplication
			if(!buf.contains(newValue)){
				buf.add(newValue);
			}
			}
		}
	}
	
	/**
	 * collects cached values of the columns, either only TransientMarker ones or only others
	 * @param columns
	 * @param onTemp
	 */
	public synchronized ObjectArrayList collectValues(Object owner,ColumnEntry[] columns,boolean onTemp) throws SQLException{
		// Values listed under the null key come first, then each given column's values that are
		// not already collected; TransientMarker values are kept only when onTemp is true, and all
		// others only when it is false.
		ObjectArrayList rets = new ObjectArrayList();
		if(cache!=null){
			ObjectArrayList buf = (ObjectArrayList) cache.get(null);
			if(buf!=null){
					for(int i=0;i<buf.size();i++){
						Object value = buf.get(i);
							if(value instanceof TransientMarker){
								if(onTemp)
									rets.add(value);
							}	
							else if(!onTemp)
								rets.add(value);
					}
			} 
			for(int i=0;i<columns.length;i++){
				buf = (ObjectArrayList) cache.get(columns[i]);
				if(buf!=null){
					for(int j=0;j<buf.size();j++){
						Object value = buf.get(j);
							if(!rets.contains(value)){
								if(value instanceof TransientMarker){
									if(onTemp)
										rets.add(value);
								}	
								else if(!onTemp)
									rets.add(value);
							}
					}
				} 
			}
		}
		return rets;
	}
	
	/**
	 *  is the value cached for the column?
	 * @param value
	 * @param column
	 * @return
	 */
	public boolean containsValue(CacheKey value, ColumnEntry column) {
		// Returns false when nothing has been cached yet or the column has no list.
		if(cache==null)
			return false;
		ObjectArrayList buf = (ObjectArrayList) cache.get(column);
		if(buf!=null){
				return buf.contains(value);
		}
		return false;
	}
	
	/**
	 * reads the file names listed in file and adds the existing ones to buf
	 * @param buf
	 * @param file - list of file names
	 * @param fileAccessMode
	 */
	public final static int importLines(AbstractObjectList buf,VirtualFile file ,int fileAccessMode,String p)throws SQLException{
		int count=0;
		if(file.exists()){
			RandomAccessStore raf=
			DatabaseOpener.openReader(file,6,fileAccessMode,new CacheConfig(0,null,null,null));
			try{
			// pos is the byte offset of the next line; readLineTo reports how many bytes it
			// consumed, and a result of 0 or less ends the loop.
			int pos=0;
			ByteBuilder bb=new ByteBuilder(100);
			byte[] tmp=new byte[512];
			
			int n ;
			while ((n=raf.readLineTo(pos,bb, tmp))>0) { //detect line
				pos += n;
				String line=bb.decode(p);
				bb.reset();
				if(line==null||line.length()==0)
					continue;
				VirtualFile son=file.getSiblingNamed(line);
				// A name without an extension, listed in a file whose extension is cgp, is
				// resolved as a sibling with the ntx extension instead.
				if(son.getExtension()==null&&"cgp".equalsIgnoreCase(file.getExtension())){
					son = file.getSibling(line,"ntx");
				}
				// Only files that exist and are not already in buf are added, and count reports
				// how many were added.
				if(son.exists()&&!buf.contains(son)) {
					buf.add(son);
					count++;
				}
			}
			}finally{
			raf.close();
			}
			raf=null;
		}
		return count;
	}

	/**
	 * appends the names of the existing files in buf to file
	 * @param buf
	 * @param file 
	 * @param fileAccessMode
	 */
	public static final int exportLines(AbstractObjectList buf,VirtualFile file ,int fileAccessMode,String p)throws SQLException{
		int count=0;
		if(file instanceof LocalFile){
			ByteBuilder bb=new ByteBuilder(100);
			for(int i=0;i<buf.size();i++){
				VirtualFile f=(VirtualFile)buf.get(i);
				if(f instanceof LocalFile&&f.exists()){
					String line;
					// A file in the list file's own directory is written by bare name; otherwise
					// the prefix is stripped when the full name starts with it, and if it does
					// not, a path under the list file's directory is made relative to it (the +1
					// skips the separator). Any other path stays full.
					if(Equality.isSame(file.getParentFile(), f.getParentFile(), false)){ //in same directory
						line=f.getFileName();
					}
					else{
						line=f.getFullName();
						String prefix=file.getPrefix();
						if(prefix==null||!line.startsWith(prefix)){
							// path relative to the parent directory
							String path=((LocalFile)file.getParentFile()).getFile().getPath();
							String tp=((LocalFile)f).getFile().getPath();
							if(tp.startsWith(path)){
								line = tp.substring(path.length()+1);
							}
						}
						else{
							line = line.substring(prefix.length());
						}
					}
					bb.write(StringCodec.encode(line,p));
					bb.appendByte((byte)'\r');  
					bb.appendByte((byte)'\n');  
				}
				
			}
			// Nothing is written when no listed file qualified. The returned count is 1 only when
			// lines were appended after existing content, and 0 otherwise.
			if(bb.getCount()>0){
				// append at the end
				RandomAccessStore raf=DatabaseOpener.
				openReader(file,3,fileAccessMode,new CacheConfig(0,null,null,null));
				long pos=raf.length();
				byte[] contents=bb.ensureCapacity(bb.getCount());
				raf.writeRange(pos,contents,0,bb.getCount());
				raf.close();
				raf=null;
				if(pos>0)//not first
					count++;
			}
		}
		return count;
	}

	public final static void truncateAfter(VirtualFile file, VirtualFile f, int fileAccessMode,String p)throws SQLException {
		if(file.exists()){
			RandomAccessStore raf=
				DatabaseOpener.openReader(file, 1, fileAccessMode,new CacheConfig(0, null, null, null));
			int pos=0;
			ByteBuilder bb=new ByteBuilder(100);
			byte[] tmp=new byte[512];
			int n ;
			// dest stays -1 until the line naming f is found, and from then on holds the offset
			// where the next kept line is written.
			long dest =-1;
			try{
			while ((n=raf.readLineTo(pos,bb, tmp))>0) { //detect line
				// After the target line is found, each later line is rewritten at dest with CRLF
				// appended, which shifts it back over the removed line.
				if(dest>=0){
					bb.appendByte((byte)'\r');  
					bb.appendByte((byte)'\n');  
					raf.writeRange(dest,bb.getBuffer(),0,bb.getCount());
					dest += bb.getCount();
					bb.reset();
				}
				else{
					String line=bb.decode(p);
					bb.reset();
					if(line==null||line.length()==0){
						pos += n;
						continue;
					}
					VirtualFile son=file.getSiblingNamed(line);
					if(son.getExtension()==null&&"cgp".equalsIgnoreCase(file.getExtension())){
						son = file.getSibling(line,"ntx");
					}
					if(son.equals(f))
						dest = pos;				}
				pos += n;
			}
			// A positive dest cuts off what is left after the shifted lines. A dest of 0 means the
			// first line named f and no lines followed it, so the whole file is deleted.
			if(dest>0){
				raf.truncate(dest);
			}
			}finally{
			raf.close();
			}
			raf = null;
			if(dest==0){
				file.delete();
			}
		}
	}

}
