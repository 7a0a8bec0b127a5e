package com.valsalia.sql;

/**
 * The base of the index managers' per-column caches (FileSetResource). It holds nothing itself:
 * no caller reaches a member through it.
 */
public abstract class ClauseLists {
}
