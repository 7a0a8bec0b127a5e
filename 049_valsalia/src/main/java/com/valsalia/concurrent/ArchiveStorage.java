/*
 * Reads ZIP, JAR, GZIP, BZIP2 and TAR archives and exposes their entries as files. openArchive or
 * openStream builds an instance that records entry names in names and an object per name in
 * entries. kind chooses how openEntry later reads data, and source holds the open ZipFile or
 * stream. Stream-based entries are copied into temporary files while the archive is scanned, and
 * lookupEntry wraps entries in cached WrappedLocator objects. openEntry, lookupEntry and
 * listEntries do their work between acquiring and releasing a CompressedFile handle, and BZIP2 and
 * TAR use Ant classes loaded by reflection.
 */
package com.valsalia.concurrent;

import com.valsalia.global.ObjectList;
import com.valsalia.global.SQLState;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

/**
 * Support ZIP and TGZ
 */
class ArchiveStorage extends FileRegistry{
	/**
	 * Holds one of the KIND_ constants; it selects the read path in openEntry and the key rewrite
	 * in lookupEntry.
	 */
	private int kind;
	/**
	 * The open ZipFile or InputStream that closeSource closes; for tar archives it is the stream
	 * returned by openTarEntries.
	 */
	Object source;
	private static final int KIND_ZIP=1;
	private static final int KIND_GZIP=2;
	private static final int KIND_ENTRIES=3;
	private static final int KIND_BZIP2=4;

	private ArchiveStorage(){}
		
	protected static ArchiveStorage openArchive(AbstractFile accessor) throws SQLException{
		String name=accessor.getFullName();
		try{
			// Only a .ZIP or .JAR name backed by a FileDataSource gets random access through
			// ZipFile; entries then map each name to its raw ZipEntry and nothing is copied yet.
			if(
					(name.toUpperCase().endsWith(".ZIP")||name.toUpperCase().endsWith(".JAR"))
					&&accessor instanceof FileDataSource
			){
				ArchiveStorage result=new ArchiveStorage();
				result.kind=KIND_ZIP;
				ZipFile zip=new ZipFile(((FileDataSource)accessor).getFile());
				result.source=zip;
				Enumeration entries= zip.entries();
				while (entries.hasMoreElements()) {
					ZipEntry entry = (ZipEntry) entries.nextElement();
					String entryName=isArchive(entry.getName());					
					result.names.add(entryName);
					result.entries.put(entryName,entry);
				}
				return result;
			}else{
				// Every other case goes through openStream with unlimited set, which allows one
				// wrapping of the raw stream chosen by its extension.
				return openStream(name,accessor.openInputStream(), accessor.getOptions(),true);
			}
		}catch(IOException e){
			throw SQLState.SQLException(
					null,e,
					393216			
			);
		}
	}
	
