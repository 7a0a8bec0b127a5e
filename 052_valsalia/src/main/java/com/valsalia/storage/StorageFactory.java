/*
 * Builds the storage stack for a FilePath. createBaseStorage picks a backend by path type, and the
 * open methods then wrap it in decryption or a cache layer; memory-backed ChannelStorage is
 * returned unwrapped. writeInitialData uses both steps in order: it first writes an encryption
 * header through a bare base storage, then reopens through the full stack to write the data.
 */
package com.valsalia.storage;

import com.valsalia.global.SQLState;

import java.sql.SQLException;

public class StorageFactory {

    // Opens a storage with a 2048-byte buffer
    public static AbstractStorage openStorage(
            FilePath physicalFile, int mode, int cacheSize,
            DriverConfig config)
            throws SQLException {

        return openBufferedStorage(physicalFile, mode, cacheSize, config,
                                   2048);
    }

    // Sequential access storage data
    public static AbstractStorage openBufferedStorage(
            FilePath file, int mode, int cacheSize,
            DriverConfig config,
            int bufferSize)
            throws SQLException {

        AbstractStorage access = createBaseStorage(file, mode, cacheSize,
                                                   config,
                                                   bufferSize);
        // In-memory storage gets no encryption or caching layer.
        boolean shared = access instanceof ChannelStorage;

        if (!shared) {
        // Encryption and caching exclude each other: an encrypted file is never given the
        // BufferedStorage layer.
        if (CryptFile.isCryptFile(access)) {
            try {
                access = new CryptFile(access,
                                       config.cryptKey == null ? null :
                                                                 config.cryptKey.data);
            } catch (SQLException se) {
                // If the CryptFile cannot be built, the base storage is closed before the error is
                // rethrown, so its file handle is not left open.
                access.close();

                throw se;
            }
        }
        else if((cacheSize & 0x1000) != 0) {
        	// Bit 0x1000 of cacheSize turns buffering on, but a MappedFileStorage on a VM version
        	// of 14 or more is left unbuffered.
        	if (SQLState.currentVMVersion >= 14 &&
        		access instanceof MappedFileStorage) {
        		//do nothing.
            } else {
            	access = new BufferedStorage(access, bufferSize);
            }
        }

        }
        return access;
    }

    // Storage read in blocks
    public static AbstractStorage openSizedStorage(
            FilePath file, int mode, int cacheSize,
            DriverConfig config,
            int bufferSize)
            throws SQLException {

        // The buffer size is not passed down here; it only sizes the BlockCachedStream.
        AbstractStorage access =
                          createBaseStorage(file, mode, cacheSize, config, -1);

        boolean shared = access instanceof ChannelStorage;

        if (!shared) {
    	   if (CryptFile.isCryptFile(access)) {
               try {
                   access = new CryptFile(access,
                                          config.cryptKey == null ? null :
                                                                    config.cryptKey.data);
               } catch (SQLException se) {
                   access.close();

                   throw se;
               }
	    }
	    else if ((cacheSize & 0x1000) != 0) {
	        access = new BlockCachedStream(access, bufferSize);
	    }

        }
        
        return access;
    }

    protected static AbstractStorage createBaseStorage(
            FilePath physicalFile,
            int mode, int cacheSize, DriverConfig config,
            int bufferSize)
            throws SQLException
    {
        // Any path that is not a MemoryFile, UrlFile or CompressedEntry is cast to LocalFile, so
        // any other type throws ClassCastException.
        if (physicalFile instanceof MemoryFile)
        {
            return new ChannelStorage(
                        physicalFile.getName(),
                        ((MemoryFile) physicalFile).ensureEntry(),
                        mode, config.openTimeout);
        }
        else if (physicalFile instanceof UrlFile)
        {
            return UrlFile.openAccess((UrlFile)physicalFile, mode, config);
        }
        else if (physicalFile
                        instanceof CompressedEntry)
        {
            // A compressed entry is accessed through the physical file it maps to.
            return new FileStorage(
                            ((CompressedEntry) physicalFile)
                                .toPhysicalFile(),
                            mode, config.openTimeout);
        }
        else
        {
            return new FileStorage(
                        ((LocalFile) physicalFile).getFile(),
                        mode, config.openTimeout);
        }
    }

    public final static void writeInitialData(FilePath file,
                                              byte[] initialData,
                                              int cacheSize,
                                              DriverConfig config)
    throws SQLException
    {
        // With a key and a local file, the encryption header is written at offset 0 through an
        // unwrapped storage. That storage is opened with mode 0, which FileStorage opens "rw", and
        // is closed before the data is written.
        if (config.cryptKey != null &&
                 file instanceof LocalFile)
        {
            AbstractStorage storage = createBaseStorage(file, 0,
                                                        cacheSize, config,
                                                        2048);
            try
            {
                storage.writeAt(0,
                                CryptFile.createHeader(config.cryptKey));
            }
            finally
            {
                storage.close();
            }
        }

        // The second open goes through openStorage, so the data passes through whatever layer it
        // adds; mode 1 is also read-write for FileStorage.
        AbstractStorage storage = openStorage(file, 1,
                                              cacheSize, config);
        try
        {
            // Null or empty data skips the write, but the file is still opened and closed.
            if (initialData != null && initialData.length != 0)
            {
                storage.writeAt(0, initialData);
            }

        }
        finally
        {
            storage.close();
        }

        storage = null;
    }

}
