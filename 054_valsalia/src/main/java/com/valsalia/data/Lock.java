package com.valsalia.data;

/** A lock taken on part of a table, held until the table lets it go. */
public interface Lock {
}
