/*
 * DiskFile variant that asks a FileProxyClient for its type instead of the local file; clone keeps
 * the same client.
 */
package com.valsalia.concurrent;

/** DiskFile whose type is queried through a FileProxyClient.
 */
public class BoundFile extends DiskFile {

    FileProxyClient lock;

    public BoundFile(DiskFile diskFile, FileProxyClient lock) {
        super(diskFile.diskFile);
        this.lock = lock;
    }

    protected int getType() {
        return lock.queryFile(diskFile);
    }

    public Object clone() {
        return new BoundFile(this, lock);
    }
}