	protected static ArchiveStorage openStream(String name, InputStream ins,FileOptions options,boolean unlimited)throws SQLException{
		ArchiveStorage result=new ArchiveStorage();
		try{
			// Each non-directory entry is copied to a temp file during the scan, since a
			// ZipInputStream is read forward only; directories keep a holder with no backing.
			if(ins instanceof ZipInputStream){
				result.kind=KIND_ZIP;
				result.source=ins;
				ZipInputStream zip=((ZipInputStream) ins);
				ZipEntry entry;
				while ((entry = zip.getNextEntry()) != null) {
					String entryName=isArchive(entry.getName());
					SourceHolder vt=new SourceHolder(entry);
					result.names.add(entryName);
					result.entries.put(entryName,vt);
					if(entry.isDirectory())continue;
					vt.backing=readAllToStorage(zip, options);
				}
				return result;
			}else if(ins instanceof GZIPInputStream){
				GZIPInputStream gis=(GZIPInputStream)ins;
				// A plain .gz has one entry named after the file without its last three
				// characters, e.g. data.csv.gz gives data.csv; the decompressed stream itself is
				// stored and read later by openEntry.
				if(name.toUpperCase().endsWith(".GZ")&&!name.toUpperCase().endsWith(".TAR.GZ")){
					result.kind=KIND_GZIP;
					result.source=gis;
					String ename=name.substring(0, name.length()-3);
					result.names.add(ename);
					result.entries.put(ename,gis);
					return result;
				}else{
					result.kind=KIND_ENTRIES;
					result.source=result.openTarEntries(gis,options);
					return result;
				}
			}else if(ins.getClass().getName().equals("org.apache.tools.bzip2.CBZip2InputStream")){
				if(name.toUpperCase().endsWith(".BZ2")&&!name.toUpperCase().endsWith(".TAR.BZ2")){
					result.kind=KIND_BZIP2;
					result.source=ins;
					// Strips the four-character suffix, e.g. log.bz2 gives log.
					String ename=name.substring(0, name.length()-4);
					result.names.add(ename);
					result.entries.put(ename,ins);
					return result;
				}else{
					result.kind=KIND_ENTRIES;
					result.source=result.openTarEntries(ins,options);
					return result;
				}				
			}else if(ins.getClass().getName().equals("org.apache.tools.tar.TarInputStream")){
				result.kind=KIND_ENTRIES;
				result.source=result.openTarEntries(ins,options);
				return result;
			}else if(unlimited){
				if(name.toUpperCase().endsWith(".ZIP")||name.toUpperCase().endsWith(".JAR")){
					return openStream(name, new ZipInputStream(ins), options, false);
				}else{
					if(name.toUpperCase().endsWith(".GZ")||name.toUpperCase().endsWith(".TGZ")){
						return openStream(name, new GZIPInputStream(ins), options, false);
					}else if(name.toUpperCase().endsWith(".BZ2")){
						InputStream cbzip=null;
						{//read the two flag bytes
							char magic[]={'B','Z'};
							for(int i=0;i<magic.length;i++){
								if(ins.read()!=magic[i]){
									throw new IOException("Invalid bz2 file "+name);
								}
							}							
						}
						try{
							cbzip=(InputStream) Class.forName("org.apache.tools.bzip2.CBZip2InputStream")
								.getConstructor(
										new Class[]{InputStream.class}
								).newInstance(
										new Object[]{ins}
								);
						}catch(Exception ce){
							// Any reflection failure, such as the class being absent, becomes an
							// SQLException naming the extra package.
							throw SQLState.SQLException(
									"For BZ2 support, you should download http://vendor.example/test/tarbz2.jar package.",									
									393216
							);														
						}
						return openStream(name, cbzip, options, false);
					}else{
						//assume it is a tar file								
						result.kind=KIND_ENTRIES;
						result.source=result.openTarEntries(ins,options);
						return result;							
					}
				}
			}else{
				return null;
			}
		}catch(IOException e){
			throw SQLState.SQLException(
					null,e,
					393216			
			);
		}
	}

	/**
	 * Walks a tar stream by reflection, wrapping it in TarInputStream unless it already is one.
	 * Each entry is registered under its isArchive name with a SourceHolder that holds that name
	 * string, which lookupEntry reads back as the key; non-directory entries are copied to temp
	 * files. The tar stream is returned so the caller keeps it as source.
	 */
	private InputStream openTarEntries(InputStream ins,FileOptions options)throws SQLException{
		try{
			Class tclz=Class.forName("org.apache.tools.tar.TarInputStream");
			InputStream tis=ins.getClass().getName().equals("org.apache.tools.tar.TarInputStream")
				?ins
				:(InputStream)tclz.getConstructor(
					new Class[]{InputStream.class}
				).newInstance(
					new Object[]{ins}
				);
			Method mnent=tclz.getMethod("getNextEntry", null);
			Class eclz=Class.forName("org.apache.tools.tar.TarEntry");
			Method mname=eclz.getMethod("getName", null);
			Method misDir=eclz.getMethod("isDirectory", null);
			for(;;){
				Object entry =mnent.invoke(tis, null);
				if(entry == null)break;
				String entryName=(String) mname.invoke(entry,null);
				entryName=isArchive(entryName);
				this.names.add(entryName);
				SourceHolder vs=new SourceHolder(entryName);
				this.entries.put(entryName,vs);
				if((Boolean)misDir.invoke(entry, null))continue;
				vs.backing=readAllToStorage(tis, options);
			}
			return tis;
		}catch(SQLException se){
			throw se;
		}catch(InvocationTargetException e){
			Throwable e2=e.getTargetException();
			if(e2 instanceof SQLException){
				throw (SQLException)e2;
			}else{
				throw SQLState.SQLException(
						null,
						e2,
						393216			
				);
			}
		}catch(Exception e2){
			throw SQLState.SQLException(
					"For TAR support, you should download http://vendor.example/test/tarbz2.jar package.",									
					e2,
					393216
			);
		}
	}
	
