package com.dorlafen.cache;

import java.io.File;
import java.sql.SQLException;

/**
 * Tells what a ResolvedView's file is: the VirtualFile status of the file it resolves to.
 */
public interface ResolvedLookup {
    int count(File file) throws SQLException;
}
