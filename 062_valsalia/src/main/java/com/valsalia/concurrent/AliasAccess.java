package com.valsalia.concurrent;

import java.sql.SQLException;

/**
 * The open target of a non-plain alias: reads and writes go to the target's open file, and the
 * file names itself by the alias.
 */
public class AliasAccess extends ForwardingFile {
    private final AliasFile alias;

    public AliasAccess(FileAccess base, AliasFile alias) throws SQLException {
        super(base);
        this.alias = alias;
    }

    public String toString() {
        return this.alias.toString();
    }

    public int read(long position, byte[] buffer, int offset, int length) throws SQLException {
        return this.delegate.read(position, buffer, offset, length);
    }

    public void write(long position, byte[] buffer, int offset, int length) throws SQLException {
        this.delegate.write(position, buffer, offset, length);
    }
}
