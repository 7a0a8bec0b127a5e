/*
 * Maps rotation names to angle codes and buckets an unsigned angle byte into one of four codes.
 */
package com.valsalia.sql.excel;

class TextRotation
{

    protected static final int parseRotation(String s)
    {
        // Matching ignores case; HORIZONTAL and VERTICAL both give 0, and any other name,
        // including null, gives -1.
        if("HORIZONTAL".equalsIgnoreCase(s))
            return 0;
        if("VERTICAL".equalsIgnoreCase(s))
            return 0;
        if("PLUS_90".equalsIgnoreCase(s))
            return 90;
        if("MINUS_90".equalsIgnoreCase(s))
            return -76;
        return -1;
    }

    protected static final byte angleQuadrant(byte byte0)
    {
        // Example: -76 read unsigned is 180, which is at least 135 and below 225, so it yields 3.
        int i = byte0 & 0xff;
        if(i < 45)
            return 0;
        if(i < 135)
            return 2;
        return i >= 225 ? (byte)1 : (byte)3;
    }

    protected static final byte ROTATE_NONE = 0;
    protected static final byte ROTATE_UNSET = -1;
    protected static final byte ROTATE_90 = 90;
    protected static final byte ROTATE_MINUS_90 = -76;
    protected static final byte ROTATE_DEFAULT = -1;
}
