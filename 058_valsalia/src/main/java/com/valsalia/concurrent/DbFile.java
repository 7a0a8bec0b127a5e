/*
 * Wraps a java.io.File whose name is split into base name and extension, and carries a free-form
 * label and integer flags. The constructors resolve a name and extension against a directory
 * through resolveFile, which can append the extension and search the directory for a
 * case-insensitive match; parse then splits the chosen name. Static helpers delete and rename
 * files, turning failures into SQLException, and test whether one path lies under another. open
 * picks a RandomAccessStore implementation from a page-size bit. The sibling methods build new
 * instances in the same parent directory.
 */
package com.valsalia.concurrent;

import com.valsalia.util.ObjectList;
import java.io.File;
import java.io.IOException;
import java.sql.SQLException;

public class DbFile {
	private File file;
    private String baseName;
    private String label;
    private String extension;
    private int flags;

    public DbFile(File file, String extension) {
      parse(file, extension);
    }

    public DbFile(File file, String aName, String anExtension, boolean checkCase) {
      parse(resolveFile(file, aName, anExtension, checkCase), anExtension); // Split baseName from extension.
     }

    /**
     * Tries the name with the extension first. When useFileWOExt is set and that file is missing
     * but the bare name exists, the bare file is used and parse gets no forced extension.
     */
    public DbFile(File file, String aName, boolean useFileWOExt, String anExtension, boolean checkCase) {
      File p;
      String ext = anExtension;
      p = resolveFile(file, aName, ext, checkCase);
      if (useFileWOExt && !p.exists()) {
        File withoutExt = resolveFile(file, aName, null, checkCase);
        if (withoutExt.exists()) {
          ext = null;
          p = withoutExt;
        }
      }
      parse(p, ext); // Split baseName from extension.
    }

    public static final boolean isUnder(File pathFile, File preferredPathFile) {
      String pathDir;
      // A null pathFile counts as containing every path.
      if (pathFile == null) return true;
      pathDir = pathFile.getAbsolutePath();
      int pathLen = pathDir.length();
      File parentFile = preferredPathFile;
      if (parentFile != null) {
        try {
          // If canonicalising fails, the path is used as given. pathFile itself is not
          // canonicalised, so equals compares a canonical ancestor against pathFile as passed.
          parentFile = parentFile.getCanonicalFile();
        } catch (IOException ioe) {}
      }
      while (parentFile != null) {
        if (parentFile.equals(pathFile)) {
          return true;
        }
        // Ancestors only get shorter, so once one is no longer than pathFile without matching, no
        // later one can match. For example, pathFile /data with /data/db/x checks /data/db/x, then
        // /data/db, then /data, and returns true.
        if (parentFile.getAbsolutePath().length() <= pathLen) {
          return false;
        }
        parentFile = DbFile.parentOf(parentFile);
      }
      return false;
    }

    public static final DbFile resolve(String name, String ext, File parent)   throws SQLException {
      return new DbFile(TempFileStore.createTempFile(name, ext, parent), ext);
    }
    public static final boolean delete(DbFile fi) throws SQLException {
      boolean ok;
      try {
        // A missing file throws rather than returning false, and a failed delete also throws, so
        // the method only ever returns true.
        if (fi.file.exists()) {
          ok = fi.file.delete();
        } else {
          throw new SQLException("Failed to delete file " + fi.file + " because it doesn't exist.",
                                 "Invalid cursor name",
                                 212992);
        }
      } catch (SecurityException se) {
        throw new SQLException(se.toString(), "System errors",
                               393216);
      }
      if (!ok) {
        throw new SQLException("Failed to delete file " + fi.file +
                               " because it maybe be opened by other objects " +
                               "such as a CONCUR_UPDATABLE resultSet.",
                               "System errors",
                               393216);
      }
      return ok;
    }

    public boolean exists() {
      return file.exists();
    }
    public String getLabel() {
        return label;
    }
    public File getFile() {
        return file;
    }

