/*
 * Reads and writes a list record of 16-bit index entries preceded by a 16-bit count. When the
 * workbook reports BIFF8, each entry holds three values kept in three parallel IntLists. Otherwise
 * only the first list exists and each entry is a single value. The writing constructor always uses
 * type 26, while the parsing constructor keeps the type it is given.
 */
package com.valsalia.sql.excel;

import com.valsalia.bytes.LittleEndian;
import com.valsalia.global.ByteArrayBuffer;
import com.valsalia.global.IntList;

class RangeListRecord extends WritableRecord {

   protected IntList firstIndexes;

   private IntList secondIndexes;

   private IntList thirdIndexes;


   protected RangeListRecord(BiffWorkbook context) {
      super(26);
      this.firstIndexes = new IntList();
      if(context.isBiff8()) {
         this.secondIndexes = new IntList();
         this.thirdIndexes = new IntList();
      }

   }

   /**
    * Entries are read in order from offset 2: with count 2, BIFF8 data covers bytes 2..13 and
    * other data covers bytes 2..5.
    */
   protected RangeListRecord(int type, ByteArrayBuffer data, BiffWorkbook context) {
      super(type);
      int count = data.getInt(0, 2);
      this.firstIndexes = new IntList(count);
      int offset = 2;
      int index;
      // extended entries hold three 16-bit values, plain ones only the first
      if(context.isBiff8()) {
         this.secondIndexes = new IntList(count);
         this.thirdIndexes = new IntList(count);

         for(index = 0; index < count; ++index) {
            this.firstIndexes.add(data.getInt(offset, 2));
            this.secondIndexes.add(data.getInt(offset + 2, 2));
            this.thirdIndexes.add(data.getInt(offset + 2 + 2, 2));
            offset += 6;
         }
      } else {
         for(index = 0; index < count; ++index) {
            this.firstIndexes.add(data.getInt(offset, 2));
            offset += 2;
         }
      }

   }

   /**
    * The layout follows the context passed here, not the one used at construction. If the second
    * and third lists are null, as after building without BIFF8, each six-byte entry gets 255 as
    * its third value and keeps zero as its second.
    */
   protected byte[] serialize(BiffWorkbook context) {
      int offset = 0;
      byte[] bytes;
      if(context.isBiff8()) {
         // Two count bytes plus six per entry, so two entries take 14 bytes; the plain layout
         // below takes two per entry, 6 bytes for two.
         bytes = new byte[2 + this.firstIndexes.size() * 6];
         LittleEndian.write(this.firstIndexes.size(), bytes, 0, 2);
         offset = 2;

         int index;
         for(index = 0; index < this.firstIndexes.size(); ++index) {
            LittleEndian.write(this.firstIndexes.get(index), bytes, offset, 2);
            if(this.secondIndexes != null && this.thirdIndexes != null) {
               LittleEndian.write(this.secondIndexes.get(index), bytes, offset + 2, 2);
               LittleEndian.write(this.thirdIndexes.get(index), bytes, offset + 2 + 2, 2);
            } else {
               LittleEndian.write(255, bytes, offset + 2 + 2, 2);
            }

            offset += 6;
         }
      } else {
         bytes = new byte[2 + this.firstIndexes.size() * 2];
         LittleEndian.write(this.firstIndexes.size(), bytes, 0, 2);
         offset = 2;

         for(int index = 0; index < this.firstIndexes.size(); ++index) {
            LittleEndian.write(this.firstIndexes.get(index), bytes, offset, 2);
            offset += 2;
         }
      }

      return bytes;
   }
}
