/*
 * Row iterator over an IntVector of byte entries, each decoded as an int row index. It can build a
 * BinaryColumn cursor, merge two columns, or build a lookup table on demand.
 */
package com.valsalia.sql;

import com.dorlafen.global.ByteUtils;
import java.sql.SQLException;

public class LazyDataColumn extends RowIterator
{
    protected com.dorlafen.global.ObjectIntHashtable getStream()
    {
        // Double-checked lazy creation. The volatile field makes the built table visible to other
        // threads after the first build.
        if(stream == null)
            synchronized(this)
            {
                if(stream == null)
                    stream = source.toHashtable();
            }
        return stream;
    }

    public LazyDataColumn(String name, com.valsalia.collection.IntVector counts, int kind)
    {
        super(name, kind, counts.size());
        source = counts;
    }

    public int getSize()
    {
        return source.size();
    }

    public int getByteLength()
    {
        int i1 = source.size();
        // Multiplies the entry count by the first entry's length, so 5 entries of 4 bytes give 20.
        // An empty vector or a null first entry returns the bare count.
        if(i1 > 0)
        {
            byte abyte0[] = source.get(0);
            if(abyte0 != null)
                i1 = abyte0.length * i1;
        }
        return i1;
    }

    protected byte[] getBytes()
    {
        return source.get(super.position);
    }

    protected int getIndex()
    {
        return ByteUtils.toInt(getBytes());
    }

    public SequenceCursor createCursor(int direction)
    {
        return new BinaryColumn(source, true, selectCode(this, direction));
    }

    public static final LazyDataColumn merge(String name, LazyDataColumn b1, LazyDataColumn b2) throws SQLException
    {
        // The merged column keeps b1's direction.
        return new LazyDataColumn(name, com.valsalia.collection.IntVector.merge(b1.source, b2.source), b1.direction);
    }

    protected void writeTo(com.valsalia.collection.IntVector output)
    {
        output.setFrom(0, source);
    }

    com.valsalia.collection.IntVector source;
    transient volatile com.dorlafen.global.ObjectIntHashtable stream;
}