    public static final File resolveFile(File parent, String aName,
                                         String anExtension, boolean checkCase) {
      // The extension is appended unless the upper-cased name already ends with a dot plus the
      // extension as passed and has more before it. That match can only succeed for an extension
      // given in upper case. For aName data with DBF the result is data.DBF, while x.DBF is kept
      // as it is. A null or empty extension returns the bare name with no case search.
      File p;
      if (anExtension != null && anExtension.length() != 0 &&
          (!aName.toUpperCase().endsWith("." + anExtension)
           || aName.length() <= anExtension.length() + 1)) {
        p = new File(parent, aName + "." + anExtension);
      } else {
        return new File(parent, aName);
      }
      // The case search runs only where the separator is not a backslash and the exact file is
      // missing. It tries the extension in lower case first, then scans the directory.
      if (checkCase && File.separatorChar != '\\' && !p.isFile()) {
        File lower = new File(parent, aName + "." + anExtension.toLowerCase());
        if (lower.isFile()) {
          return lower;
        }
        //  Check each file in the directory to see if it is similar in case
        parent = parentOf(lower);
        if (parent == null) {
          return p;
        }
        String[] names = parent.list();
        // A directory that cannot be listed gives null, and the unsearched path p is returned.
        if (names == null) {
          return p;
        }
        String expect = p.getName().toUpperCase();
        // Find the files matching the name regardless of case.
        ObjectList files = ObjectList.createList(10);
        File[] fp = new File[names.length];
        for (int i = 0; i < fp.length; i++) {
          fp[i] = new File(parent.getPath(), names[i]);
          if (expect.equals(fp[i].getName().toUpperCase())) {
            files.append(fp[i]);
          }
        }
        if (files.size() > 0) { // Prefer the file with the expected base name; otherwise the last match.
          for (int i = 0; i < files.size(); i++) {
            lower = (File) files.get(i);
            if (lower.getName().startsWith(aName)) { // We found more similar files such as 'name.dbf' and 'name.DBF' here.
              return lower;
            }
          }
          return lower;
        } else { // Not even one same file is found.
          return p;
        }
      }
      return p;
    }

    public DbFile sibling(String siblingName) {
      // A null extension makes resolveFile return the sibling name unchanged.
      return new DbFile(getParentDir(), siblingName, null, false);
    }

    public DbFile siblingNamed(String siblingName, String anExtension,
                               boolean checkCase) {
      return new DbFile(getParentDir(), siblingName, anExtension, checkCase);
    }
    public DbFile siblingWithExtension(String anExtension, boolean checkCase) {
        return new DbFile(getParentDir(), getBaseName(), anExtension, checkCase);
    }
    public String getBaseName() {
        return baseName;
    }
    public File getParentDir() {
      return parentOf(file);
    }
    public static final File parentOf(File dbFile) {
      return dbFile.getParentFile();
    }
    public static RandomAccessStore open(DbFile file, int mode, int pageSize, int cacheSize, int lockTimeout) throws SQLException {
      // Bit 0x100 of pageSize picks the store. A page size of 256 selects LockedFileStore with
      // cache size and timeout. A page size of 4096 (0x1000) has the bit clear and gets
      // NativeFileAccess, which takes only the mode.
      if ((pageSize & 0x100) != 0) {
        return new LockedFileStore(file.file, mode, cacheSize, lockTimeout);
      } else {
        return new NativeFileAccess(file.file, mode);
      }
    }

    public String getExtension() {
      return extension;
    }

    public int getFlags() {
      return flags;
    }

    public int hashCode() {
      return file.hashCode();
    }

    public void parse(File file, String forcedExt) {
      this.file = file;
      String name = file.getName();
      int index;
      // Without a forced extension, the last dot splits the name. With one, the split is at the
      // last dot followed by that extension in the upper-cased name, so the extension must be
      // passed in upper case to be found.
      if (forcedExt == null || forcedExt.length() == 0) {
        index = name.lastIndexOf(".");
      } else {
        index = name.toUpperCase().lastIndexOf("." + forcedExt); // find the dot followed by the extension
      }
      if (index < 0) { // No dot in the name.
        baseName = name;
        extension = null;
      } else {
        // orders.DBF with DBF gives base orders and extension DBF. A leading dot gives a null
        // base, and a trailing dot gives a null extension. A forced extension that is not found
        // leaves the whole name as the base.
        baseName = (index == 0 ? null : name.substring(0, index));
        extension = ((index == name.length() - 1) ? null : name.substring(index + 1));
      }
    }

    public boolean isFile() {
      return file.isFile();
    }

    public long lastModified() {
      return file.lastModified();
    }

    public boolean renameTo(DbFile newName) throws SQLException {
      boolean ok;
      try {
        // A false result from renameTo becomes an SQLException, so the method only ever returns
        // true.
        if (file.renameTo(newName.file)) {
          ok = true;
        } else {
          throw new SQLException("Failed to rename file " + file + " to " + newName.file + ".",
                                 "System errors",
                                 393216);
        }
      } catch (SecurityException se) {
        throw new SQLException(se.toString(), "System errors",
                               393216);
      }
      return ok;
    }

    public void setLabel(String label) {
      this.label = label;
    }

    public void setFlags(int flags) {
      this.flags = flags;
    }

    public String toString() {
      return file.toString();
    }


}
