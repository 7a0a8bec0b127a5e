package com.valsalia.sql.dbf;

import com.valsalia.global.ByteUtil;

/**
 * Compares the keys of a typed index that are neither numbers nor dates: byte by byte, over no
 * more than the key length.
 */
final class KeyComparator
{
    private KeyComparator()
    {
    }

    static int compare(int keyLength, byte[] a, int aOffset, int aLength, byte[] b, int bOffset, int bLength)
    {
        return ByteUtil.compareRange(a, aOffset, Math.min(aLength, keyLength), b, bOffset, Math.min(bLength, keyLength));
    }
}
