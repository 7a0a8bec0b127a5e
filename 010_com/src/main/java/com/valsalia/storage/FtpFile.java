/*
 * Represents a remote file or directory: type 5 is driven by FTP commands over pooled connections,
 * while entries with no FTP mode flag are read through java.net URL connections. open checks
 * optional libraries, may split the path at an archive end, builds an SftpEntry, SmbEntry or
 * FtpFile and interns it. Each FTP operation locks the object, opens a PooledFtpFile, acquires a
 * connection, disconnects it on IOException and closes the pool in finally. The probed kind is
 * cached in fileType; child, getParent and sibling copy flags to new FtpFile results. openHandle
 * copies content whole into a Backend, and upload writes it back.
 */
package com.valsalia.storage;

import com.dorlafen.global.ErrorFactory;
import com.dorlafen.global.ObjectArrayList;
import com.dorlafen.global.Platform;
import com.valsalia.util.TextUtil;
import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.Socket;
import java.net.URL;
import java.net.URLConnection;
import java.security.Provider;
import java.security.Security;
import java.sql.SQLException;

public class FtpFile extends RemoteEntry {
	/**
	 * 8 makes getFlags probe the server, 4 is probed again once isExpired(false) holds, and bit 2
	 * is what isDirectory tests.
	 */
	protected int fileType=8;

    /**
     * Each stays true until its check passes, so a missing library is reported on every open of
     * that type.
     */
    private static boolean jcifsChecked=true;
    private static boolean jschChecked=true;
    private static boolean sslChecked=true;

    /**
     * ACTIVE or PASSIVE comes from the mode= path option and makes openHandle use an FTP data
     * connection instead of a URL stream; DETECT_SIZE enables SIZE requests.
     */
    protected static final int FLAG_ACTIVE=0x01;
    private static final int FLAG_PASSIVE=0x02;
    protected static final int FLAG_DETECT_SIZE=0x08;

	protected static final int TRANSFER_DOWNLOAD=0x10;
	protected static final int TRANSFER_UPLOAD=0x20;
	protected static final int TRANSFER_LIST=0x40;

	protected int flags;

    /**
     * Every type takes the default branch; the parent is passed on only for type 5, with its
     * handle for tid and the configured lock mode.
     */
    protected static PositionedStorage createStorage(String name,FtpFile parent,int tid,StorageConfig config) throws SQLException{
        switch(parent.type){
        default: return new LockedStorage(name,parent.type==5?parent:null,parent.getHandle(tid),tid,config.lockMode);
        }
    }

	private FtpFile(int type,String path,String ext,StorageConfig config){
		super(type,config);

		switch(type){
		case 5:
			flags|=FLAG_DETECT_SIZE;
			flags|=FLAG_PASSIVE;

			// Options after ';' are applied to flags and removed, while unknown segments stay:
			// "pub/t.dbf;mode=active;x=1" becomes "pub/t.dbf;x=1" with ACTIVE set and PASSIVE
			// cleared.
			if(path.indexOf(";")>=0){
				String[] splited=TextUtil.split(path,';');
				StringBuffer buf=new StringBuffer(path.length());
				buf.append(splited[0]);
				for(int i=1;i<splited.length;i++){
					String sp=splited[i];
					if("mode=active".equalsIgnoreCase(sp)){
						flags&=~FLAG_PASSIVE;
						flags|=FLAG_ACTIVE;
					}else if("mode=passive".equalsIgnoreCase(sp)|| "detectsize=true".equalsIgnoreCase(sp)){
						//nothing
					}else if("detectsize=false".equalsIgnoreCase(sp)){
						flags&=~FLAG_DETECT_SIZE;
					}else{
						buf.append(';');
						buf.append(sp);
					}
				}
				path=buf.toString();
			}
			break;
		}

		// The extension is appended unless the path already ends with it, ignoring case, or has a
		// '?' after its first character: "pub/t" with "dbf" becomes "pub/t.dbf", "pub/T.DBF" is
		// kept, and ".dbf" alone becomes ".dbf.dbf".
		if(path!=null && ext!=null && ext.length()!=0){
			if(!path.toLowerCase().endsWith("."+ext.toLowerCase()) || path.length()<=(ext.length()+1)){
				if(path.indexOf('?')<=0)
					path+="."+ext;
			}
		}

		name=new PathUtil(type,path,config);

		// fn is the last segment without a trailing slash: "pub/dir/" gives "dir".
		String fn=path;
		if(fn!=null){
			if(fn.length()>0 && fn.charAt(fn.length()-1)=='/')
				fn=fn.substring(0,fn.length()-1);
			int slash=fn.lastIndexOf('/');
			if(slash>=0)
				fn=fn.substring(slash+1);
		}

		initFields(this,fn,ext,config);
	}

