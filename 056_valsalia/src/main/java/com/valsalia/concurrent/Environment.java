package com.valsalia.concurrent;

/**
 * The settings of one connection: the character set of its files (encoding), the folder its
 * tables are found in, and the option flags its connection sets from the URL properties.
 */
public class Environment extends ConnectionConfig {

    /** The folder named by the connection's URL, as the driver parsed it. */
    public String path;

    /** The folder the connection's table names are resolved in. */
    public FileHandle rootDirectory;

    /** Set by a Cobol connection: its files are Cobol data files. */
    public boolean cobolMode;

    /** Option bits set from the connection properties. */
    public int flags;

    /** How the names of keys and columns are told apart, handed to their getName. */
    public int nameMode;

    /** How long, in milliseconds, a table operation waits for a table another one holds. */
    public long lockTimeout;

    /** Tells this connection's instance apart from others on the same files. */
    public int instanceTag;

    public Environment(String encoding, FileHandle rootDirectory) {
        super(encoding);
        this.rootDirectory = rootDirectory;
    }
}
