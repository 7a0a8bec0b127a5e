/*
 * Holds one byte code, fixed by the protected constructor.
 */
package com.valsalia.sql.excel;

class ByteTag {
   byte code;

    protected ByteTag(byte code){ this.code = code;}
}
