package com.valsalia.sql;

/**
 * The information a ResourceBinding ties to its Resource; the classes that make it are in no file
 * of this part.
 */
interface Holder {
}
