package com.valsalia.concurrent;

/**
 * A file on another machine, named by an smb:// path (AbstractFile.isRemotePath), which a
 * connection may create or drop outside its root directory (AccessDatabaseMetaData). Written from
 * AccessDatabaseMetaData, which only tests for it.
 */
public abstract class RemoteFile extends AbstractFile {
}