	protected void closeSource()throws SQLException{
		try{
			if(this.source instanceof ZipFile){
				((ZipFile)source).close();
			}		
			if(this.source instanceof InputStream){
				((InputStream)source).close();
			}
		}catch(IOException e){
			throw SQLState.SQLException(
					e.toString(),
					393216
			);						
		}finally{
			// source is cleared even when close fails, so a second closeSource does nothing.
			this.source=null;
		}
	}
	

	/**
	 * Copies the rest of the stream in 4096-byte chunks into a new temp file opened in mode 3 and
	 * returns that file. Example: 10000 bytes are written at positions 0, 4096 and 8192, the last
	 * chunk being 1808 bytes. For a ZipInputStream the loop also stops on a zero-length read; for
	 * other streams only at -1.
	 */
	private static AbstractFile readAllToStorage(InputStream zip,FileOptions options) throws SQLException{
		int end=-1;
		if(zip instanceof ZipInputStream){
			end=0;
		}
		//use UNZ prefix for the temporary file
		AbstractFile file=FileFactory.createTemp("UNZ",options);
		AbstractDataFile storage = FileFactory.open(
				file, 3, 
				4096, options
		);
		byte[]b=new byte[4096];
		try{
			long pos=0;
			int len;
			while ((len = zip.read(b,0,b.length)) > end) {				
				storage.writeRange(pos, b, 0, len);
				pos+=len;
			}
			return file;
		}catch(IOException e){
			throw SQLState.SQLException(
					null,e,
					393216
			);
		}
	}
	
	/**
	 * Returns a file holding one entry's data, working inside the monitor of the archive's
	 * CompressedFile so callers on the same archive take turns. For stream sources the data is
	 * copied from the stream's current position, so the result depends on how far the stream has
	 * already been read.
	 */
	protected static AbstractFile openEntry(AbstractFile accessor, Object entry)
			throws SQLException {
		CompressedFile pf = null;
		AbstractFile result = null;
		try {
			pf = CompressedFile.acquire(accessor);
			synchronized (pf) {
				try {
					switch (pf.worker.kind) {
					case ArchiveStorage.KIND_ZIP:
						if (pf.worker.source instanceof ZipFile) {
							InputStream ins = ((ZipFile) pf.worker.source)
									.getInputStream((ZipEntry) entry);
							try {
								result = readAllToStorage(ins, accessor
												.getOptions());
							} finally {
								ins.close();
							}
						} else if (pf.worker.source instanceof ZipInputStream) {
							result = readAllToStorage(
									(InputStream) pf.worker.source, accessor.getOptions());
						}
						break;
					case ArchiveStorage.KIND_GZIP:
					case ArchiveStorage.KIND_BZIP2:	
						result = readAllToStorage(
								(InputStream) pf.worker.source, accessor.getOptions());
						break;
					// Tar entries already sit in temp files; if the holder is missing or its file
					// no longer exists, the archive is closed, scanned again and the entry looked
					// up once more before failing.
					case ArchiveStorage.KIND_ENTRIES: {
						Object obj = pf.worker.entries.get(entry);
						SourceHolder vt=null;
						if(obj instanceof SourceHolder){
							vt=(SourceHolder)obj;
						}else if(obj instanceof WrappedLocator){
							vt=((WrappedLocator)obj).holder;
						}
						if (vt == null || (vt.backing instanceof FileDataSource && !vt.backing.exists())) {
							pf.worker.closeSource();
							pf.worker = openArchive(pf.accessor);
							vt = (SourceHolder) pf.worker.entries.get(entry);
						}
						if(vt!=null&&((vt.backing instanceof FileDataSource && vt.backing.exists())
								||vt.backing instanceof TempFile
						)){
							result=vt.backing;
						}else{
							throw SQLState.SQLException(
									"Failed to find "+entry+" in "+pf.accessor,
									393216
							);
						}
					}break;
					default: throw new SQLException("Inner error for compress file");
					}
				} catch (IOException e) {
					throw SQLState.SQLException(null,e,393216);
				}
			}
		} finally {
			// The handle is released in every outcome, including failures.
			CompressedFile.releaseHandle(pf, accessor.getOptions());
		}
		return result;
	}	
	
