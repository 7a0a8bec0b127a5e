package com.valsalia.storage;

import com.valsalia.global.SQLState;

import java.io.File;
import java.sql.SQLException;

/**
 * Opens storages and file access objects for file entries.
 */
public class StorageFactory {
/**
 * Open a file with random access and the default buffer size.
 * @param entry
 *                  file entry
 * @param nAccessMode
 *                  access mode
 * @param nDefaultAccessMode
 *                  default access mode
 * @param config
 *                  the database configuration
 * @return the data access object
 * @throws SQLException
 *                  if any I/O issue occurs
 */
  public static FileWriter open(FileEntry entry, int nAccessMode,
                                int nDefaultAccessMode,
                                DatabaseConfig config) throws SQLException {
  // Default buffer of 256*8 = 2048 bytes.
  return openBuffered(entry, nAccessMode, nDefaultAccessMode, config, 256*8);
 }

 /**
  * Open a data access channel with a default buffering strategy. It is
  * expected to be used upon the strategy of the default access mode. The
  * buffered access to the file may out of sync with concurrent changes of
  * the underlying storage external to the access objects.
  * @param entry
  *                 file entry
  * @param nAccessMode
  *                 access mode
  * @param nDefaultAccessMode
  *                 default access mode
  * @param config
  *                 the database configuration
  * @param querySize
  *                 suggested buffer size
  */
 public static FileWriter openBuffered(FileEntry entry, int nAccessMode,
                                       int nDefaultAccessMode,
                                       DatabaseConfig config,
                                       int querySize) throws SQLException {
   // Memory files are never wrapped. An encrypted file gets a CipherFile and never a cache. Other
   // files are cached only when bit 0x1000 of the default mode is set.
   FileWriter fileWriter = createStorage(entry, nAccessMode,
                                       nDefaultAccessMode, config, querySize);
   if (!(fileWriter instanceof MemoryFile)) {
    if (CipherFile.isEncrypted(fileWriter)) {
     try {
      fileWriter = new CipherFile(fileWriter,
                                  config.encryption == null ? null :
                                  config.encryption.key);
     }
     catch (SQLException ex) {
      // Disposes the unwrapped file so its handle is not left open when the cipher setup fails.
      fileWriter.dispose();
      throw ex;
     }
    }
    else {
     if ( (nDefaultAccessMode & 0x1000) != 0) {
      // mapped files are used without a cache on VM version 14 or later
      if (SQLState.currentVMVersion >= 14 &&
          fileWriter instanceof MappedFile) {
       return fileWriter;
      }
      fileWriter = new CachingFile(fileWriter, querySize);
     }
    }
   }
   return fileWriter;
 }

