package com.valsalia.concurrent;

/**
 * An entry of an archive read as a stream: its key in the archive (the ZipEntry of a zip stream,
 * the name of a tar entry) and the temporary file its bytes were copied to (null for a folder).
 */
class FileEntry {

  final Object key;

  VirtualFile file;

  FileEntry(Object key) {
    this.key = key;
  }
}
