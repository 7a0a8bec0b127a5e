/*
 * Wraps a java.io.File as an AbstractFile. It reports length, state, paths and timestamps, and
 * opens streams and RandomAccessFile handles, turning IOExceptions into SQLExceptions with code
 * 393216. resolveFile handles protocol prefixes first, then looks inside archives, and otherwise
 * hands off to openFile. openFile splits an archive path from the rest of the name or builds a
 * plain entry through resolveDbFile. resolveDbFile adds the extension and falls back to
 * case-insensitive lookups. Equality and hashing follow the wrapped File. The static
 * createTempFile can also sweep old temporary files.
 */
package com.valsalia.concurrent;

import com.valsalia.global.SQLState;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.sql.SQLException;

public class FileDataSource extends AbstractFile {
   protected File file;
   /**
    * Shared by all instances. It is incremented once per createTempFile call with cleanupFlag set.
    */
   public static int cleanupCounter = 0;

   public int hashCode() {
      return this.file != null ? this.file.hashCode() : 0;
   }

   public boolean equals(Object obj) {
      if (this == obj) {
         return true;
      } else if (obj instanceof FileDataSource) {
         return com.valsalia.global.ValueConverter.valuesEqual(this.file, ((FileDataSource)obj).file);
      } else {
         return super.equals(obj);
      }
   }

   /**
    * True when other's file is this file itself or lies below it, judged by canonical paths
    * through isWithin.
    */
   public boolean matchesPath(AbstractFile other) {
      if (this == other) {
         return true;
      } else if (other instanceof FileDataSource) {
         return isWithin(this.file, ((FileDataSource)other).file);
      } else {
         return super.matchesPath(other);
      }
   }

   public File getFile() {
      return this.file;
   }

   protected InputStream openInputStream() throws SQLException {
      try {
         return new FileInputStream(this.file);
      } catch (IOException exc) {
         // The cause is kept and the message is left null.
         throw SQLState.SQLException((String)null, exc, 393216);
      }
   }

   public long getLength() {
      return this.file.length();
   }

   public long getFreeSpace() {
      return this.file.getUsableSpace();
   }

   public long getLastModified() {
      return this.file.lastModified();
   }

   public boolean isWritable() {
      return this.file.canWrite();
   }

   /**
    * Resolves parent, name and ext into an actual file through resolveDbFile. initialize then
    * receives the resolved file's name, not the requested one.
    */
   private FileDataSource(File parent, String name, String ext, FileOptions options) {
      this.file = resolveDbFile(parent, name, ext);
      initialize(this, this.file.getName(), ext, options);
   }

   public FileDataSource(File file, FileOptions options) {
      this.file = file;
      // A null file is accepted, and then the name passed on is null as well.
      initialize(this, file == null ? null : file.getName(), null, options);
   }

   public RandomAccessFile openRandomAccess(String mode) throws SQLException {
      try {
         return new RandomAccessFile(this.file, mode);
      } catch (IOException ex) {
         throw SQLState.SQLException(ex.toString(), 393216);
      }
   }

   protected boolean doDelete() throws SQLException {
      return this.file != null ? this.file.delete() : false;
   }

   public boolean renameTo(AbstractFile newFile) throws SQLException {
      try {
         // A rename only succeeds between two FileDataSource instances. Any other target, or a
         // failed File.renameTo, raises an SQLException instead of returning false.
         if (newFile instanceof FileDataSource && this.file.renameTo(((FileDataSource)newFile).file)) {
            return super.renameTo(newFile);
         } else {
            throw SQLState.SQLException("Failed to rename file " + this + " to " + newFile + ".", 393216);
         }
      } catch (SecurityException exc) {
         throw SQLState.SQLException(exc.toString(), 393216);
      }
   }

   public boolean createParents() throws SQLException {
      return this.file != null ? this.file.mkdirs() : false;
   }

   private static final File getParentDir(File file) {
      return file != null ? file.getParentFile() : null;
   }

   /**
    * A null container contains everything. Both are canonicalized, keeping the original if that
    * throws. The walk up file's parents stops once a path is no longer longer than the container's.
    */
   private static final boolean isWithin(File container, File file) {
      if (container == null) {
         return true;
      } else {
         try {
            container = container.getCanonicalFile();
         } catch (IOException e) {
         }
         int containerDepth = container.getAbsolutePath().length();
         if (file != null) {
            try {
               file = file.getCanonicalFile();
            } catch (IOException e) {
            }
         }

         while (file != null) {
            if (file.equals(container)) {
               return true;
            }

            // For example, with container /a/b (length 4), the file /a/b/c/d walks up through
            // /a/b/c to /a/b and matches. For /a/x, the length 4 is not greater than 4, so the
            // walk stops with false.
            if (file.getAbsolutePath().length() <= containerDepth) {
               return false;
            }

            file = file.getParentFile();
         }

         return false;
      }
   }

