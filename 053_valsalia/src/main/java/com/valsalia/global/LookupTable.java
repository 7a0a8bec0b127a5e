package com.valsalia.global;

import java.nio.ByteBuffer;
import java.util.HashMap;

/**
 * The entries of a byte-array list mapped to their first positions, as
 * ByteArrayList.createLookupTable builds it for BinaryColumn.
 */
public class LookupTable extends HashMap<ByteBuffer, Integer> {
}
