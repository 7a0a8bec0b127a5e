package com.valsalia.engine;

/**
 * Operations on the names and values that conditions compare.
 */
public class Operators {
    /**
     * The name an index is registered under: its field names joined with ','. A one-field index
     * is registered under its field's name, which is how ParadoxTable2 looks fields up.
     */
    public static String join(String[] names) {
        return String.join(",", names);
    }
}