   // A name containing a separator may already carry the container's canonical path; strip it in that case.
   private static final File resolveChild(File container, String name) {
      File resolvedFile = new File(container, name);
      // 47 and 92 are the character codes of '/' and '\\'. The prefix check runs only when the
      // plain child does not exist.
      if (!resolvedFile.exists() && container != null && (name.indexOf(47) >= 0 || name.indexOf(92) >= 0)) {
         try {
            String canonicalParent = container.getCanonicalPath();
            boolean containsCanonicalPath;
            // On systems whose separator is not '/', the names are compared character by
            // character, ignoring case. A '/' in the name may stand for a '\\' in the parent.
            if (File.separatorChar != '/') {
               containsCanonicalPath = true;
               String upperName = name.toUpperCase();
               String upperParent = canonicalParent.toUpperCase();

               for(int i = 0; i < upperParent.length(); ++i) {
                  if (i >= upperName.length()) {
                     containsCanonicalPath = false;
                     break;
                  }
                  char nameChar = upperName.charAt(i);
                  char parentChar = upperParent.charAt(i);
                  if (nameChar != parentChar && (nameChar != '/' || parentChar != '\\')) {
                     containsCanonicalPath = false;
                     break;
                  }
               }
            } else {
               // On '/' systems, the check is a case-insensitive prefix test.
               containsCanonicalPath = name.toUpperCase().startsWith(canonicalParent.toUpperCase());
            }

            if (!containsCanonicalPath) {
               return resolvedFile;
            }

            // A name no longer than the parent path plus one character refers to the container
            // itself.
            if (name.length() <= canonicalParent.length() + 1) {
               return container;
            }

            // For example, with container /data/db and name /data/db/t.dbf, the plain child would
            // be /data/db/data/db/t.dbf. The substring /t.dbf instead resolves to /data/db/t.dbf.
            return new File(container, name.substring(canonicalParent.length()));
         } catch (IOException e) {
            return resolvedFile;
         }
      } else {
         return resolvedFile;
      }
   }

   // Resolves base.type, falling back to a case-insensitive match in the parent directory on case-sensitive file systems.
   private static final File resolveDbFile(File container, String base, String type) {
      String fileName;
      if (type != null) {
         // An empty type counts as no extension.
         if (type.length() == 0) {
            type = null;
         } else if (base.length() > type.length() + 1 && base.charAt(base.length() - type.length() - 1) == '.' && base.toUpperCase().endsWith("." + type.toUpperCase())) {
            base = base.substring(0, base.length() - type.length() - 1);
         }
      }

      fileName = base;
      if (type != null) {
         fileName = fileName + "." + type;
      }

      File debugVar = resolveChild(container, fileName);
      // The fallbacks run only for a missing file, either on a '/' system with a name not starting
      // with two backslashes, or for any name starting with "//".
      if (!debugVar.exists() && (File.separatorChar == '/' && !fileName.startsWith("\\\\") || fileName.startsWith("//"))) {
         if (type != null) {
            // The lower-cased extension is tried first and accepted only when it names a regular
            // file.
            File lower = resolveChild(container, base + "." + type.toLowerCase());
            if (lower.isFile()) {
               return lower;
            }
         }

         File parent = getParentDir(debugVar);
         if (parent == null) {
            return debugVar;
         }

         String[] names = parent.list();
         if (names != null) {
            File fuzzy = null;

            for(int i = 0; i < names.length; ++i) {
               File candidate = resolveChild(parent, names[i]);
               // Keeps directory entries whose name equals the wanted name ignoring case. An entry
               // starting exactly with base wins at once; otherwise the first match found is
               // returned.
               if (debugVar.getName().equalsIgnoreCase(candidate.getName())) {
                  if (candidate.getName().startsWith(base)) {
                     return candidate;
                  }

                  if (fuzzy == null) {
                     fuzzy = candidate;
                  }
               }
            }

            if (fuzzy != null) {
               return fuzzy;
            }
         }
      }

      return debugVar;
   }

   /**
    * A wrapper without a file counts as existing.
    */
   public boolean exists() {
      return this.file != null ? this.file.exists() : true;
   }

   /**
    * Returns 1 for a regular file, 2 for a directory or a null file, and -1 for anything else,
    * including a missing path.
    */
   protected int getState() {
      if (this.file == null) {
         return 2;
      } else if (this.file.isFile()) {
         return 1;
      } else {
         return this.file.isDirectory() ? 2 : -1;
      }
   }