	/**
	 * Resolves path to a WrappedLocator stored in the archive's entries map, so repeated lookups
	 * of a key return the same object.
	 */
	protected static AbstractFile lookupEntry(AbstractFile accessor,String path,String supports)throws SQLException{
		// Appends the extension unless the upper-cased path already ends with it; a path that is
		// only the extension gets it too. Example: path t with supports CSV becomes t.CSV, while
		// t.CSV stays as it is.
		if(supports!=null&&supports.length()!=0
				&&(
					!path.toUpperCase().endsWith("."+supports)
					||path.length()<=supports.length()+1
				)
		){
			path=path+"."+supports;
		}
		String key=path;
		AbstractFile source=accessor;
		// Inside a wrapped entry, the key is prefixed with that entry's name and a slash and the
		// lookup moves to the enclosing archive.
		if(source instanceof WrappedLocator){
			key=((WrappedLocator)accessor).entryName+ '/'+path;
			source=source.getParent();
		}
		Object obj=null;
		CompressedFile pf=null;
		WrappedLocator result;
		try{
			pf = CompressedFile.acquire(source);
			synchronized (pf) {
				obj=pf.worker.entries.get(key);
				if(obj instanceof WrappedLocator){
					result=(WrappedLocator)obj;
				}else{
					// A missing entry still gets a holder and a locator, so unknown names are
					// cached as well.
					SourceHolder vt=obj instanceof SourceHolder?((SourceHolder)obj):new SourceHolder(obj);
					if (obj != null){
						// Rekeys by the entry's own name: the ZipEntry name for ZIP, the stored
						// name string for tar; gzip and bzip2 keep the key.
						switch(pf.worker.kind) {
							case KIND_ZIP:key=isArchive(((ZipEntry) vt.source).getName());break;
							case KIND_GZIP:break;
							case KIND_BZIP2:break;
							case KIND_ENTRIES:key=(String)vt.source;break;
							default: throw new SQLException("Inner error for compress file");
						}
					}
					result=new WrappedLocator(source,vt,key,supports);
					pf.worker.entries.put(key,result);
				}
			}			
		} finally {
			CompressedFile.releaseHandle(pf, accessor.getOptions());
		}
		// When the path repeats the archive's own path, that prefix and its separator are stripped
		// and the lookup retried, e.g. archive path a.zip with path a.zip/x.csv retries with
		// x.csv; if nothing follows the separator, the archive itself is returned.
		if(result.holder==null&&path.indexOf('/')>=0){
			String share=source.getPath();
			if(path.toUpperCase().startsWith(share.toUpperCase())){
				if(path.length()>share.length()+1){
					return lookupEntry(accessor, path.substring(share.length()+1), supports);
				}
				return source;
			}
		}
		return result;
	}
	
	/**
	 * Returns the entry names filtered by ext; the list is taken while the handle is held and
	 * filtered after release.
	 */
	protected static String[] listEntries(AbstractFile ent,String ext)throws SQLException{
		CompressedFile pf=null;
		ObjectList result=null;
		try{
			pf=CompressedFile.acquire(ent);
			result=pf.worker.names;
		}finally{
			CompressedFile.releaseHandle(pf, ent.getOptions());
		}
		return filterByExtension(result, ext);
	}
}
