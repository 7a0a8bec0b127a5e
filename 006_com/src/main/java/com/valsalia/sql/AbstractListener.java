package com.valsalia.sql;

/**
 * The base of the index dispatcher: what keeps a source's index streams up to date with its rows.
 */
public abstract class AbstractListener extends Callback {
}
