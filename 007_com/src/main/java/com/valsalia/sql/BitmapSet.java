/*
 * Exposes a Bitmap as a column whose reads walk its set bits. rewind puts a ReadPosition at zero,
 * each hasMore call moves it on to the next set bit, and readLong returns that bit's index. Sizes
 * are reported in bytes derived from the bitmap, and the static helpers build new sets from bitmap
 * intersections.
 */
package com.valsalia.sql;

import com.dorlafen.global.BitUtil;
import com.dorlafen.global.Bitmap;
import com.dorlafen.global.ReadPosition;

/**
 * Represents a range set implementation based on <code>Bitmap</code>.
 * @see Bitmap
 */
public class BitmapSet
    extends AbstractColumn {
    protected Bitmap bitmap;

    public BitmapSet(String key, Bitmap bitmap) {
        // The bit length shifted right by 3 gives bytes, so 64 bits are passed as 8.
        super(key, 0, bitmap.bitLength() >> 3 );
        this.bitmap = bitmap;
    }

    public long getEndPosition() {
        return bitmap.getCount();
    }

    public long getLength() {
        return bitmap.getSize();
    }

    public long getOffset() {
        // Each int word holds 4 bytes, so 3 words give an offset of 12.
        return bitmap.words().length << 2;
    }

    public void rewind(ReadPosition data){
        data.set(0);
    }

     public boolean hasMore(ReadPosition data){
         int[] bits = bitmap.words();
         long max = bitmap.bitLength();
         // The position is advanced before it is tested, so after rewind the first bit examined is
         // index 1; reaching the bit length ends the walk with false.
         do{
            data.next();
            if(data.get()>=max) return false;
         }while(BitUtil.getBit(bits,data.get())!=1);
         return true;
     }

     protected long readLong(ReadPosition data){
         return data.get();
     }

     public ByteCursor getValueAt(int offset){
         return new BitmapCursor(this.bitmap, true);
     }

     protected final static BitmapSet intersectSets(
          String key, BitmapSet data1, BitmapSet data2) {
          return new BitmapSet(key, Bitmap.intersect(data1.
                         bitmap, data2.bitmap));
      }

      protected final static BitmapSet intersectWith(String key, BitmapSet data1, RangeList rs) {
          return new BitmapSet(key, Bitmap.intersectWith(data1.
                         bitmap, rs));
      }
}
