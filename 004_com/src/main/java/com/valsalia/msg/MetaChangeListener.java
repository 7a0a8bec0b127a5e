package com.valsalia.msg;

/**
 * What a column tells when its definition changes under the result sets that show it; a column
 * of a table the connection opened has none.
 */
public interface MetaChangeListener {
}