	@Override
	public long getLength(){
		try{
			switch(type){
			case 5:
				if((flags&FLAG_DETECT_SIZE)!=0){
					PooledFtpFile pf=null;
					FtpConnection fc;
					String result;
					synchronized(this){
						try{
							pf=PooledFtpFile.open(this);
							fc=pf.acquireEntry();
							try{
								result=fc.command("SIZE "+name.remotePath());
								// The connection returns to the pool before the reply is parsed;
								// only an IOException disconnects it instead.
								pf.releaseEntry(fc);
								int firstCode=Integer.parseInt(result.substring(0,3));
								if(firstCode>=200 && firstCode<300 && result.length()>4){
									fileType=1;
									try{
										return Long.parseLong(result.substring(4));
									}catch(Exception e){
										return -1;
									}
								}else if(firstCode>=500 && firstCode<=502){
									flags&=~FLAG_DETECT_SIZE;
								}else if(result.indexOf("not found")>0){
									fileType=4;
									return -1;
								}
							}catch(IOException e){
								fc.disconnect();
								return -1;
							}
						}finally{
							AbstractArchive.close(pf);
						}
					}
				}
			}
    	    // Other types, detection off and unhandled replies use the content handle's length,
    	    // with 0 when it is null or fails.
    	    return getHandle(3)==null?0:getHandle(3).getLength();
    	}catch(SQLException e){
    		return 0;
    	}
	}

	@Override
	public long getModifiedTime(){
		switch(type){
		case 5:
			synchronized(this){
				PooledFtpFile pf=null;
				FtpConnection fc;
				String result;
				long mdtm;
				try{
					try{
						pf=PooledFtpFile.open(this);
						fc=pf.acquireEntry();
						try{
							result=fc.command("MDTM "+name.remotePath());
							pf.releaseEntry(fc);
							int firstCode=Integer.parseInt(result.substring(0,3));
							if(firstCode>=200 && firstCode<300 && result.length()>4){
								try{
									mdtm=Long.parseLong(result.substring(4));
								}catch(Exception e){
									return -1;
								}
							}else{
								return -1;
							}
						}catch(IOException e){
							fc.disconnect();
							return -1;
						}
					}finally{
						AbstractArchive.close(pf,getSource());
					}
					return mdtm;
				}catch(Exception e){
					return -1;
				}
			}
		}
		return 0;
	}

	@Override
	public boolean isDirectory(){
		switch(type){
		case 5:
			try{
				return (getFlags()&2)!=0;
			}catch(SQLException e){
				return false;
			}
		}
		return false;
	}

