/*
 * ObjectToken base that passes cast and args to its superclass and keeps a nullable Boolean flag.
 */
package com.valsalia.sql;

import com.dorlafen.global.Expression;

abstract class FlagColumn extends ObjectToken {
    protected Boolean nullFlag;

    protected FlagColumn(int cast, Boolean nullFlag, Expression args) {
        super(cast, args);
        this.nullFlag = nullFlag;
    }
}
