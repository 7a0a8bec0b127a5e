/*
 * Represents a file reached by URL. Kind 4 works on an SMB share through SmbFileOps and a
 * connection handle. Every other kind downloads the whole resource once into a BlockBuffer and
 * serves it read-only, so writing operations throw for those kinds. handle holds either object and
 * is created on first use. The static openFiles list lets a new instance with a case-insensitively
 * equal url take over the handle of an earlier one instead of opening the resource again.
 */
package com.valsalia.storage;

import com.valsalia.global.ObjectList;
import com.valsalia.global.SQLState;
import com.sun.net.ssl.internal.ssl.Provider;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.URL;
import java.net.URLConnection;
import java.security.Security;
import java.sql.SQLException;

public class UrlFile extends FilePath{
	private final int kind;
	private String url;
	private Object handle; //buffer or connection
	/**
	 * Holds recently opened instances and is kept to about fifty by dropping the entry at index
	 * 50.
	 */
	static ObjectList openFiles=new ObjectList();
	/**
	 * Stays true until the jcifs class has been found once.
	 */
	private static boolean sambaChecked=true;

	protected static AbstractStorage openAccess(UrlFile f,int flag,DriverConfig config) throws SQLException{
		AbstractStorage storage;
		switch(f.kind){
		case 4:
			storage=SmbFileOps.openRange(f.openConnection(),flag,config.openTimeout);
			break;
		default:
			storage=new ChannelStorage(f.getName(),f.getBuffer(),flag,config.openTimeout);
		}
		return storage;
	}

    public int hashCode() {
        // Upper-casing keeps hashes equal for urls that equals treats as the same when case is
        // ignored.
        return url==null?0:url.toUpperCase().hashCode();
    }

    public boolean equals(Object obj) {
        if(this==obj) return true;
        if(obj instanceof UrlFile)
            return PathHelper.equalsIgnoreCase(url,((UrlFile)obj).url);
        return false;
    }

    public boolean isAncestorOf(FilePath f) {
        if(this==f) return true;
        if(f instanceof UrlFile)
            return PathHelper.startsWithIgnoreCase(((UrlFile)f).url,url);
        return false;
    }
    public String getAbsolutePath(){
        return url;
    }

	private UrlFile(int kind,String url,String extension){
		this.kind=kind;
		if(url!=null){
			if(extension!=null&&extension.length()!=0 //user specify extension?
			    &&(!url.toUpperCase().endsWith(new StringBuffer().append(".").append(extension).toString())||url.length()<=extension.length()+1)
			    &&url.indexOf('?')<=0 //url with parameters
			    ) url=new StringBuffer().append(url).append(".").append(extension).toString();
			this.url=url;
			//java doc of String.lastIndexOf(): lastIndexOf('/') equals lastIndexOf("/")
			int r=url.lastIndexOf('/');
			String name=url;
			if(r>=0) name=name.substring(r+1);
			init(this,name,extension);
		}
	}

	protected File toPhysicalFile() throws SQLException{
		// Copies the whole content into a new local temp file; on any failure the partly written
		// file is closed and deleted.
		File f=LocalFile.newTempFile("UNZ","TMP",CompressFile.config.getTempDir(),true);
		RandomAccessFile out=new LocalFile(f).openRandomAccess("rw");
		InputStream in=null;
		boolean ok=false;
		try {
			byte[] arr=new byte[4096];
			int len;long pos=0;
			switch(kind){
			case 4:
				in=SmbFileOps.openInputStream(openConnection());
				while((len=in.read(arr,0,arr.length))!=-1){
					out.write(arr,0,len);
				}
				break;
			default:
				BlockBuffer buffer=getBuffer();
				while((len=buffer.read(pos,arr,0,arr.length))!=-1){
					out.write(arr,0,len);
					pos+=len;
				}
			}
			out.close();
			ok=true;
			return f;
		} catch (IOException e) {
            throw SQLState.SQLException(null,e,393216);
		} finally {
			if(in!=null) try{in.close();}catch(IOException e){}
			if(!ok){
				try{out.close();}catch(IOException e){}
				f.delete();
			}
		}
	}