	@Override
	protected int getFlags() throws SQLException{
		if(isCached())
			return 1;

		switch(type){
		case 5:
			if(fileType==8 || (fileType==4 && isExpired(false))){
                boolean cwdIsFile=false;
                // set when the server does not support SIZE
                boolean sizeUnsupported=false;
				synchronized(this){
					FtpConnection origin;
					int code,index;
					PooledFtpFile pf=null;
					try{
						pf=PooledFtpFile.open(this);
						origin=pf.acquireEntry();
						try{
							// A path with no '.' tries CWD first: "pub/data" starts with CWD,
							// "pub/t.dbf" with SIZE.
							if(name.path.indexOf('.')<0){
								if((code=origin.commandCode("CWD "+name.remotePath()))>=200 && code<400){
									fileType=2;
									// CWD .. is repeated PathUtil.depth times to walk back up
									// before the connection returns to the pool.
									for(index=PathUtil.depth(name.path);index>0;index--){
										origin.command("CWD ..");
									}
									pf.releaseEntry(origin);
									return fileType;
								}
                                // Records that CWD already failed, so it is not tried again below.
                                cwdIsFile=true;
							}
							if((flags&FLAG_DETECT_SIZE)!=0){
								String result=origin.command("SIZE "+name.remotePath());
								int firstCode=Integer.parseInt(result.substring(0,3));
								if(firstCode>=200 && firstCode<300 && result.length()>4){
									fileType=1;
									pf.releaseEntry(origin);
									return fileType;
								}else if(firstCode>=500 && firstCode<=502){
									flags&=~FLAG_DETECT_SIZE;
                                    sizeUnsupported=true;
								}
							}
                            if(!cwdIsFile){
                                if((code=origin.commandCode("CWD "+name.remotePath()))>=200 && code<400){
                                    fileType=2;
                                    for(index=PathUtil.depth(name.path);index>0;index--){
                                        origin.command("CWD ..");
                                    }
                                    pf.releaseEntry(origin);
                                    return fileType;
                                }
                            }
							fileType=4;
							pf.releaseEntry(origin);
						}catch(IOException e){
							origin.disconnect();
						}
					}finally{
						AbstractArchive.close(pf);
					}
				}
                // When SIZE was rejected and fileType has bit 4, opening content handle 3 decides:
                // success makes it 1, while an SQLException leaves it.
                if(sizeUnsupported && (fileType&4)!=0){
                    try{
                        if(getHandle(3)!=null)
                            fileType=1;
                    }catch(SQLException e2){}
                }
			}
			break;
		}
		return fileType;
	}

	@Override
	public String[] list() throws SQLException{
		switch(type){
		case 5:
			if(getFlags()==2){
				synchronized(this){
					FtpConnection origin;
					InputStream in;
					Socket socket;
					BufferedReader is;
					PooledFtpFile pf=null;
					int replyCode;
					try{
						pf=PooledFtpFile.open(this);
						origin=pf.acquireEntry();

						try{
							long[] size={-1};
							socket=origin.openDataStream(this,name.path,TRANSFER_LIST,size);
							in=socket.getInputStream();
							is=null;
							if(getSource().charset!=null){
								try{
									is=new BufferedReader(new InputStreamReader(in,getSource().charset));
								}catch(UnsupportedEncodingException e){
								}
							}
							if(is==null)
								is=new BufferedReader(new InputStreamReader(in));

							ObjectArrayList remoteFiles=new ObjectArrayList();
							String line;
							while((line=is.readLine())!=null){
								// Only the text after the last '/' is kept, so "/pub/t.dbf"
								// becomes "t.dbf"; "." and ".." are dropped.
								int slash=line.lastIndexOf('/');
								if(slash>=0)
									line=line.substring(slash+1);
								if(!".".equals(line) && !"..".equals(line))
									remoteFiles.add(line);
							}
							// The data socket is closed before the control reply is read, since
							// the server sends it once the transfer ends.
							in.close();
							socket.close();

							replyCode=origin.readReplyCode();
							pf.releaseEntry(origin);
							if (replyCode < 200 || replyCode >= 300){
								throw new IOException("Failed to list "+name.path);
							}

							if(remoteFiles.getSize()>0){
								String[] result=new String[remoteFiles.getSize()];
								remoteFiles.copyInto(result);
								return result;
							}
						}catch(IOException e){
							origin.disconnect();
							// IOExceptions, including a non-2xx final reply, are wrapped by
							// ErrorFactory after the connection is dropped.
							throw ErrorFactory.wrap(e,393216);
						}
					}finally{
						AbstractArchive.close(pf);
					}
				}
            }
			break;
		}
		return null;
	}