   /**
    * Prefers the canonical path and falls back to the absolute path when canonicalization fails.
    */
   public String getPath() {
      if (this.file != null) {
         try {
            return this.file.getCanonicalPath();
         } catch (IOException e) {
            return this.file.getAbsolutePath();
         }
      } else {
         return null;
      }
   }

   public String getParentPath() {
      File parent = getParentDir(this.file);
      if (parent != null) {
         try {
            return parent.getCanonicalPath();
         } catch (IOException e) {
            return parent.getAbsolutePath();
         }
      } else {
         return null;
      }
   }

   public AbstractFile getParentFile() {
      return new FileDataSource(getParentDir(this.file), this.getOptions());
   }

   public AbstractFile resolveFile(String name, String type) throws SQLException {
      // indexOfProtocol returning 0 leaves a file name. For a name longer than five characters
      // that starts with PROTOCOL_PREFIXES[0], five characters are stripped, or seven when the
      // next two are "//".
      int debugVar = indexOfProtocol(name);
      if (debugVar == 0) {
         if (name.length() > 5 && name.toLowerCase().startsWith(PROTOCOL_PREFIXES[0])) {
            int off = 5;
            if (name.length() > 7 && name.charAt(5) == '/' && name.charAt(6) == '/') {
               off = 7;
            }

            name = name.substring(off);
         }
      } else if (debugVar == 1) {
         // Passes the text after the first nine characters as the memory file's name, or null when
         // the name is no longer than that.
         return TempFile.getInstance(true, name.length() > "_memory_".length() + 1 ? name.substring("_memory_".length() + 1) : null, type, this.getOptions());
      } else if (debugVar >= 2) {
         return DataSourceFactory.create(debugVar, name, type, this.getOptions());
      }

      // When super.kind is 7, names resolve inside this file through ArchiveStorage instead of the
      // file system.
      if (super.kind == 7) {
         return ArchiveStorage.lookupEntry(this, name, type);
      } else {
         return openFile(this.file, name, type, this.getOptions());
      }
   }

   /**
    * A positive findArchiveEnd result splits the name. If the archive part exists, the remainder
    * is resolved inside it, and an empty remainder returns the archive itself. If the archive part
    * does not exist, the whole name is treated as an ordinary file.
    */
   public static AbstractFile openFile(File resolver, String name, String archoveType, FileOptions options) throws SQLException {
      int debugVar = findArchiveEnd(name);
      if (debugVar > 0) {
         String archivePath = name.substring(0, debugVar);
         FileDataSource zip = new FileDataSource(resolver, archivePath, (String)null, options);
         if (zip.exists()) {
            return name.length() > debugVar + 1 ? zip.resolveFile(name.substring(debugVar + 1), archoveType) : zip;
         }
      }

      return new FileDataSource(resolver, name, archoveType, options);
   }

   public AbstractFile createTempFile(String name, String type) throws SQLException {
      // The temporary file goes in this file's parent directory, without deleteOnExit or any
      // sweep.
      return new FileDataSource(createTempFile(name, type, getParentDir(this.file), false), this.getOptions());
   }

   public AbstractFile getSiblingFile(String name, String type) {
      return new FileDataSource(getParentDir(this.file), name, type, this.getOptions());
   }

   public String[] listEntries() throws SQLException {
      switch (this.getState()) {
         case 1:
            // A regular file of any other kind falls through to default, where File.list returns
            // null for a non-directory.
            if (super.kind == 7) {
               return ArchiveStorage.listEntries(this, null);
            }
         default:
            return this.file != null ? this.file.list() : null;
      }
   }

   public static final File createTempFile(String name, String type, File parent, boolean cleanupFlag) throws SQLException {
      if (cleanupFlag) {
         ++cleanupCounter;
         // Every 300th call, delete leftover temporary files older than six hours.
         if (cleanupCounter % 300 == 1 && parent != null) {
            String[] names = parent.list();
            if (names != null) {
               for(int i = 0; i < names.length; ++i) {
                  // Only leftovers whose names match these fixed prefixes and the TMP suffix are
                  // considered for deletion.
                  if (names[i].endsWith("TMP") && (names[i].startsWith("HXTT") || names[i].startsWith("UNZ") || names[i].startsWith("TIDX"))) {
                     File file = new File(parent.getPath(), names[i]);
                     if (System.currentTimeMillis() - file.lastModified() > 21600000L) {
                        file.delete();
                     }
                  }
               }
            }
         }
      }

      try {
         // File.createTempFile requires name to be at least three characters long and adds "."
         // plus type as the suffix.
         File file = File.createTempFile(name, "." + type, parent);
         if (cleanupFlag) {
            file.deleteOnExit();
         }

         return file;
      } catch (IOException ex) {
         throw SQLState.SQLException(ex.toString(), 393216);
      }
   }
}
