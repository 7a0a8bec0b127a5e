package com.valsalia.global;

/**
 * Marks a column that equals only itself, never a string with its literal (see SqlColumn.equals).
 */
public interface IdentityComparable {
}