	@Override
	public VfsEntry child(String name,String ext) throws SQLException{
		VfsEntry result=openChild(type,this,name,ext);
		if(result instanceof FtpFile)
			((FtpFile)result).flags=flags;
		return result;
	}

	/**
	 * A name with its own protocol is opened alone: 1 as a memory file named by the text after
	 * "_memory_" and one more character (null for nine characters or fewer), 2 to 6 as a full
	 * path. Other names go to ArchiveMembers when the parent has its own type, else are joined
	 * with one '/': "pub" or "pub/" with "t.dbf" gives "pub/t.dbf".
	 */
	protected static VfsEntry openChild(int type,RemoteEntry parent,String name,String ext) throws SQLException{
		int protocol=protocolOf(name);
		switch(protocol){
		case 1:
			return MemoryAwareFile.obtain(true,name.length()>("_memory_".length()+1)?name.substring("_memory_".length()+1):null,ext,parent.getSource());
		case 2:
		case 3:
		case 4:
		case 5:
		case 6:
			return open(protocol,name,ext,parent.getSource());
		default:
			if(parent.hasOwnType()){
				return ArchiveMembers.openChild(parent,name,ext);
			}else if(parent.getFileName()==null){
				//do nothing				
			}else if(parent.getFileName().length()>0 && parent.getFileName().charAt(parent.getFileName().length()-1)=='/'){
				name=parent.getFileName()+name;
			}else{
				name=parent.getFileName()+'/'+name;
			}
		}
		return open(type,name,ext,parent.getSource());
	}

 	@Override
 	public VfsEntry getParent() throws SQLException {
 		VfsEntry result=openParent(type,this);
		if(result instanceof FtpFile)
			((FtpFile)result).flags=flags;
		return result;
	}

	/**
	 * Drops the last segment: "pub/dir/t.dbf" gives "pub/dir", while a name with no '/' or only a
	 * leading one gives a null path; no extension is passed.
	 */
	protected static VfsEntry openParent(int type,RemoteEntry parent) throws SQLException{
		String fn=parent.getFileName();
		if(fn!=null){
			int slash=fn.lastIndexOf('/');
			if(slash>0){
				fn=fn.substring(0,slash);
			}else{
				fn=null;
			}
		}
		return open(type,fn,null,parent.getSource());
	}

	@Override
	public VfsEntry sibling(String name, String ext) throws SQLException{
		VfsEntry result=openSibling(type,this,name,ext);
		if(result instanceof FtpFile)
			((FtpFile)result).flags=flags;
		return result;
	}

	/**
	 * Replaces the last segment: "pub/t.dbf" with "u" gives "pub/u"; with no '/' past the first
	 * character the name is used alone.
	 */
	protected static VfsEntry openSibling(int type,RemoteEntry parent,String name, String ext) throws SQLException{
		if(parent.getFileName()!=null){
			int slash=parent.getFileName().lastIndexOf('/');
			if(slash>0)
				name=parent.getFileName().substring(0,slash)+'/'+name;
		}
		return open(type,name, ext, parent.getSource());
	}

    @Override
    public VfsEntry createFile(String name,String ext) throws SQLException{
        switch(type){
        case 5:
            return sibling(name+System.currentTimeMillis(),ext);
        }
        throw ErrorFactory.create("url file is readonly now",40960);
    }

