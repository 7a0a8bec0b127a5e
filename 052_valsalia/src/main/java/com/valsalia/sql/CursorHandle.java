package com.valsalia.sql;

/**
 * The prepared form of a SELECT, written from its callers: whether its result is read-only,
 * which its metadata reports.
 */
class CursorHandle extends ResourceHolder {
    protected boolean dataFlag;
}
