package com.valsalia.concurrent;

import java.io.File;
import java.sql.SQLException;

/**
 * Gives a CloneFile its storage type (VirtualFile's FLAG_* bits) from the local file it clones.
 */
public interface TypeAccessor {
    int getType(File file) throws SQLException;
}
