/*
 * A column cursor over a BinaryData list: each row is one element, read at the cursor's position
 * and decoded as an int length, and two cursors can be concatenated or joined into a row set.
 */
package com.valsalia.sql;

import com.valsalia.binary.BinaryData;
import com.valsalia.global.NumberCodec;

import java.sql.SQLException;

public class ConcatExpression extends ColumnCursor
{

    public ConcatExpression(String pooledKeys, BinaryData l, int rowCount)
    {
        // The superclass derives scale from the element count, so 64 elements give -(64 >> 5) =
        // -2.
        super(pooledKeys, rowCount, l.size());
        this.source = l;
    }

    public int getRowCount()
    {
        return source.size();
    }

    public int getByteCount()
    {
        // Estimated as element count times the first element's length, e.g. 10 elements of 4 bytes
        // give 40; a null first element leaves the count itself.
        int result = source.size();
        if (result > 0)
        {
            final byte[] firstBytes = source.getBytesAt(0);
            if (firstBytes != null)
                result = (firstBytes.length * result);
        }
        return result;
    }

    protected byte[] getBytes()
    {
        // Reads at position, so next() must have moved it past the -1 that reset() sets.
        return source.getBytesAt(position);
    }

    protected int getLength()
    {
        return NumberCodec.decodeInt(getBytes());
    }

    public BaseValue getCell(int capacityFactor)
    {
        return new BinaryValue(source, true, typeOf(this, capacityFactor));
    }

    public static final ConcatExpression concat(String comment, ConcatExpression c1,
            ConcatExpression c2) throws SQLException
    {
        return new ConcatExpression(comment,
                BinaryData.concat(c1.source, c2.source), c1.type);
    }

    /** The positions both sets hold, as a list in left's order (the planner's join). */
    public static final EmptyRowSet join(String comment, ConcatExpression left, ConcatExpression right)
    {
        return EmptyRowSet.join(comment, new EmptyRowSet(left), new EmptyRowSet(right));
    }

    BinaryData source;
}
