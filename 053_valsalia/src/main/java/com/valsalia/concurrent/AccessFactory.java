/*
 * Builds an AbstractFileAccess for a VirtualFile. createAccess picks the implementation by file
 * kind, and for local files also by JVM version and bit 0x1000 of actionLine. openBuffered and
 * openWithMode may then wrap that access in EncryptedFileAccess or BlockCacheAccess. The class
 * also creates temporary files, writes a new file's first bytes, and turns a database name into a
 * VirtualFile.
 */
package com.valsalia.concurrent;

import com.valsalia.global.SQLState;

import java.io.File;
import java.sql.SQLException;

public class AccessFactory 
{
  public static AbstractFileAccess open(VirtualFile virtualFile, int mode, int actionLine, ConnectionInfo info) throws SQLException {
    // Uses 2048 as the block size for any BlockCacheAccess wrapper.
    return openBuffered(virtualFile, mode, actionLine, info, 2048);
  }
  
  public static AbstractFileAccess openBuffered(VirtualFile virtualFile, int mode, int actionLine, ConnectionInfo info, int buffersize) throws SQLException {
    AbstractFileAccess r = createAccess(virtualFile, mode, actionLine, info, buffersize);
    // Memory files come back unwrapped, and encryption takes precedence over caching. If the
    // encrypted wrapper fails to build, the inner access is closed before the error is rethrown.
    // With bit 0x1000 set, a RandomFileAccess (the NIO access) on VM 14 or later skips the block cache.
    if(!(r instanceof LockedFileAccess)) 
    { if(EncryptedFileAccess.isEncrypted(r))
      { try{r = new EncryptedFileAccess(r, info.encryption==null?null:info.encryption.key);} 
        catch(SQLException e) { r.close(); throw e; }
      }
      else if((actionLine & 0x1000) != 0) 
      { if(SQLState.currentVMVersion >= 14 && r instanceof RandomFileAccess)
          return r;
        else
          r = new BlockCacheAccess(r, buffersize);
      }
    } 
    return r;
  }

  /**
   * Unlike openBuffered, this always adds the block cache when bit 0x1000 is set, whatever the JVM
   * version or access class.
   */
  public static AbstractFileAccess openWithMode(VirtualFile virtualFile, int mode, int actionLine, ConnectionInfo info, int buffersize) throws SQLException {
    // buffersize only reaches the BlockCacheAccess wrapper here, not createAccess.
    AbstractFileAccess r = createAccess(virtualFile, mode, actionLine, info, -1);
    if(!(r instanceof LockedFileAccess)) 
    { if(EncryptedFileAccess.isEncrypted(r))
      { try{r = new EncryptedFileAccess(r, info.encryption==null?null:info.encryption.key);} 
        catch(SQLException e) { r.close(); throw e; }
      }
      else if((actionLine & 0x1000) != 0) 
        r = new BlockCacheAccess(r, buffersize);
    } 
    return r;
  }
  
  public static final VirtualFile createTempAccess(String name, ConnectionInfo info) throws SQLException
  {
    // Memory temp files are ExternalFile instances, so createAccess later turns them into
    // LockedFileAccess; otherwise a temporary LocalZipFile is created in the configured temp
    // directory.
    if(info.useMemoryTemp()) return ExternalFile.create(false, "MEM", "TMP", info);
    else return new LocalZipFile(LocalZipFile.createTempFile(name, "TMP", info.getTempDirectory(), true), info);
  }
  
  public static final AbstractFileAccess openTempFile(String name, ConnectionInfo info) throws SQLException
   { return createAccess(createTempAccess(name, info), 3, 4096, info, 2048); 
   }

  /**
   * Checks the file kinds in order. A ChildFile is resolved and passed back in, and anything that
   * is none of these kinds is cast to LocalZipFile.
   */
  protected static AbstractFileAccess createAccess(VirtualFile virtualFile, int mode, int actionLine, ConnectionInfo info, int buffersize) throws SQLException {
    if(virtualFile instanceof ExternalFile) {
      return new LockedFileAccess(virtualFile.getName(), ((ExternalFile)virtualFile).getMemoryFile(), mode, info.timeout);
    }
    else if(virtualFile instanceof RemoteFile)
    { return RemoteFile.openAccess((RemoteFile)virtualFile, mode, info); }
    else if(virtualFile instanceof ChildFile)
    { return createAccess(((ChildFile)virtualFile).resolve(true), mode, actionLine, info, buffersize); }
    else if(virtualFile instanceof EmbeddedFile)
    { return new EmbeddedFileAccess((EmbeddedFile)virtualFile, mode, info.timeout); }
        
    File f = ((LocalZipFile)virtualFile).getFile();
    // Without bit 0x1000, the NIO RandomFileAccess is used on VM 15 and later, or on VM 14 unless
    // hasLameNIO4Samba is true; otherwise LegacyFileAccess is used.
    if((actionLine & 0x1000) == 0)
    { if(SQLState.currentVMVersion >= 15 || (SQLState.currentVMVersion >= 14 && !SQLState.hasLameNIO4Samba()))
        return new RandomFileAccess(f, mode, info.timeout); 
      else
        return new LegacyFileAccess(((LocalZipFile)virtualFile).getFile(), mode, info.timeout);
    }
    else
    { return new CachedFileAccess(f, mode, info.timeout);
    }
  };

  public static final void writeInitialData(VirtualFile virtualFile, byte[] initialData, int actionLine, ConnectionInfo info) throws SQLException
  {
    // For an encrypted local file, the header goes in first at offset 0 through an unwrapped
    // access in mode 0, before open runs its isEncrypted check.
    if(info.encryption != null && virtualFile instanceof LocalZipFile) {
      AbstractFileAccess loader = createAccess(virtualFile, 0, actionLine, info, 2048);
      try {
        loader.writeAt(0, EncryptedFileAccess.createHeader(info.encryption));
      } finally { 
        loader.close(); 
      }
    }
    AbstractFileAccess w = open(virtualFile, 1, actionLine, info);
    try {
      // A null or empty initialData still opens and closes the file, but writes nothing.
      if(initialData != null && initialData.length != 0) {
        w.writeAt(0, initialData);
      }
    } finally { 
      w.close(); 
    }
    w = null;
  }
  
  public static VirtualFile resolveAccess(String dbname, ConnectionInfo info) throws SQLException
  { int pt = VirtualFile.protocolOf(dbname);
    VirtualFile result = null;
    switch(pt)
    {
      // "_memory_" has 8 characters and is followed by one separator character, so the name starts
      // at index 9, e.g. "_memory_:db" gives "db"; a name of 9 characters or fewer passes null.
      case 1: result = ExternalFile.create(true, dbname.length() > "_memory_".length() + 1? dbname.substring("_memory_".length()+1) : null, null, info); break;
      case 2: case 3: case 4: case 5: 
        result = RemoteFile.create(pt, dbname, null, info); break;
      default: 
      { File g = new File(dbname);
        // If canonicalization fails, the path is kept as given.
        try { g=g.getCanonicalFile(); } catch(Exception e) { } 
        if(!g.exists())
        { int p = LocalZipFile.separatorIndex(dbname);
          if(p > 0)
          { LocalZipFile z = new LocalZipFile(new File(dbname.substring(0, p)), info);
            if(z.isArchive())
              return dbname.length() > p + 1? z.getEntry(dbname.substring(p+1), null) : z;
          }
        }
        result = new LocalZipFile(g, info);  
      }
    }
    return result;
  } 
}