    @Override
    protected boolean checkDeletable() throws SQLException{
        switch(type){
        case 5:
            synchronized(this){
                PooledFtpFile pf=null;
                FtpConnection origin;
                try{
                    pf=PooledFtpFile.open(this);
                    origin=pf.acquireEntry();
                    int code;
                    try{
                        if(isContainer())
                            code=origin.commandCode("DELE "+name.remotePath());
                        else
                            code=origin.commandCode("RMD "+name.remotePath());

                        if(code >= 200 && code < 300){
                            fileType=8;
                            pf.releaseEntry(origin);
                            return true;
                        }
                    }catch(IOException e){
                        origin.disconnect();
                        throw ErrorFactory.wrap(e,393216);
                    }
                }finally{
                    AbstractArchive.close(pf);
                }
            }
            break;
        default:
            throw ErrorFactory.create("url file is readonly now",40960);
        }
        return false;
    }

	@Override
	public boolean createNewFile() throws SQLException{
		switch(type){
		case 5:
			synchronized(this){
				FtpConnection origin;
				PooledFtpFile pf=null;
				try{
					pf=PooledFtpFile.open(this);
					origin=pf.acquireEntry();
					int code;
					try{
						code=origin.commandCode("MKD "+name.remotePath());
						pf.releaseEntry(origin);
						if (code < 200 || code >= 300){
							throw new IOException("Failed to mkdirs "+getRawPath());
						}
						fileType=2;
					}catch(IOException e){
						origin.disconnect();
						throw ErrorFactory.wrap(e,393216);
					}
				}finally{
					AbstractArchive.close(pf);
				}
			}
            return true;
		}
		throw ErrorFactory.create("url file is readonly now",40960);
	}

	@Override
	public boolean assignFrom(VfsEntry target) throws SQLException{
		switch(type){
		case 5:
			synchronized(this){
				FtpConnection origin;
				PooledFtpFile pf=null;
				int code;
				try{
					pf=PooledFtpFile.open(this);
					origin=pf.acquireEntry();
					try{
						code=origin.commandCode("RNFR "+name.remotePath());
						if(code < 300 || code >= 400){
							throw new IOException("Failed to rename "+getRawPath()+" to "+target.getRawPath());
						}
						int replyCode=origin.commandCode("RNTO "+name.remotePathOf(target.getRawPath()));
						pf.releaseEntry(origin);
						if (replyCode < 200 || replyCode >= 300){
							throw new IOException("Failed to rename "+getRawPath()+" to "+target.getRawPath());
						}
						fileType=8;
					}catch(IOException e){
						origin.disconnect();
						throw ErrorFactory.wrap(e,393216);
					}
				}finally{
					AbstractArchive.close(pf);
				}
				return true;
			}
		}
		throw ErrorFactory.create("url file is readonly now",40960);
	}

    /**
     * User interaction is off and input on; with a user or password, types 3 and 4 send an
     * HttpAuth Authorization header, and type 4 also disables caching.
     */
    private InputStream openUrlStream(String url) throws IOException, SQLException{
        URL urlObj=new URL(url);
        URLConnection urlConn=urlObj.openConnection();
        urlConn.setAllowUserInteraction(false);
        if(!urlConn.getDoInput())
            urlConn.setDoInput(true);
        if(name.user != null || name.password!=null){
            switch(name.type){
            case 3:
                urlConn.setRequestProperty("Authorization",com.dorlafen.security.HttpAuth.authorizationHeader(name.user,name.password));
                break;
            case 4:
                urlConn.setRequestProperty("Authorization",com.dorlafen.security.HttpAuth.authorizationHeader(name.user,name.password));
                urlConn.setUseCaches(false);
                break;
            }
        }
        urlConn.connect();
        return urlConn.getInputStream();
    }

