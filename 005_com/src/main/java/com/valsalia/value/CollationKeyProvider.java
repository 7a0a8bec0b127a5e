/*
 * Supplies a byte sort key for a value, given time zone and Collator.
 */
package com.valsalia.value;

import java.sql.SQLException;
import java.text.Collator;

public interface CollationKeyProvider{
    public byte[] toSortKey(String tzId, Collator collator)
        throws SQLException;

}
