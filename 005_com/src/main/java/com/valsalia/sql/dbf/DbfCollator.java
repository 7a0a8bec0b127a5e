package com.valsalia.sql.dbf;

/**
 * Key comparison of the DBF indexes. A collation is the index's language driver id (machine
 * order: unsigned bytes) or {@link #GENERAL}, named by the collationSequence property, which
 * compares letters without regard to case.
 */
final class DbfCollator {

    static final short MACHINE = 0;
    static final short GENERAL = -1;

    private DbfCollator() {
    }

    /** The collation of a collationSequence name; MACHINE when none is given. */
    static short forName(String name) {
        return name != null && name.trim().equalsIgnoreCase("GENERAL") ? GENERAL : MACHINE;
    }

    /**
     * Compares a[aOffset, aOffset + aLength) with b[bOffset, bOffset + bLength); a shorter key that
     * is a prefix of the other sorts first.
     */
    static int compare(short collation, byte[] a, int aOffset, int aLength, byte[] b, int bOffset, int bLength) {
        int n = Math.min(aLength, bLength);
        for (int i = 0; i < n; i++) {
            int x = a[aOffset + i] & 0xff;
            int y = b[bOffset + i] & 0xff;
            if (collation == GENERAL) {
                x = Character.toUpperCase((char) x);
                y = Character.toUpperCase((char) y);
            }
            if (x != y) {
                return x - y;
            }
        }
        return aLength - bLength;
    }
}
