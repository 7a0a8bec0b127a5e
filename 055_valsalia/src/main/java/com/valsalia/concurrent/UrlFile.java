/*
 * Exposes a URL as a read-only VirtualFile whose whole content is downloaded once into a
 * BlockBuffer by getBuffer. Downloads are shared: a static list of opened UrlFile objects, matched
 * by case-insensitive URL, hands an existing buffer to a new object for the same URL. Path
 * operations build new URLs by string editing, and every write-side operation throws.
 */
package com.valsalia.concurrent;

import com.valsalia.global.SQLState;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.URL;
import java.net.URLConnection;
import java.sql.SQLException;

public class UrlFile extends VirtualFile{
	/**
	 * Reports 0 instead of throwing when the download fails.
	 */
	public long length()
	{
		try
		{
			return getBuffer() == null ? 0 : getBuffer().length();
		}catch( SQLException ex )
		{
			return 0;
		}
	}
	/**
	 * Upper-casing keeps the hash consistent with the case-insensitive equals.
	 */
	public int hashCode()
	{
		return url.toUpperCase().hashCode() ;
	}
	public boolean equals( Object p )
	{
		if( this == p  ) return true;
		if( p instanceof UrlFile )
		{
			UrlFile dp = (UrlFile)p;
			return PathUtil.equalsIgnoreCase( url , dp.url );
		}
		return false;
	}
	public boolean isParentOf( VirtualFile p )
	{
		if( this == p ) return true;
		if( p instanceof UrlFile )
		{
			UrlFile dp = (UrlFile)p;
			return PathUtil.startsWithIgnoreCase( dp.url , url);
		}
		return false;	
	}
	
	public String getCanonicalPath()
	{
		return url;
	}
	
	static com.valsalia.global.RecordList openFiles = new com.valsalia.global.RecordList();
	
	private String url;
	/**
	 * Copies the downloaded content into a new temp file in 4096-byte chunks and returns that
	 * file.
	 */
	public File getFile() throws SQLException
	{
		File file = DiskFile.createTempFileIn("UNZ" , "TMP" , ArchiveSession.defaultOptions.getTempDir() , true );
		RandomAccessFile out = new DiskFile( file ).openRandomAccess("rw");
		try
		{
			byte[] buffer = new byte[4096];
			int r = 0;
			long p = 0;
			while( ( r = getBuffer().read( p , buffer , 0 ,  buffer.length )) != -1 )
			{
				out.write( buffer , 0 , r );
				p+=r;
			}
			out.close();
			return file;
		}catch( IOException ex )
		{
			throw SQLState.SQLException(null, ex, 393216);
		}finally
		{
			try { out.close(); } catch( IOException e ) {}
		}
	}
	
	private BlockBuffer buffer ;
	
	protected int getType()
	{
		return 3 ;
	}
	
	public String[] list() throws SQLException
	{
		return null;
	}
	
	/**
	 * protocolIndexOf 0 opens a memory file named by the text after "_memory_" and one more
	 * character, or null when nothing follows. Positive values open the name as its own URL.
	 * Otherwise, when kind is 7, the name resolves inside an archive; else it is appended to this
	 * URL after '/'.
	 */
	public VirtualFile getChild(String name,String type) throws SQLException
	{
		int aux = protocolIndexOf(name) ;
		if( aux == 0 )
		{
			return MemoryFile.open( (BlockBuffer) null , name.length() > "_memory_".length() +1 ? name.substring("_memory_".length()+1) : null , type );
		}else if( aux >= 1 )
		{
			return UrlFile.openUrl(name,type);
		}
		if( kind == 7 )
		{
			return ArchiveReader.resolvePath(this ,name,type);
		}
		name = url == null ? name : new StringBuffer( url ).append( '/' ).append( name ).toString();
		return openUrl( name , type );
	}
	
