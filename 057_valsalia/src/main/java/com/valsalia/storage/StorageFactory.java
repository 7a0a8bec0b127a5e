/*
 * Picks and wraps the storage for an ArchiveSource. createStorage uses a LockingStorage over a
 * buffer for FileDataSpec and UrlFile sources, and a FileStorage for every other source. The open
 * variants then wrap any non-LockingStorage in CompressedStorage when isCompressed accepts it;
 * otherwise, when flag 0x1000 is set, they add a cache layer. initialize prepares a new archive,
 * writing a compression header and a passcode at offset 0.
 */
package com.valsalia.storage;

import com.valsalia.global.SQLState;

import java.sql.SQLException;

public class StorageFactory{

    public static AbstractStorage open(ArchiveSource fileSpec_, int accessMode_, int archiveFlags_, ArchiveConfig config_ ) throws SQLException {
        // The default block size is 0x0800, that is 2048 bytes.
        return openWithBuffer(fileSpec_, accessMode_, archiveFlags_, config_, 0x0800);
    }

    public static AbstractStorage openWithBuffer(ArchiveSource fileSpec_, int accessMode_, int archiveFlags_, ArchiveConfig config_ , int blockSize_) throws SQLException {
        AbstractStorage g = createStorage(fileSpec_, accessMode_, archiveFlags_, config_, blockSize_);
        // Buffer-backed storage is returned without any wrapper.
        if(!(g instanceof LockingStorage)){
            if(CompressedStorage.isCompressed(g)) {
                try{
                    g = new CompressedStorage(g, config_.compressOptions == null ? null : config_.compressOptions.parameters);
                }catch(SQLException se){
                    // The raw storage is closed so a failed wrap does not leave it open.
                    g.close();
                    throw se;
                }
            }else{
                if (((0x1000 & archiveFlags_) != 0)){
                    // On VM version 14 or later, a MappedFileAccess storage is returned without
                    // the caching layer.
                    if(SQLState.currentVMVersion>=14 && (g instanceof MappedFileAccess)){
                        return g;
                    }
                    // Reads are then cached in aligned blocks of blockSize_ bytes: 2048 when
                    // reached through open.
                    g = new CachingStorage(g, blockSize_);
                }
            }
        }
        return g;
    }

    public static AbstractStorage openWithBlockSize(ArchiveSource fileSpec_, int accessMode_, int archiveFlags_, ArchiveConfig config_ , int blockSize_) throws SQLException {
        // createStorage never reads its block size argument, so -1 has no effect there.
        AbstractStorage g= createStorage(fileSpec_, accessMode_, archiveFlags_, config_, -1);
        if( !(g instanceof LockingStorage)){
            if(CompressedStorage.isCompressed(g)){
                try{
                    g = new CompressedStorage(g, config_.compressOptions == null ? null : config_.compressOptions.parameters);
                }catch(SQLException se){
                    g.close();
                    throw se;
                }
            }else{
                if (((0x1000 & archiveFlags_) != 0)){
                    // Flag 0x1000 selects BlockCachedFile here instead of CachingStorage.
                    g = new BlockCachedFile(g, blockSize_);
                }
            }
        }
        return g;
    }

    protected static AbstractStorage createStorage(ArchiveSource fileSpec_, int accessMode_, int archiveFlags_, ArchiveConfig config_ , int blockSize_) throws SQLException {
        AbstractStorage  g;
        if( fileSpec_ instanceof FileDataSpec){
           g = new LockingStorage(fileSpec_.getName(),
                           ((FileDataSpec)fileSpec_).getBuffer(),
                                  accessMode_, config_.timeout);
        }else if(fileSpec_ instanceof UrlFile){
            g = new LockingStorage( fileSpec_.getName(), ((UrlFile)fileSpec_).getContent(), accessMode_, config_.timeout);
        }else{
            g = new FileStorage( fileSpec_.getFile(), accessMode_, config_.timeout);
        }
        return g;
    }

    public static final void initialize(ArchiveSource fileSpec_, byte[] passcode_ , int archiveFlags_ , ArchiveConfig params_ ) throws SQLException {
        // The header is written only for a CompressibleSpec with compressOptions set, at offset 0
        // through storage opened in mode 0, which FileStorage opens for writing.
        if (params_.compressOptions != null && (fileSpec_ instanceof CompressibleSpec)) {
            AbstractStorage g = createStorage(fileSpec_, 0, archiveFlags_, params_, 0x0800);
            try {
                g.writeAt(0, CompressedStorage.createHeader( params_.compressOptions ));
            } finally{
                g.close();
            }
        }                                  
        // Reopening through open lets isCompressed see any header just written, so the passcode is
        // written through CompressedStorage when that check succeeds.
        AbstractStorage g1 = open(fileSpec_, 1, archiveFlags_, params_);
        AbstractStorage g2 = null;
        try {
            // A null or empty passcode writes nothing; the storage is still closed.
            if(passcode_ != null && passcode_.length != 0 )
               g1.writeAt(0, passcode_);
        } finally{
            g1.close();
        }
    }
}