 /**
  * Open a file with a block cached access when the default access mode
  * asks for caching.
  * @param entry
  *                 file entry
  * @param nAccessMode
  *                 access mode
  * @param nDefaultAccessMode
  *                 default access mode
  * @param config
  *                 the database configuration
  * @param querySize
  *                 suggested cache size
  * @return the data access object
  * @throws SQLException
  *                 if any I/O issue occurs
  */
public static FileWriter openWrapped(FileEntry entry, int nAccessMode,
                                int nDefaultAccessMode,
                                        DatabaseConfig config, int querySize) throws
      SQLException {
  // Passes -1 as the cache size; createStorage only forwards that value through compressed
  // entries.
  FileWriter result = createStorage(entry, nAccessMode, nDefaultAccessMode,
                                    config, -1);
  if (!(result instanceof MemoryFile)) {
   if (CipherFile.isEncrypted(result)) {
    try {
     result = new CipherFile(result, config.encryption == null ? null :
                             config.encryption.key);
    }
    catch (SQLException ex) {
     result.dispose();
     throw ex;
    }
   }
   else {
    if ( (nDefaultAccessMode & 0x1000) != 0) {
     // Uses BlockCachedFile, with no MappedFile exception, unlike openBuffered.
     result = new BlockCachedFile(result, querySize);
    }
   }
  }
  return result;
}

/**
  * Open a temp file.
  * @param param
  *                 name of the temp file
  * @param config
  *                 Database configuration
  * @return new FileWriter
  * @throws SQLException
  *                 if any I/O issue occurs
  */
 public static final FileWriter openTempFile(String param,
                                             DatabaseConfig config) throws
     SQLException {
  // Opened through createStorage, so a temp file gets neither a cipher nor a cache layer.
  return createStorage(createTempStorage(param, config),
                       3, 0x1000,
                       config, 256 * 8);
 }

/**
  * Create a temp file entry, in memory or in the temp directory.
  * @param param
  *                 name of the temp file
  * @param config
  *                 Database configuration
  * @return new FileEntry
  * @throws SQLException
  *                 if any I/O issue occurs
  */
 public static final FileEntry createTempStorage(String param,
                                                 DatabaseConfig config) throws
     SQLException {
  FileEntry storage = null;
  // With memory temp storage, param is not used.
  if (config.useMemoryTemp()) {
   storage = MemoryEntry.create(false, "MEM", "TMP", config);
  }
  else {
   storage = new RootFileEntry(RootFileEntry.create(param, "TMP",
       config.getTempDir(), true), config);
  }
  return storage;
 }

/**
 * Open file.
 * Returns the plain access object for the file entry.
 * @param entry
 *                 The file entry
 * @param nAccessMode
 *                 The file access mode
 * @param nDefaultAccessMode
 *                 The default access mode
 * @param config
 *                 the database configuration
 * @param suggestedCacheSize
 *                 The cache size.
 * @return FileWriter
 * @throws SQLException
 */
protected static FileWriter createStorage(FileEntry entry,
                                           int nAccessMode,
                                           int nDefaultAccessMode, DatabaseConfig config,
                                           int suggestedCacheSize) throws
     SQLException {
  // A CompressedFile recurses until a non-compressed entry is reached. Any other entry type is
  // cast to RootFileEntry and fails with ClassCastException if it is not one.
  if(entry instanceof MemoryEntry){
   return new MemoryFile(entry.getName(),((MemoryEntry)entry).getBuffer(),nAccessMode,config.timeout);
  }else if(entry instanceof ArchiveEntry){
     return ArchiveEntry.open((ArchiveEntry)entry, nAccessMode, config);
  }else if(entry instanceof CompressedFile){
    return createStorage(  ((CompressedFile)entry).resolveContent() , nAccessMode, nDefaultAccessMode, config, suggestedCacheSize);
  }
  return new FileStorage(((RootFileEntry)entry).getFile(),nAccessMode, config.timeout);


 }

/**
  * Writes the given data to storage represented by the given file entry.
  * @param storage
  *           file entry
  * @param bytes
  *           data to be written
  * @param accessMode
  *           default access mode
  * @param cipher
  *           the database configuration providing the encryption
  */
 public static final void writeStorage(FileEntry storage, byte[] bytes,
                                      int accessMode,
                                      DatabaseConfig cipher) throws
     SQLException {
  // Writes the key data at offset 0 through a plain, unwrapped writer before open is called. open
  // wraps files that CipherFile.isEncrypted reports as encrypted.
  if (cipher.encryption != null && storage instanceof RootFileEntry) {
   // an encrypted file starts with its cipher key data
   FileWriter writer = createStorage(storage, 1,
                                     accessMode, cipher, 256 * 8);
   try {
    writer.writeAt(0, CipherFile.keyFor(cipher.encryption));
   }
   finally {
    // Disposed even when the write throws.
    writer.dispose();
   }
  }
  FileWriter writer = open(storage, 1,
                           accessMode, cipher);
  try {
   // Null or empty data writes nothing but still opens the storage in mode 1. For a plain file
   // that is "rw", which creates a missing file.
   if (bytes == null || bytes.length == 0) {
  }
   else {
    writer.writeAt(0, bytes);
   }
 }
 finally {
   writer.dispose();
  }
 }


/**
  * The method returns a FileEntry of internal type.
  * A sub-class of com.valsalia.storage.FileEntry will be picked up to wrap the storage
  * name upon the type of file storage detected.
  * @param storageName The storage name.
  * @param config The database configuration
  * @return A storage object.
  * @throws SQLException
  *                 if any I/O issue occurs
  */
 public static FileEntry openStorage(final String storageName,DatabaseConfig config) throws SQLException {
  FileEntry entry=null;
  int type=FileEntry.typeOf(storageName);
  switch(type){
    case 1:
      // Skips "_memory_" plus one separator character, e.g. "_memory_:abc" gives "abc". The name
      // is null when nothing follows.
      entry=MemoryEntry.create(true,storageName.length()>("_memory_".length()+1)?storageName.substring("_memory_".length()+1):null,null,config);
      break;
    case 2:
    case 3:
    case 4:
    case 5:
      entry=ArchiveEntry.create(type,storageName,null,config);
      break;
      default:
        File file = new File(storageName);
        try {
          // If canonicalization fails, the name is used as given.
          file = file.getCanonicalFile();
        }
        catch (Exception e) {
        }
        entry = new RootFileEntry(file, config);
  }
  return entry;
 }
}