	public long getSize() {
		try {
			switch(kind){
			case 4:
				return SmbFileOps.getLength(openConnection());
			default:
				// Errors and a missing buffer both report size 0.
				return getBuffer()==null?0:getBuffer().length();
			}
		} catch (SQLException e) {
			return 0L;
		}
	}

	public long getLastModified(){
		try{
            switch(kind){
            case 4:
                 return SmbFileOps.lastModified(openConnection());
            default:
                 return 0;
            }
       }catch(SQLException ioe){
            return 0;
       }
	}
	public boolean exists(){
		try {
			switch(kind){
			case 4:
				// For SMB, existence is answered by canWrite; other kinds report false.
				return SmbFileOps.canWrite(openConnection());
			default:
				return false;
			}
		} catch (SQLException e) {
			return false;
		}
	}
    protected int getStatus(){
        try{
			switch(kind){
	        case 4:
	        	return SmbFileOps.getFileType(openConnection());
	        default:
	        	return 3;
	        }
        }catch(SQLException ioe){
            return 3;
        }
    }

	public String[] list() throws SQLException{
		switch(kind){
        case 4:
             return SmbFileOps.list(openConnection());
		}
		//null indicate not dir
		return null;
	}
	public FilePath resolve(String child, String extension) throws SQLException {
		int prefixType=getPrefixType(child);
		// The _memory_ prefix makes a memory file tagged with the text after the prefix and one
		// separator. Other recognised prefixes reopen with the prefix type as kind, and anything
		// else becomes a child below this url.
		if(prefixType==0){ //_memory_ prefix
			String tag=null;
			if(child.length()>"_memory_".length()+1) tag=child.substring("_memory_".length()+1);
			return MemoryFile.create((BlockBuffer)null, tag, extension);
		}
		else if(prefixType>=1){
			return openFile(prefixType, child, extension);
		}
		if(type==7){
			return ArchiveFile.resolve(this, child, extension);
		}
		if(url!=null) child=new StringBuffer().append(url).append('/').append(child).toString();
		return openFile(kind,child,extension);
	}
	public FilePath getParentFile() throws SQLException{
        String url2=url;
		if(url!=null){
            // Cuts off the last segment; with no slash past position 0 the parent gets a null url.
            int r=url.lastIndexOf('/');
            if(r>0) url2=url.substring(0,r);
            else url2=null;
        }
		return openFile(kind,url2,null);
	}
	public FilePath resolveChild(String child,String extension) throws SQLException{
		if(url!=null){
			int r=url.lastIndexOf('/');
			if(r>0) child=new StringBuffer().append(url.substring(0,r)).append('/').append(child).toString();
		}
		return openFile(kind,child,extension);
	}
	public FilePath createTempFile(String prefix, String suffix) throws SQLException{
		switch(kind){
		case 4:
			// Tries prefix1000.suffix through prefix9999.suffix next to this file and creates the
			// first one that is not valid.
			for(int i=1000;i<10000;i++){
				FilePath f=resolveChild(new StringBuffer().append(prefix).append(i).append(".").append(suffix).toString(),suffix);
				if(!f.isValid()){
					SmbFileOps.createNewFile(((UrlFile)f).openConnection());
					return f;
				}
			}
			throw SQLState.SQLException(new StringBuffer().append("Failed to create a temporary file in ").append(getParentFile()).toString(), 393216);
		default:
			throw SQLState.SQLException("url file is readonly now", 40960);
		}
	}
    protected boolean canRemove() throws SQLException{
		switch(kind){
		case 4:
			SmbFileOps.delete(openConnection());
			return true;
		default:
			throw SQLState.SQLException("url file is readonly now", 40960);
		}
    }

    public boolean mkdirs() throws SQLException{
		switch(kind){
		case 4:
			SmbFileOps.mkdirs(openConnection());
			return true;
		default:
			throw SQLState.SQLException("url file is readonly now", 40960);
		}
    }
    public boolean copyFrom(FilePath from) throws SQLException{
		switch(kind){
		case 4:
			// from must be a UrlFile, since it is cast to reach its connection.
			SmbFileOps.rename(openConnection(),((UrlFile)from).openConnection());
			return true;
		default:
			throw SQLState.SQLException("url file is readonly now", 40960);
		}
    }

