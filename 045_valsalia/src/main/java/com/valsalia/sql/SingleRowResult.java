/*
 * Takes its behaviour from FormattedValue and reports a row count of exactly one.
 */
package com.valsalia.sql;

public class SingleRowResult extends FormattedValue {
    public int getRowCount() {
        return 1;
    }

}