	@Override
	protected Backend openHandle(Backend result,int tid) throws IOException, SQLException{
        if((flags&FLAG_ACTIVE)==0 && (flags&FLAG_PASSIVE)==0){
            // read through a URL connection
			InputStream in=null;
	        if(tid!=0){
				try{
					in=openUrlStream(getFileName());
				}catch(FileNotFoundException e){
					if(getExtension()!=null){
						// On a missing file, the name is tried again with a different-case suffix.
						// For example, "T.DBF" with extension "DBF" is retried as "T.dbf", and "T.dbf"
						// as "T.DBF". If the retry also fails, the first error is rethrown.
						String another=getFileName().substring(0,getFileName().length()-getExtension().length());
						String ext2=getFileName().substring(getFileName().length()-getExtension().length());
						// A suffix equal to the extension flips case, all lowercase to uppercase
						// and anything else to lowercase; a differing suffix, such as "Dbf"
						// against "dbf", is retried as the extension itself.
						if(ext2.equals(getExtension()))
							ext2=ext2.equals(ext2.toLowerCase())?ext2.toUpperCase():ext2.toLowerCase();
						else
							ext2=getExtension();
						try{
							in=openUrlStream(another+ext2);
						}catch(FileNotFoundException e2){
							throw e;
						}
					}else{
						throw e;
					}
				}
			}
			if(result==null)
				result=Backend.open(getSource(),8388608);
			else
				result.truncate(0);

			// Read in 8192-byte chunks to end of stream; the stream is closed even if a write
			// fails.
			byte[] buf=new byte[8192];
			int length;
			long offset=0;
			if(in!=null){
				try{
					while((length=in.read(buf,0,buf.length))>0){
						result.writeAt(offset,buf,0,length);
						offset+=length;
					}
				}finally{
					in.close();
				}
			}
		}else{
			if(tid!=0){
				// download the whole file over an FTP data connection
				synchronized(this){
					PooledFtpFile pf=null;
					FtpConnection fc;
					try{
						pf=PooledFtpFile.open(this);
						fc=pf.acquireEntry();
						try{
							long[] size={-1};
							Socket socket=fc.openDataStream(this,name.path,TRANSFER_DOWNLOAD,size);
							InputStream in=socket.getInputStream();

							if(result==null)
								result=Backend.open(getSource(),8388608);
							else
								result.truncate(0);

							byte[] buf=new byte[4096];
							int length;
							long offset=0;
							// With detection on and a size reported in size[0], reading stops once
							// that many bytes arrived instead of waiting for end of stream: a
							// 10000-byte file stops at the read that reaches offset 10000.
							long targetSize=Long.MAX_VALUE;
							if((flags&FLAG_DETECT_SIZE)!=0 && size[0]>=0)
								targetSize=size[0];

							while((length=in.read(buf,0,buf.length))>0){
								result.writeAt(offset,buf,0,length);
								offset+=length;
								if(offset>=targetSize)
									break;
							}
							in.close();
							socket.close();

							int replyCode=fc.readReplyCode();
							pf.releaseEntry(fc);
							// With a known size only a short copy fails and the reply code is
							// ignored; otherwise the reply must be 2xx.
							if((flags&FLAG_DETECT_SIZE)!=0 && size[0]>=0){
								if(offset<size[0]){
									throw new IOException("Failed to ftp total file");
								}
							}else if (replyCode < 200 || replyCode >= 300){
								throw new IOException("Failed to ftp total file");
							}
							return result;
						}catch(IOException e){
							fc.disconnect();
							throw e;
						}
					}finally{
						AbstractArchive.close(pf);
					}
				}
			}
			// Reached only with tid 0 on the FTP path, leaving an empty Backend.
			if(result==null)
				result=Backend.open(getSource(),8388608);
			else
				result.truncate(0);
		}
		return result;
	}