	private BlockBuffer getBuffer() throws SQLException{
		if(handle==null){
			// An equal instance already in openFiles gives up its handle and is replaced in the
			// list by this one.
			int index=openFiles.indexOf(this);
			if(index>=0){
				handle=((UrlFile)openFiles.remove(index)).handle;
				openFiles.add(this);
			}else{
				try {
                    // On VMs reported below 14, the legacy SSL handler and provider are registered
                    // before the URL is opened.
                    if(SQLState.currentVMVersion<14){
                        System.setProperty("java.protocol.handler.pkgs","com.sun.net.ssl.internal.www.protocol");
                        Security.addProvider(new Provider());
                    }
                    URLConnection c = new URL(url).openConnection();
					c.setAllowUserInteraction(false);
					if(!c.getDoInput()) c.setDoInput(true);
					c.connect();
					InputStream in;

					try{
						in = c.getInputStream();
					}catch(FileNotFoundException e){
						// When the resource is not found, the retry flips the case of the
						// extension at the url's end, so x/db.dat becomes x/db.DAT. A url that
						// does not end in the extension gets the extension in place of its last
						// characters. If the retry fails too, the first exception is rethrown.
						if(getExtension()==null) throw e;
						String url2=url.substring(0,url.length()-getExtension().length());
						String last=url.substring(url.length()-getExtension().length());
						if(last.equals(getExtension())) last=last.equals(last.toLowerCase())?last.toUpperCase():last.toLowerCase();
						else last=getExtension();
						url2=new StringBuffer().append(url2).append(last).toString();
						c = new URL(url2).openConnection();
						c.setAllowUserInteraction(false);
						if(!c.getDoInput()) c.setDoInput(true);
						c.connect();

						try{
							in = c.getInputStream();
						}catch(FileNotFoundException e2){
							throw e;//if both failed, we throw the old exception
						}
					}
					// The content is buffered with an 8 MB growth limit, and BlockBuffer spills to
					// the temp directory beyond its window.
					BlockBuffer buf=new BlockBuffer(CompressFile.config.getTempDir(),8388608);
					handle=buf;
					byte[] arr=new byte[4096];
					int len;long pos=0;
					try{
						while((len=in.read(arr,0,arr.length))!=-1){
							buf.write(pos,arr,0,len);
	                        pos+=len;
						}
					}finally{
						in.close();
					}
					// Above 50 entries the one at index 50 is removed before this instance is
					// added.
					if(openFiles.size()>50){
						openFiles.remove(50);
					}
					openFiles.add(this);
				} catch (IOException e) {
                    throw SQLState.SQLException(null,e,393216);
				}
			}
		}
		return (BlockBuffer)handle;
	}

	private URLConnection openConnection() throws SQLException{
		if(handle==null){
			int index=openFiles.indexOf(this);
			if(index>=0){
				handle=((UrlFile)openFiles.remove(index)).handle;
				openFiles.add(this);
			}else{
				handle=SmbFileOps.openSmbFile(url);
				if(openFiles.size()>50){
					openFiles.remove(50);
				}
				openFiles.add(this);
			}
		}
		return (URLConnection)handle;
	}

	public static FilePath openFile(int kind,String url, String extension) throws SQLException{
		// The jcifs check runs until it succeeds once; after that, SMB urls skip it.
		if(sambaChecked&&kind==4){
			try{
				Class.forName("jcifs.smb.SmbFile");
				sambaChecked=false;
			}catch(Exception e){
                throw SQLState.SQLException("For SAMBA support, you should download http://www.acme.example/test/jcifs.jar package.",393216);
			}
		}
		// For a url containing an archive suffix, the part before the suffix opens as the archive,
		// and the rest after one separator is resolved inside it.
		int pos=indexOfArchiveSuffix(url);
		if(pos>0){
			String file=url.substring(0,pos);
			UrlFile p=new UrlFile(kind,file,null);
			if(url.length()>pos+1) return p.resolve(url.substring(pos+1),extension);
			else return p;
		}else return new UrlFile(kind,url,extension);
	}
}
