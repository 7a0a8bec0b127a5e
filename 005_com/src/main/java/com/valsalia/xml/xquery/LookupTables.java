/*
 * Builds three static short tables once, when the class is loaded, through ByteCodec; the first
 * two keep only the first row of their decoded matrix, while tableSet keeps all of its rows.
 */
package com.valsalia.xml.xquery;

import com.dorlafen.global.ByteCodec;

class LookupTables {
  protected final static short[]  primaryTable   = ByteCodec.shortMatrixFromString("")[0]; 
  protected final static short[]  secondaryTable = ByteCodec.shortMatrixFromString("")[0];
  protected final static short[][] tableSet = ByteCodec.shortMatrixFromString("");
}
