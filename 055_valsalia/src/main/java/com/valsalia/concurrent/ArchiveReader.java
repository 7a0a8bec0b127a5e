/*
 * Opens an archive file, chosen by its extension, and records each entry path in the inherited
 * names list and cache so entries can be listed, resolved and extracted to temp files. The
 * constructor picks one of four kinds: zip or jar through ZipFile, a single gzip or bzip2 stream,
 * or tar (plain, over gzip or over bzip2). A tar is read once in full, and every file in it is
 * copied out to a temp file. The static methods work through an ArchiveSession opened for the
 * archive, lock on that session while touching its reader, and release it in a finally block. Gzip
 * and bzip2 streams cannot rewind, so extracting from them first closes and rebuilds the reader.
 */
package com.valsalia.concurrent;

import com.valsalia.global.ObjectArrayList;
import com.valsalia.global.SQLState;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

class ArchiveReader extends PathUtil {
   /**
    * kind holds one of the KIND_ constants and decides how extractEntry and resolvePath read cache
    * values: a ZipEntry for zip, the decompressed stream for gz or bz2, and an ExtractedEntry for
    * tar.
    */
   private int kind;
   
    /**
     * archive is the open ZipFile or the stream in use; closeArchive closes whichever it is.
     */
    Object archive;
    private static final int KIND_ZIP = 1;
    private static final int KIND_GZ = 2;
    private static final int KIND_TAR = 3;
    private static final int KIND_BZ2 = 4;
    /**
     * Every failure to open or read ends as an SQLException. A file with no recognised extension
     * falls to the last branch and is read as an uncompressed tar.
     */
    protected ArchiveReader(VirtualFile source) throws SQLException {
       try {
        if (source.getExtension().equalsIgnoreCase("ZIP") || source.getExtension().equalsIgnoreCase("JAR")) {
           kind = KIND_ZIP;
           ZipFile x = new ZipFile(source.getFile());
           archive = x;
           Enumeration enumeration = x.entries();
           while (enumeration.hasMoreElements()) {
              ZipEntry node = (ZipEntry) enumeration.nextElement();
              String path = stripTrailingSlash(node.getName());
              // names keeps each path once, in archive order, while cache keeps the last ZipEntry
              // seen for a repeated path.
              if (names.indexOf(path) < 0) names.add(path);
              cache.put(path,node);
           }
        } else if (source.getExtension().equalsIgnoreCase("GZ") || source.getExtension().equalsIgnoreCase("TGZ")) {
           kind = KIND_GZ;
           GZIPInputStream x = new GZIPInputStream(new FileInputStream(source.getFile()));
           archive = x;
           String name = source.getBaseName();
           // A TGZ, or a GZ whose base name ends in .tar in any case, is a tar inside gzip; for
           // example, extension GZ with base name 'logs.TAR' switches kind to KIND_TAR. Any other
           // GZ is treated as one entry keyed by its base name, and that entry is the whole
           // decompressed stream.
           if(!source.getExtension().equalsIgnoreCase("GZ") || name.toUpperCase().endsWith(".TAR")){
              kind = KIND_TAR;
              archive = openTar(x);
           }else{
              if (names.indexOf(name) < 0) names.add(name);
              cache.put(name, x);
           }
        } else if (source.getExtension().equalsIgnoreCase("BZ2")) {
           kind = KIND_BZ2;
           // The two magic bytes are read and checked here, so the decoder receives the stream
           // already past them. Any other first two bytes close the file and raise an error.
           char[] img = {'B','Z'};
           FileInputStream fin = new FileInputStream(source.getFile());
           for (int i = 0; i < img.length; i++){
              if (fin.read() != img[i]){
                  fin.close();
                  throw new IOException(new StringBuffer().append("Invalid bz2 file ").append(source.getName()).toString());
              }
           }
           InputStream blockStream;
           try {
              // The bzip2 decoder is found by reflection, so this branch works only when that
              // class is on the classpath. Any failure here closes the file and reports the
              // missing package.
              Class clazz = Class.forName("org.apache.tools.bzip2.CBZip2InputStream");
              java.lang.reflect.Constructor c = clazz.getConstructor(new Class[]{InputStream.class});
              blockStream = (InputStream)c.newInstance(new Object[]{fin});
           } catch(Exception ex){
              fin.close();
              throw SQLState.SQLException("For BZ2 support, you should download http://downloads.example/test/tarbz2.jar package.",393216);   
           }
           archive = blockStream;
           String name = source.getBaseName();
           // The rule is the same as for gzip: only a base name ending in .tar is unpacked as tar,
           // and otherwise the stream stays open as the single entry.
           if (!name.toUpperCase().endsWith(".TAR")){
              if (names.indexOf(name) < 0) names.add(name);
              cache.put(name, blockStream);    
           } else {
              kind = KIND_TAR;
              archive = openTar(blockStream);    
           }
        }else {
           kind = KIND_TAR;
           archive = openTar(new FileInputStream(source.getFile()));
        } 
       }catch(IOException err){
          throw SQLState.SQLException(null,err,393216);
       }
    }
    
    
    /**
     * A tar stream cannot go back, so it is read once in full. Every file entry is copied to a
     * temp file as it is passed. Directories get an ExtractedEntry with no file.
     */
    private InputStream openTar(InputStream tar) throws SQLException{
       try {
          // TarInputStream and TarEntry are reached by reflection, so a missing class ends up in
          // the generic Exception handler below.
          Class clazz = Class.forName("org.apache.tools.tar.TarInputStream");
          Class clazz2 = Class.forName("org.apache.tools.tar.TarEntry");
          java.lang.reflect.Constructor c = clazz.getConstructor(new Class[]{InputStream.class});
          InputStream tarStream = (InputStream)c.newInstance(new Object[]{tar});
          java.lang.reflect.Method getNextEntry = clazz.getMethod("getNextEntry",null);
          java.lang.reflect.Method getName = clazz2.getMethod("getName",null);
          java.lang.reflect.Method isDirectory = clazz2.getMethod("isDirectory",null);
          
          for (;;){
             Object node = getNextEntry.invoke(tarStream,null);
             // getNextEntry returns null after the last entry, which ends the loop.
             if (node == null) break;
             String path = stripTrailingSlash((String)getName.invoke(node,null));
             if (names.indexOf(path) < 0) names.add(path);
             ExtractedEntry info = new ExtractedEntry(path);
             cache.put(path,info);
             if ((Boolean)isDirectory.invoke(node,null)) { 
               //已经添加 如果是目录的话, 放入占位对象 info; 
             }
             else {
                // extractToTemp reads until -1, which the tar stream returns at the end of the
                // current entry, so each temp file holds only that entry's bytes.
                info.file = extractToTemp(tarStream);
             }
          }
          // The tar stream, not the raw input, becomes archive, so closeArchive closes it along
          // with the stream beneath it.
          return tarStream;
       } catch(SQLException err){
          // SQLExceptions from extractToTemp pass through unchanged, so they are not reported as
          // missing TAR support.
          throw err;
       }catch(Exception err){
          throw SQLState.SQLException("For TAR support, you should download http://downloads.example/test/tarbz2.jar package.",err,393216);
       }
    }

