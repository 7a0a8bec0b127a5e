package com.dorlafen.concurrent;

/**
 * An SMB file opened through jcifs.
 */
public abstract class SmbConnection extends SmbSession {
    public final jcifs.smb.SmbFile smbFile;

    protected SmbConnection(jcifs.smb.SmbFile smbFile) {
        this.smbFile = smbFile;
    }
}
