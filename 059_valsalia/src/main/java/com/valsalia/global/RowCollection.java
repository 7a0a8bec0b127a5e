package com.valsalia.global;

/**
 * The rows a filter has kept, held either as a Bitmap or as a RowIndexList.
 */
public interface RowCollection {
}
