package com.valsalia.expression;

import com.valsalia.global.ValueProvider;

/**
 * A value of a statement that is worked out when it is read (missing from the first commit,
 * written from ResultColumn and RowValueHolder, which are ones): its value, and its text as SQL,
 * which ResultColumn compares two columns by.
 */
public interface Expression extends ValueProvider {
    StringBuffer appendValue(StringBuffer buffer);
}
