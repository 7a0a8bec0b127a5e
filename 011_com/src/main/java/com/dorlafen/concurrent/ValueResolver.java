package com.dorlafen.concurrent;

import java.io.File;
import java.sql.SQLException;

/**
 * Works out a number from a file, such as how many pages it holds.
 */
public interface ValueResolver {
    int resolve(File file) throws SQLException;
}