	private UrlFile(String url,String type)
	{
		if( url != null )
		{
			if( (type != null &&
				( type.length() != 0 
				&& ( ! url.toUpperCase().endsWith( new StringBuffer( "." ).append( type ) .toString() ) 
					|| url.length() <= type.length() + 1 )) ) 
					&& url.indexOf( '?' ) <= 0 )
				url = new StringBuffer( url ).append( '.' ) .append( type ) .toString() ;
			this.url = url ;
			String vname = url ;
			int idx = vname.lastIndexOf( '/' );
			if( idx >= 0 )vname = vname.substring( idx + 1 );
			setNames( this , vname , type );
		}
	}
	public VirtualFile getParent() throws SQLException{
		String name = url;
		if( url != null ){
			int i = url.lastIndexOf( '/' );
			if( i > 0 )name = url.substring( 0 , i );
			else name = null;
		}
		return openUrl( name , null );
	}
	
	public VirtualFile getSibling(String n,String t)
			throws SQLException
	{
		String name = n;
		if( url != null )
		{
			int i = url.lastIndexOf('/');
			if( i > 0 )
			{
				name = new StringBuffer()
					.append( url.substring( 0  , i ) )
					.append( '/' )
					.append( n )
					.toString();
			}
		}
		
		return openUrl( name , t );
	}
	public VirtualFile createTempFile(String n,String t)
			throws SQLException
	{
		throw SQLState.SQLException("url file is readonly now",40960);
	}
	protected boolean deleteFile()
			throws SQLException
	{
		throw SQLState.SQLException("url file is readonly now",40960);
	}
	public boolean makeDirectories()
			throws SQLException
	{
		throw SQLState.SQLException("url file is readonly now",40960);
	}
	public boolean renameTo(VirtualFile target)throws SQLException
	{
		throw SQLState.SQLException("url file is readonly now",40960);
	}
	// Downloads the whole URL content once; shares an already loaded buffer for the same URL.
	public BlockBuffer getBuffer() throws SQLException
	{
		// The first null check is outside the lock. Inside it, an equal entry in openFiles donates
		// its buffer and is replaced by this object at the end of the list.
		if( buffer == null ) synchronized( openFiles )
		{
			int file = openFiles.indexOf( this ) ;
			if( file >= 0 )
			{
				buffer = ((UrlFile)openFiles.removeAt(file)).buffer;
				openFiles.add( this );
			}else
			{
				InputStream input = null;
				try
				{	
					URL url = new URL( this.url );
					URLConnection urlCon = url.openConnection();
					urlCon.setAllowUserInteraction( false );
					if( ! urlCon.getDoInput() ) urlCon.setDoInput( true );
					urlCon.connect();
					input = urlCon.getInputStream();
					BlockBuffer data = new BlockBuffer( ArchiveSession.defaultOptions.getTempDir() , 8* 1024*1024 ) ;
					byte[] buffer = new byte[4096];
					int r = 0;
					long p = 0;
					while( ( r = input.read( buffer , 0 , buffer.length ) ) != -1 )
					{	
						data.write( p , buffer , 0 , r );
						p += r;					
					}
					this.buffer = data;
					// Removing index 50 whenever more than 50 are held keeps the list at no more
					// than 51 entries.
					if( openFiles.size() > 50 )openFiles.removeAt( 50 );
					openFiles.add( this );			
				}catch( IOException ex )
				{
					throw SQLState.SQLException(null, ex, 393216);
				}finally
				{
					if( input != null ) try { input.close(); } catch( IOException e ) {}
				}
			}
		}
		return buffer;
	}	
	
	public static VirtualFile openUrl( String url , String type ) throws SQLException{
		// A positive index from findArchiveEnd splits the URL. The part before it opens as its own
		// UrlFile without a type, and any text after the following character is resolved as a
		// child with the type.
		int idx = findArchiveEnd(url);
		if( idx > 0 )
		{
			String uf = url.substring( 0 , idx );
			UrlFile u1 = new UrlFile( uf , null );
			if( url.length() > idx + 1 ) return u1.getChild( url.substring( idx + 1 ) , type );
			return u1;
		} else	return new UrlFile( url , type ) ;
	}
}