    /**
     * archive is set to null even when close fails, so a second call does nothing.
     */
    protected void closeArchive() throws SQLException{
       try {
          if (archive instanceof ZipFile){
             ((ZipFile)archive).close();
          }
          if (archive instanceof InputStream){
             ((InputStream)archive).close();          
          }
       }catch(IOException err){
          throw SQLState.SQLException(err.toString(),393216);
       } finally {
          archive = null;
       }
    }
    /**
     * Copies src to its end into a new temp file in the session's default temp directory, 4096
     * bytes at a time, and returns that file; the caller owns the file afterwards. On an
     * IOException the file handle is closed before the error is wrapped.
     */
    private static File extractToTemp(InputStream src) throws SQLException {
       File ret = DiskFile.createTempFileIn("UNZ","TMP",ArchiveSession.defaultOptions.getTempDir(),true);
       RandomAccessFile fs = new DiskFile(ret).openRandomAccess("rw");
       try {
          byte[] buf = new byte[4096];
          int amt = 0;
          while ( (amt = src.read(buf,0,buf.length)) != -1) {
             fs.write(buf,0,amt);
          }
          fs.close();
       } catch(IOException err){
          try { fs.close(); } catch(IOException ignored) {}
          throw SQLState.SQLException(null,err,393216);
       }
       return ret;
    }

   /**
    * node is the cache key (a path) for tar and the ZipEntry itself for zip. It is not used for gz
    * or bz2, where the whole decompressed stream is the entry.
    */
   protected static File extractEntry(VirtualFile source, Object node) throws SQLException {
      ArchiveSession info = null;
      File result;
      try {
         info = ArchiveSession.open(source);
         // The session lock serialises extraction, and any rebuilding of info.reader, among
         // threads that share the same cached session.
         synchronized (info) {
            try {
               switch (info.reader.kind) {
                  case KIND_TAR: {
                     // The cache value is either the ExtractedEntry put there by openTar or an
                     // ArchiveEntry wrapper that resolvePath stored in its place.
                     Object o = info.reader.cache.get(node);
                     ExtractedEntry entry = null;
                     if (o instanceof ExtractedEntry) {
                        entry = (ExtractedEntry) o;
                     } else if (o instanceof ArchiveEntry) {
                        entry = ((ArchiveEntry) o).node;
                     }
                     // A missing entry, or a temp file that no longer exists, causes the archive
                     // to be read again, which extracts every file again, before one more lookup.
                     if (entry == null || entry.file == null || !entry.file.isFile()) {
                        info.reader.closeArchive();
                        info.reader = new ArchiveReader(info.source);
                        entry = (ExtractedEntry)info.reader.cache.get(node);
                     }
                     if (entry == null || entry.file == null || !entry.file.isFile()){
                        throw SQLState.SQLException(new StringBuffer().append("Failed to find ").append(node).append(" in ").append(info.source).toString(),393216);
                     }
                     result = entry.file;
                     break;
                  }
                  
                  case KIND_ZIP:                  
                     ZipEntry ze = (ZipEntry) node;
                     // Each call copies the zip entry to a fresh temp file.
                     InputStream in1 = ((ZipFile) info.reader.archive).getInputStream(ze);
                     result = extractToTemp(in1);
                     in1.close();
                     break;
                  
                  case KIND_GZ: 
                  case KIND_BZ2:                                 
                     // The stream was used up by the last extraction, so a new reader opens the
                     // file again and the copy starts from the beginning.
                     info.reader.closeArchive();
                     info.reader = new ArchiveReader(info.source);
                     result = extractToTemp((InputStream)info.reader.archive);
                     break;
                  default:
                     throw new SQLException("Inner error for compress file");
               }
            } catch(IOException err){
               throw SQLState.SQLException(null,err,393216);
            }
         }     
      }finally{
         // release ignores null, which covers an open that threw.
         ArchiveSession.release(info);
      }
      return result;
   }

