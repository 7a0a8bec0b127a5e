/*
 * Represents a path inside an archive as a read-only entry. Its identity is the archive plus the
 * path compared case-insensitively, which is why hashCode uses the upper-cased path. The backing
 * file is extracted on demand and cached in the shared owner record. Listing, parent and sibling
 * lookups go through ArchiveFile, and every mutating call throws.
 */
package com.valsalia.storage;

import com.valsalia.global.SQLState;

import java.io.File;
import java.sql.SQLException;

class CompressedFileEntry extends ArchiveSource {
  ExtractedEntry owner;
  String path;

  public int hashCode() {
    return 31 * getArchive().hashCode() + this.path.toUpperCase().hashCode();
  }

  public boolean equals(Object obj) {
    if (this == obj) return true;
    if (obj instanceof CompressedFileEntry) {
      return (getArchive().equals(((CompressedFileEntry)obj).getArchive()) && PathSupport.equalsIgnoreCase(this.path, ((CompressedFileEntry)obj).path));
    }

    return super.equals(obj);
  }

  /**
   * True when the other entry is in the same archive and its path begins with this path, ignoring
   * case.
   */
  public boolean isSameAs(ArchiveSource path) {
    if (this == path) return true;
    if (path instanceof CompressedFileEntry) {
      return (getArchive().equals(path.getArchive()) && PathSupport.startsWithIgnoreCase(((CompressedFileEntry)path).path, this.path));
    }

    return super.isSameAs(path);
  }

  public String getFullPath() {
    return new StringBuffer().append(getArchive().getFullPath()).append('/').append(this.path).toString();
  }

  protected CompressedFileEntry(ArchiveSource archive, ExtractedEntry owner, String fullPath, String dataPath) {
    attachArchive(archive);
    this.owner = owner;
    this.path = fullPath;
    String name = fullPath;
    // The name is the text after the last '/': "dir/a.txt" gives "a.txt", and a path without '/'
    // is its own name.
    int index = name.lastIndexOf('/');
    if (index >= 0) {
      name = name.substring(index + 1);
    }
    initName(this, name, dataPath);
  }

  public File getFile() throws SQLException {
    if (this.owner == null) {
      throw SQLState.SQLException(new StringBuffer().append(this.path).append(" doesn't exist in ").append(getArchive()).toString(), 270336);
    }
    // Re-extracts when no file is cached or it is no longer a regular file, so a deleted extract
    // is restored on the next call.
    if (this.owner.file == null || !this.owner.file.isFile()) {
      this.owner.file = ArchiveFile.extractEntry(getArchive(), this.owner.entry);
    }
    return this.owner.file;
  }

  protected int getKind() {
    if (this.owner != null) {
      return this.owner.getKind();
    }
    return -1;
  }

  public String[] list() throws SQLException {
    // Only an owner reporting kind 2 is listed; any other kind, or no owner, yields null.
    if (getKind() == 2) {
      return ArchiveFile.listChildren(getArchive(), this.path);
    }
    return null;
  }

  public ArchiveSource resolve(String name, String policy) throws SQLException {
    return ArchiveFile.resolveEntry(this, name, policy);
  }

  public ArchiveSource getParent() throws SQLException {
    int index = this.path.lastIndexOf('/');
    // For "a/b/c" the parent is the entry "a/b"; a path with no '/' after its first character has
    // the archive itself as parent.
    if (index > 0) {
      return ArchiveFile.resolveEntry(getArchive(), this.path.substring(0, index), null);
    }
    return getArchive();
  }

  public ArchiveSource sibling(String name, String policy) throws SQLException {
    int index = this.path.lastIndexOf('/');
    if (index > 0) {
      return ArchiveFile.resolveEntry(getArchive(), new StringBuffer().append(this.path.substring(0, index)).append('/').append(name).toString(), policy);
    }
    return ArchiveFile.resolveEntry(getArchive(), name, policy);
  }

  public ArchiveSource createChild(String path, String suffix) throws SQLException {
    throw SQLState.SQLException("Compress file is readonly now", 40960);
  }

  protected boolean deleteEntry() throws SQLException {
    throw SQLState.SQLException("Compress file is readonly now", 40960);
  }

  public boolean makeDirectory() throws SQLException {
    throw SQLState.SQLException("Compress file is readonly now", 40960);
  }

  public boolean moveTo(ArchiveSource dst) throws SQLException {
    throw SQLState.SQLException("Compress file is readonly now", 40960);
  }
}