	/**
	 * Library checks repeat per type until they pass: 6 needs jcifs.smb.SmbFile, 2 needs
	 * com.jcraft.jsch.JSch, and 4 on older Sun runtimes, judged by Platform.javaVersion, registers
	 * the Sun SSL handler and provider. A missing class raises an error naming the package.
	 */
	public static VfsEntry open(int type,String path,String ext,StorageConfig config) throws SQLException{
        if(jcifsChecked && type==6){
			try{
				Class.forName("jcifs.smb.SmbFile");
				jcifsChecked=false;
			}catch(Exception e){
				throw ErrorFactory.create("For SAMBA support, you can download http://www.driver-vendor.example/test/jcifs.jar package. If you need also SMB2/SMB3 support, you should download http://www.driver-vendor.example/test/jcifs2.jar package.", 393216);
			}
		}
        if(jschChecked && type==2){
            try{
                Class.forName("com.jcraft.jsch.JSch");
                jschChecked=false;
            }catch(Exception e){
                if(Platform.javaVersion<13)
                    throw ErrorFactory.create("For SFTP support, you should download http://www.driver-vendor.example/test/jschme.jar package.",393216);
                throw ErrorFactory.create("For SFTP support, you should download http://www.driver-vendor.example/test/jsch.jar package.",393216);
            }
        }
        if(sslChecked && type==4){
            if(Platform.javaVersion<14 && Platform.isSunRuntime()){
                System.setProperty("java.protocol.handler.pkgs","com.sun.net.ssl.internal.www.protocol");
                try{//com.sun.net.ssl.internal.ssl.Provider
                    Security.addProvider((Provider)Class.forName("com.sun.net.ssl.internal.ssl.Provider").newInstance());
                }catch(Exception e){
                    throw ErrorFactory.create("For SSL support, you should download http://www.driver-vendor.example/test/jsse.jar package.",393216);
                }
                sslChecked=false;
            }
        }

		// A positive findArchiveEnd index splits the path: the prefix is opened without extension
		// and the rest after one separator is its child with ext, so index 8 in a 15-character
		// path opens characters 0-7 and asks for the child from character 9.
		int index=findArchiveEnd(path);
		if(index>0){
            RemoteEntry result;
			String base=path.substring(0,index);
			switch(type){
            case 2:
                result=new SftpEntry(base,null,config);
                break;
			case 6:
				result=new SmbEntry(base,null,config);
				break;
			default:
				result=new FtpFile(type,base,null,config);
			}
			RemoteEntry ir=intern(result);
			// An index at or past the last character returns the prefix entry itself.
			if(path.length()>index+1)
				return ir.child(path.substring(index+1),ext);
			else
				return ir;
		}
		RemoteEntry result;
        switch(type){
        case 2:
            result=new SftpEntry(path,ext,config);
            break;
        case 6:
            result=new SmbEntry(path,ext,config);
            break;
        default:
            result=new FtpFile(type,path,ext,config);
        }
        return intern(result);
	}

	/**
	 * For type 5, writes handle 4's Backend back when dirty; the check and setDirty(false) share
	 * the object's lock, so a call after a successful upload returns at once. Other types do
	 * nothing.
	 */
	protected void upload() throws SQLException{
		switch(type){
		case 5:
			int replyCode;

			Backend in=getHandle(4);
			synchronized(this){
				if(!isDirty())
					return;
				PooledFtpFile pf=null;
				FtpConnection fc;
				try{
					pf=PooledFtpFile.open(this);
					fc=pf.acquireEntry();
					try{
						long[] size={-1};
						Socket socket=fc.openDataStream(this,name.path,TRANSFER_UPLOAD,size);
						OutputStream os=socket.getOutputStream();
						byte[] buf=new byte[4096];
						int length;
						long offset=0;
						while((length=in.readAt(offset,buf,0,buf.length))>0){
							os.write(buf,0,length);
							offset+=length;
						}
						os.flush();
						// Closing the data socket ends the upload; the server then sends the final
						// reply read next.
						socket.close();
						replyCode=fc.readReplyCode();
						pf.releaseEntry(fc);
						if (replyCode < 200 || replyCode >= 300){
							throw new IOException("Failed to ftp total file");
						}
						setDirty(false);
					}catch(IOException e){
						fc.disconnect();
						throw ErrorFactory.wrap(e,393216);
					}
				}finally{
					AbstractArchive.close(pf);
				}
			}
			isExpired(true);
			break;
		}
	}
}
