/*
 * A formatted column whose getKind always reports kind 1.
 */
package com.valsalia.sql;

public class UnitResult extends FormattedColumn {

    public int getKind() {
        return 1;
    }

}
