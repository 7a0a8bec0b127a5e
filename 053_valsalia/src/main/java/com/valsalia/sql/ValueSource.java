/*
 * Base for columns read one entry at a time. Position starts before the first entry, and next
 * advances it and reports whether it is still below size. The write helpers rewind, then walk
 * every entry.
 */
package com.valsalia.sql;

public abstract class ValueSource {
    public boolean eof;
    int position = -1;
    int offset;
    String text;
    public int type;

    public abstract int size();
    public int length() {
        return size();
    }

    //capacity -> capacity of container
    public abstract int capacity();

    public abstract DataSet item(int position);

    public void reset() {
        position = -1;
    }

    public boolean next() {
        // Pre-increment: from the reset value of -1, the first call moves to 0.
        return ++position < size();
    }

    protected byte[] currentBytes() {
        return com.valsalia.global.ByteConverter.toBytes( currentSize() );
    }

    protected abstract int currentSize();

   // 94 only when the types differ and one of them is 94, else 93
   protected static int typeOf(ValueSource that, int type) {
      return that.type != type && ( type == 94 || that.type == 94 ) ? 94 : 93;
   }

    protected void writeSizesTo(com.valsalia.global.DataLimit outBox) {
        reset();
        while ( next() ) {
            outBox.add( currentSize() );
        }
    }

    protected void writeTo(com.valsalia.collection.ByteArrayList buffer) {
        reset();
        while ( next() ) {
            buffer.add( currentBytes() );
        }
    }

    protected ValueSource(String label, int type, int fugueBits) {
        this.text = label;
        this.type = type;
        // Shifts right by 5 and negates, so 64 gives -2 and 31 gives 0.
        this.offset = -( fugueBits >> 5 );
    }
}
