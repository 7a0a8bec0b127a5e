/*
 * Holds the state shared by index pages, namely the page bytes, entry count, block position and
 * dirty flags, which NTXNode reads and updates. Key values pass through encodeKey and then to
 * insert or insertEntry. compareFlags turns the sign of a key comparison into match, stop and
 * skip-child bits for a search mode, and the collectMatchesInto walk acts on them. collectMatches
 * and collectAll start a walk from this page and sort the record numbers when the header's
 * descendingFlag is set.
 */
package com.valsalia.sql.dbf;

import com.valsalia.util.IntList;

import java.sql.SQLException;

abstract class Node
{

    protected Node()
    {
        countDirty = false;
        pageDirty = false;
        pointer = 0;
        entryCount = 0;
        pointerSize = 4;
    }

    /**
     * Encodes the key and hands it to insertEntry, which in NTXNode removes the matching entry
     * rather than adding one.
     */
    protected boolean insertValue(Object key, int recordNumber, String encoding)
        throws SQLException
    {
        return insertEntry(encodeKey(key, encoding), recordNumber);
    }

    protected abstract boolean insertEntry(byte keyBytes[][], int recordNumber)
        throws SQLException;

    /**
     * Maps a key comparison result to match (1), stop (2) and skip-child (4) flags for the given operator.
     */
    protected static final int compareFlags(int diff, int indexFlag)
    {
        // diff is the stored key compared with the search key, as NTXNode passes it.
        int compInd = 0;
        switch(indexFlag)
        {
        // Equality: match when equal, stop once stored keys exceed the search key, and skip the
        // left children of smaller entries, since they hold only smaller keys.
        case 23:
            if(diff == 0)
                compInd++;
            else
            if(diff > 0)
                compInd += 2;
            else
                compInd += 4;
            break;

        // At or below: match, stop once above. The children of smaller entries are still visited
        // because they qualify too.
        case 21:
            if(diff <= 0)
                compInd++;
            else
            if(diff > 0)
                compInd += 2;
            break;

        // Above: match. Equal or smaller entries skip their left child.
        case 18:
            if(diff > 0)
                compInd++;
            else
            if(diff <= 0)
                compInd += 4;
            break;

        // At or above: match. Smaller entries skip their left child.
        case 20:
            if(diff >= 0)
                compInd++;
            else
            if(diff < 0)
                compInd += 4;
            break;

        // Below: match, and stop at the first entry at or above.
        case 19:
            if(diff < 0)
                compInd++;
            else
            if(diff >= 0)
                compInd += 2;
            break;

        // Not equal: match, with no skipping or stopping.
        case 22:
            if(diff != 0)
                compInd++;
            break;

        // Like 23, but 0x80000000 also counts as equal, and mode 16 does the same with 0x7fffffff.
        // Any other mode returns 0, meaning visit children, no match and no stop.
        case 201:
            if(diff == 0 || diff == 0x80000000)
                compInd++;
            else
            if(diff > 0)
                compInd += 2;
            else
                compInd += 4;
            break;

        case 16:
            if(diff == 0 || diff == 0x7fffffff)
                compInd++;
            else
            if(diff > 0)
                compInd += 2;
            else
                compInd += 4;
            break;
        }
        return compInd;
    }

    /**
     * Copies up to relen bytes and fills the rest with newByte. It then replaces trailing refByte
     * bytes with newByte, stopping at the first byte that is neither. Example: "AB  " with relen
     * 6, refByte 32 and newByte 0 gives A, B and four zero bytes.
     */
    protected static final byte[] padBytes(byte bytes[], int relen, byte refByte, byte newByte)
    {
        byte outBytes[] = new byte[relen];
        int keylen = bytes.length <= relen ? bytes.length : relen;
        int i = 0;
        for(; i < keylen; i++)
            outBytes[i] = bytes[i];

        for(i = keylen; i < relen; i++)
            outBytes[i] = newByte;

        for(i = keylen - 1; i >= 0; i--)
            if(outBytes[i] == refByte)
                outBytes[i] = newByte;
            else
            if(outBytes[i] != newByte)
                break;

        return outBytes;
    }

    protected abstract byte[][] encodeKey(Object key, String encoding)
        throws SQLException;

    protected boolean addValue(Object key, int recordNumber, String encoding)
        throws SQLException
    {
        return insert(encodeKey(key, encoding), recordNumber);
    }

    protected abstract boolean insert(byte keyBytes[][], int recordNumber)
        throws SQLException;

    /**
     * Starts the walk at this page with room for 1000. Record numbers come out in key order,
     * unless descendingFlag is set and IntList.sort reorders them.
     */
    protected final IntList collectMatches(int flags, byte keyBytes[][])
        throws SQLException
    {
        IntList result = new IntList(1000);
        collectMatchesInto(result, flags, keyBytes);
        if(header.descendingFlag)
            result.sort();
        return result;
    }

    protected abstract void collectMatchesInto(IntList result, int flags, byte keyBytes[][])
        throws SQLException;

    protected abstract boolean flush()
        throws SQLException;

    protected final IntList collectAll()
        throws SQLException
    {
        IntList result = new IntList(1000);
        collectAllInto(result);
        if(header.descendingFlag)
            result.sort();
        return result;
    }

    protected abstract void collectAllInto(IntList result)
        throws SQLException;

    protected Header header;
    protected byte countBytes[];
    protected boolean countDirty;
    /**
     * The page bytes after the count: offset table, then entries.
     */
    protected byte pageData[];
    protected boolean pageDirty;
    /**
     * Block position of this page; the count is stored at pointer and pageData at pointer+2.
     */
    protected int pointer;
    protected int entryCount;
    protected int pointerSize;
    /**
     * Bits returned by compareFlags. STOP_ON_MATCH_FLAG shares the value 2 with STOP_FLAG.
     */
    protected static final int MATCH_FLAG = 1;
    protected static final int STOP_FLAG = 2;
    protected static final int SKIP_CHILD_FLAG = 4;
    protected static final int STOP_ON_MATCH_FLAG = 2;
    /**
     * indexType values that NTXNode.insert checks.
     */
    protected static final int INDEX_NORMAL = 0;
    protected static final int INDEX_UNIQUE = 1;
}
