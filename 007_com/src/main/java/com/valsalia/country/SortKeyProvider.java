package com.valsalia.country;

import java.sql.SQLException;
import java.text.Collator;

/**
 * Supplies a byte key for ordering a value. Character values are keyed through the given collator.
 */
public interface SortKeyProvider
{
    /**
     * Builds a byte sort key for the value.
     * @param encoding encoding to convert character data
     * @param coll collator used for character values
     * @return the sort key
     * @throws SQLException if the value can't be converted
     */
    public byte[] toSortKey(String encoding, Collator coll)
            throws SQLException;

}
