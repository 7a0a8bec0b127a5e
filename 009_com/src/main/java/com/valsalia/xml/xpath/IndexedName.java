package com.valsalia.xml.xpath;

/**
 * A name made of a stub and a position: "table3" is stub "table" at position 3.
 */
public final class IndexedName {
    private IndexedName() {
    }

    /**
     * The position after the stub (case-sensitive): "table3" with stub "table" gives 3, "tables"
     * gives 0, and a name that doesn't begin with the stub, or has another tail, gives -1.
     */
    public static int parseIndex(String key, String stub) {
        if (!key.startsWith(stub))
            return -1;
        String tail = key.substring(stub.length());
        if (tail.equalsIgnoreCase("s"))
            return 0;
        try {
            return Integer.parseInt(tail);
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
