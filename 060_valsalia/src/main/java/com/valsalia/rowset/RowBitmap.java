package com.valsalia.rowset;

import java.util.BitSet;

/**
 * The rows that match a condition, one bit per row number.
 */
public class RowBitmap extends BitSet {
}
