/*
 * Adds two public byte arrays, firstBytes and secondBytes, to BinaryBase.
 */
package com.valsalia.sql;

abstract class BinaryPair extends BinaryBase {
   public byte[] firstBytes;
   public byte[] secondBytes;
}
