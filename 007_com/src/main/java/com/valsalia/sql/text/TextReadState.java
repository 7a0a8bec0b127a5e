/*
 * Holds read position fields and buffers for a text table. rowBuffer is always created, but
 * quoteBuffer is created only when the TextTableInfo has format options and otherwise stays null.
 */
package com.valsalia.sql.text;

import com.dorlafen.global.ByteBuilder;

class TextReadState {
   protected long position;
   protected long baseOffset;
   protected int fieldCount;
   protected int recordLength;
   protected ByteBuilder rowBuffer;
   protected ByteBuilder quoteBuffer;
   protected final byte[] trailerBytes = new byte[13];

   TextReadState(TextTableInfo ti) {
      this.rowBuffer = new ByteBuilder(1024);
      if(ti.formatOptions != null) {
         this.quoteBuffer = new ByteBuilder(1024);
      }

   }
}
