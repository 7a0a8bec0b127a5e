/*
 * Record buffer with one extra int flag slot per row.
 */
package com.valsalia.sql;

public class NullableIntBuffer extends RecordBuffer{
   public int[] nullFlags;

   protected NullableIntBuffer(int rowSize,int colsize,int bufferSize){
      super(rowSize,colsize,bufferSize);
      nullFlags=new int[rowSize];
   }
}
