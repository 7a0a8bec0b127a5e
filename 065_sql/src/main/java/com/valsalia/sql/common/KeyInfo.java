package com.valsalia.sql.common;

/**
 * The type of an index key and its length and decimals.
 */
public class KeyInfo {
    private final int type;
    private final int length;
    private final int decimals;

    public KeyInfo(int type, int length, int decimals) {
        this.type = type;
        this.length = length;
        this.decimals = decimals;
    }

    /**
     * The java.sql.Types code of the key.
     */
    public int getType() {
        return type;
    }

    public int getLength() {
        return length;
    }

    public int getDecimals() {
        return decimals;
    }
}