   /**
    * Returns the archive entry called name under parent, adding defaultExtension when name does
    * not already end with it. For example, 'T1' with 'TXT' gives 'T1.TXT', while '.TXT' with 'TXT'
    * is too short to count and becomes '.TXT.TXT'.
    */
   protected static VirtualFile resolvePath(VirtualFile parent, String name, String defaultExtension) throws SQLException {
      if (defaultExtension == null || defaultExtension.length() == 0) {
         
      } else if (!name.toUpperCase().endsWith(new StringBuffer().append(".").append(defaultExtension).toString()) || name.length() <= defaultExtension.length() + 1) {
         name = new StringBuffer().append(name).append(".").append(defaultExtension).toString();
      }
      String fullPath = name;
      VirtualFile parentArchive = parent;
      // Inside a nested entry, name is joined to that entry's path and the lookup moves to
      // parent's parent object; for example, entry 'dir' with name 'a.txt' looks up 'dir/a.txt'.
      if (parentArchive instanceof ArchiveEntry) {
         fullPath = new StringBuffer().append(((ArchiveEntry)parent).entryPath).append('/').append(name).toString();
         parentArchive = parentArchive.getParentObject(); 
      }       
      ExtractedEntry node = null;
      ArchiveSession info2 = null;
      Object result = null;
      try {
         info2 = ArchiveSession.open(parentArchive);      
         synchronized (info2) {
            Object o = info2.reader.cache.get(fullPath);
            // A cached ArchiveEntry is returned as is. Otherwise the raw entry (null gives a null
            // node) is wrapped and cached under the entry's own path, so the next lookup of that path
            // returns the wrapper.
            if (o instanceof ArchiveEntry) {
               result = o;
            } else {
               node = o instanceof ExtractedEntry ? (ExtractedEntry)o : (o == null ? null : new ExtractedEntry(o));
               if (o != null){
                  // The cache key is rewritten to the entry's own name: the ZipEntry name without
                  // a trailing slash for zip, or node.entry for tar. gz and bz2 keep the path that
                  // was looked up.
                  switch (info2.reader.kind) {
                     case KIND_ZIP:
                        fullPath = stripTrailingSlash(((ZipEntry)o).getName());
                        break;
                     case KIND_GZ:
                     case KIND_BZ2:
                        break;
                     case KIND_TAR:
                        fullPath = (String)node.entry;
                        break;
                     default:
                        throw new SQLException("Inner error for compress file");
                  }
               }
               result = new ArchiveEntry(parentArchive, node, fullPath,defaultExtension);
               info2.reader.cache.put(fullPath,result);
            }
         }//synchronized
      } finally {
         ArchiveSession.release(info2);
      }
      // A name that found nothing may be an absolute path starting with the archive's canonical
      // path, compared ignoring case. That prefix and the separator after it are stripped and the
      // rest is resolved again. With no default extension and canonical path '/d/a.zip', the name
      // '/d/a.zip/x/y.txt' retries as 'x/y.txt', while '/d/a.zip' or '/d/a.zip/' returns the
      // archive itself.
      if(((ArchiveEntry)result).node == null){
         if (name.indexOf('/') >= 0){
            String fullPath2 = parentArchive.getCanonicalPath();

            if (name.toUpperCase().startsWith(fullPath2.toUpperCase())){
               if (name.length() <= fullPath2.length() + 1){
                  return parentArchive;
               }else{
                  return resolvePath(parent,name.substring(fullPath2.length() + 1),defaultExtension);
               }
            }
         }
      }
      return (VirtualFile)result;
   }
   
   /**
    * Takes the names list under a session, then filters it with listChildren after the session has
    * been released.
    */
   protected static String [] listEntries(VirtualFile source, String path) throws SQLException {
      ArchiveSession info = null;
      ArchiveEntry node = null;
      ObjectArrayList paths;
      try {
         info = ArchiveSession.open(source);          
         paths = info.reader.names;
      } finally {
         ArchiveSession.release(info);
      }             
      return listChildren(paths,path);
   }

}
