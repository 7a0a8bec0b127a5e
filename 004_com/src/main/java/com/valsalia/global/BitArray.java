/*
 * A growable bit set stored in an int array, with one word for each 32 indices as the >>> 5 sizing
 * shows, plus a lazily computed count of set bits. Every mutator (accept, clear, orWith) resets
 * cachedCount to -1, and cardinality recomputes it through BitOps only when needed. As an
 * IntCallback it can be fed indices directly, and accept and clear grow the array for out-of-range
 * non-negative indices. The static helpers wrap BitOps results in new instances.
 */
package com.valsalia.global;

import com.dorlafen.global.BitOps;
import com.dorlafen.global.IntCallback;
import com.dorlafen.global.IntList;
import com.dorlafen.global.IntSequence;

public class BitArray implements IntCallback
{
   int[] bits;
   /**
    * -1 means not yet counted; accept, clear and orWith reset it.
    */
   int cachedCount = -1;

   /**
    * Returns the live array, so changes through it bypass the count reset.
    */
   public int[] getBits()
   {
      return this.bits;
   }

   /**
    * For example, maxIndex 70 gives 70 >>> 5 = 2, so 3 words, or 96 bits.
    */
   public BitArray(int maxIndex)
   {
      this.bits = new int[(maxIndex >>> 5) + 1];
   }

   /**
    * Wraps the given array without copying it.
    */
   public BitArray(int[] bits)
   {
      this.bits = bits;
   }

   public BitArray(BitArray other)
   {
      int length = other.bits.length;
      this.bits = new int[length];
      System.arraycopy(other.bits, 0, this.bits, 0, length);
   }

   /**
    * Capacity in bits (word count × 32), not the number of set bits.
    */
   public int size()
   {
      return this.bits.length << 5;
   }

   public int getCachedCount()
   {
      // While uncounted, this returns the word count rather than a bit count.
      return this.cachedCount < 0?this.bits.length:this.cachedCount;
   }

   public int cardinality()
   {
      if(this.cachedCount < 0)
         this.cachedCount = BitOps.countBits(this.bits);

      return this.cachedCount;
   }

   public void setCachedCount(int count)
   {
      // The value is kept as given, without checking it against the bits.
      this.cachedCount = count;
   }

   public void setIndices(IntList indices)
   {
      for(int i = 0; i < indices.size(); ++i)
      {
         this.accept(indices.get(i));
      }

   }

   public void orWith(BitArray other)
   {
      this.cachedCount = -1;
      BitOps.unionInto(this.bits, other.bits);
   }

   /**
    * Scans every bit up to size() in ascending order and appends each set index.
    */
   public void forEachSetBit(IntList target)
   {
      int size = this.size();

      for(int i = 0; i < size; ++i)
      {
         if(BitOps.get(this.bits, i) == 1)
            target.add(i);
      }

   }

   public void visitFirstSetBit(IntCallback callback)
   {
      int size = this.size();

      for(int i = 0; i < size; ++i)
      {
         if(BitOps.get(this.bits, i) == 1)
         {
            callback.accept(i);
            return;
         }
      }

   }

   public int firstSetBit()
   {
      int size = this.size();

      for(int i = 0; i < size; ++i)
      {
         if(BitOps.get(this.bits, i) == 1)
            return i;
      }

      // Integer.MIN_VALUE signals that no bit is set.
      return Integer.MIN_VALUE;
   }

   public void setFirstIndex(IntList indices)
   {
      if(indices.size() > 0)
         this.accept(indices.get(0));

   }

   @Override
   public void accept(int index)
   {
      this.cachedCount = -1;
      try
      {
         BitOps.set(this.bits, index);
      }
      catch(ArrayIndexOutOfBoundsException e)
      {
         // grow the word array to hold the index
         if(index >= 0)
         {
            int[] grown = new int[(index >>> 5) + 1];
            System.arraycopy(this.bits, 0, grown, 0, this.bits.length);
            this.bits = grown;
            BitOps.set(this.bits, index);
         }
      }

   }

   /**
    * Also grows the array for a non-negative index past the end, leaving that bit clear.
    */
   public void clear(int index)
   {
      this.cachedCount = -1;
      try
      {
         BitOps.clear(this.bits, index);
      }
      catch(ArrayIndexOutOfBoundsException e)
      {
         if(index >= 0)
         {
            int[] grown = new int[(index >>> 5) + 1];
            System.arraycopy(this.bits, 0, grown, 0, this.bits.length);
            this.bits = grown;
            BitOps.clear(this.bits, index);
         }
      }

   }

   public static final BitArray intersect(BitArray first, BitArray second)
   {
      return new BitArray(BitOps.intersect(first.bits, second.bits));
   }

   public static final BitArray union(BitArray first, BitArray second)
   {
      return new BitArray(BitOps.union(first.bits, second.bits));
   }

   /**
    * The result has as many words as source, and only the bits at the listed indices are copied
    * into it.
    */
   public static final BitArray fromIndexSet(BitArray source, IntSequence indices)
   {
      int[] result = new int[source.bits.length];

      for(int i = indices.size() - 1; i >= 0; --i)
      {
         BitOps.copyBit(result, source.bits, indices.get(i));
      }

      return new BitArray(result);
   }
}
