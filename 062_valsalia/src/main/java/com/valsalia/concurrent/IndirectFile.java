package com.valsalia.concurrent;

import java.sql.SQLException;

/**
 * A name that stands for another file, such as an entry of an archive: resolve gives the file
 * that holds its bytes (made when create is true), getEntryName the name it has in its archive.
 */
public abstract class IndirectFile extends VirtualFile {
    public abstract VirtualFile resolve(boolean create) throws SQLException;

    public abstract String getEntryName();
}
