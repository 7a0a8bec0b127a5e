package com.valsalia.sql;

import com.valsalia.global.ObjectArrayList;

/**
 * The temporary indexes a table builds for one statement (missing from the first commit; written
 * from AbstractTable, which adds them here, and AbstractRowSet2, which writes rows into them).
 * The statement context they are registered under and the constructor on the table come in with
 * AbstractTable.
 */
public class TempIndexHolder {
    protected final ObjectArrayList indexes = new ObjectArrayList();
}
