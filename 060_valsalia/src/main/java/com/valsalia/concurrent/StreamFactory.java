/*
 * Chooses and layers ByteStream implementations for a file. createStream picks by file type: a
 * memory-backed SourceStream, a remote stream, a LocalFile on an entry's physical file, a
 * DirectSource proxy, or, for a physical file, a LocalFile or MappedFile depending on flag 0x1000
 * and the VM version. openStream and openRaw then wrap an encrypted stream in CryptFile, or, when
 * flag 0x1000 is set, wrap the stream in a BlockCache. write replaces a file's content and writes
 * a crypt header first when encryption is configured.
 */
package com.valsalia.concurrent;

import com.valsalia.global.SQLState;

import java.sql.SQLException;

/** 
 * ByteStream factory
 */

public class StreamFactory {

    public static ByteStream open(AbstractFile file, int mode, int openFlag, FileConfig config)throws SQLException
    {
        return openStream(file, mode, openFlag, config, 2048);
    }

    public static  ByteStream openStream(AbstractFile file, int mode, int openFlag, FileConfig config, int blockSize)throws SQLException
    {
    	ByteStream stream = createStream(file, mode, openFlag, config, blockSize);
    	// A SourceStream is returned unwrapped whatever the flags.
    	if(stream instanceof SourceStream) return stream;
    	// An encrypted stream is wrapped only in CryptFile, never also in BlockCache.
    	if(CryptFile.isCryptFile(stream)) {
                try{
                    stream = new CryptFile(stream, config.cryptInfo      == null ? null : config.cryptInfo.key);
                }catch(SQLException e) {
                    // The raw stream is closed before the error is rethrown, so a failed CryptFile
                    // doesn't leave it open.
                    stream.close();
                    throw e;
                }
    	}else if ( (openFlag& 0x1000) !=0) {
            if(SQLState.currentVMVersion >= 14 && stream instanceof MappedFile) {
                return stream;
            }
            stream = new BlockCache(stream, blockSize);
        }
        return stream;
    }

    public static  ByteStream openRaw(AbstractFile file, int mode, int openFlag, FileConfig config, int blockSize)throws SQLException
    {
    	ByteStream stream = createStream(file, mode, openFlag, config, -1);
    	if(stream instanceof SourceStream) return stream;
    	if(CryptFile.isCryptFile(stream)) {
                try{
                    stream = new CryptFile(stream, config.cryptInfo      == null ? null : config.cryptInfo.key);
                }catch(SQLException e) {
                    stream.close();
                    throw e;
                }
    	}else if ( (openFlag& 0x1000) !=0) {
            // Unlike openStream, this wraps a MappedFile in BlockCache as well.
            stream = new BlockCache(stream, blockSize);
        }
        return stream;
    }

    protected static ByteStream createStream(AbstractFile file, int mode, int openFlag, FileConfig config, int blockSize)throws SQLException
    {
        if (file instanceof MemoryFile)
        {
            return new SourceStream(file.getName(),
                ( (MemoryFile) file).getOrCreateContent(),
                mode, config.lockTimeout);
        }
        else if (file instanceof RemoteFile) return RemoteFile.createFile(  (RemoteFile) file, mode, config);

        else if (file instanceof EntrySource)
        {
            return new LocalFile(  ( (EntrySource) file).getPhysicalFile(),
                                 mode, config.lockTimeout);

        }
        else if ( file instanceof DirectSource )
        {

            return new ProxyFile(  ( (DirectSource) file),
                                 mode, config.lockTimeout);
        }

        // For any file type not handled above, the PhysicalFile casts throw ClassCastException.
        if((openFlag&0x1000)!=0)
            return new LocalFile(  ( (PhysicalFile) file).getFile(),
            mode, config.lockTimeout);
        // MappedFile is used on VM version 15 or later, or on 14 when hasLameNIO4Samba() is false;
        // otherwise LocalFile is used.
        if(SQLState.currentVMVersion >= 15 || 
           (SQLState.currentVMVersion >= 14 && !SQLState.hasLameNIO4Samba() )) {
            return new MappedFile(  ( (PhysicalFile) file).getFile(),
                                 mode, config.maxCacheSize, config.lockTimeout);
        }
        return new LocalFile(  ( (PhysicalFile) file).getFile(),
                             mode, config.lockTimeout);

    }

    public static final void write(AbstractFile aFile, byte[] buffer, int nBufferType, FileConfig config)throws SQLException
    {
        if(config.cryptInfo != null && aFile instanceof PhysicalFile) {
            // The header is written at offset 0 through an unwrapped stream, which is closed
            // before the second open.
            ByteStream stream = createStream(aFile, 0, nBufferType, config, 2048);
            try{
                stream.writeAt(0, CryptFile.createHeader(config.cryptInfo));
            }finally{
                stream.close();
            }
        }
        ByteStream stream = open(aFile, 1, nBufferType, config);
        try {
            // A null or empty buffer writes nothing, but the file is still opened and closed.
            if ( buffer != null && buffer.length!=0)
                stream.writeAt(0, buffer);
        }
        finally {
            stream.close();
            stream = null;
        }
    }
}
