/*
 * Returns one shared instance for any options; createBuffer uses the default temporary directory
 * and the fixed argument 8388608.
 */
package com.valsalia.storage;

class CacheFactory extends PathSupport {
  private static CacheFactory INSTANCE = new CacheFactory();

  protected static CacheFactory getInstance(FileDataSpec options) {
    return INSTANCE;
  }

  protected FileBuffer createBuffer() {
    return new FileBuffer(CompressedFileHandle.defaultOptions.getTempDirectory(), 8388608);
  }
}
