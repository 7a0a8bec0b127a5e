package com.valsalia.sql;

/**
 * A change that a transaction can take back.
 */
public abstract class UndoEntry {
}
