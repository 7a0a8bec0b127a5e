package com.valsalia.sql;

/**
 * The common base of a table's index set (IndexSet) and of the cursor over an index or result
 * (ResultCursor); neither calls a member of it.
 */
public abstract class BaseStatement3 {
}
