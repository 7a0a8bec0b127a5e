package com.valsalia.io;

/**
 * How a file is opened: its flag bits and, where set, the charset, owner and password the
 * opener hands on. The callers open plain files with flags 0 and no other value.
 */
public class FileOptions {

    protected final int flags;
    protected final String charset;
    protected final Object owner;
    protected final String password;

    public FileOptions(int flags, String charset, Object owner, String password) {
        this.flags = flags;
        this.charset = charset;
        this.owner = owner;
        this.password = password;
    }
}
