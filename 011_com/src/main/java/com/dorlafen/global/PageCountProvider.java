package com.dorlafen.global;

import java.sql.SQLException;

/**
 * A file that can tell how many pages it holds.
 */
public interface PageCountProvider {
    int getPageCount() throws SQLException;
}
