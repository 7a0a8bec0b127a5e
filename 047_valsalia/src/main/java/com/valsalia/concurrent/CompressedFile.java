package com.valsalia.concurrent;

/**
 * A file inside a compressed archive (AbstractFile.hasCompressedSuffix), which a connection may
 * drop as a database outside its root directory (AbstractConnection.dropDatabase). Written from
 * AbstractConnection, which only tests for it.
 */
public abstract class CompressedFile extends AbstractFile {
}
