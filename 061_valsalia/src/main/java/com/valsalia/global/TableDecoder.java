package com.valsalia.global;

/**
 * Unpacks a parser table kept in a string (in no file), written from SqlParser: two chars give
 * the number of rows, then each row is two chars of length followed by one char per value, as a
 * generated LR parser packs its tables. An empty string is a table of no rows.
 */
public class TableDecoder {

    public static short[][] decode(String packed) {
        if (packed.length() == 0) {
            return new short[0][];
        }
        int pos = 0;
        short[][] rows = new short[(packed.charAt(pos++) << 16) | packed.charAt(pos++)][];
        for (int i = 0; i < rows.length; i++) {
            rows[i] = new short[(packed.charAt(pos++) << 16) | packed.charAt(pos++)];
            for (int j = 0; j < rows[i].length; j++) {
                rows[i][j] = (short) (packed.charAt(pos++) - 2);
            }
        }
        return rows;
    }
}
