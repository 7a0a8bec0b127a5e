package com.valsalia.sql;

import com.valsalia.meta.SourceRef;

/**
 * A literal of a parsed statement: its kind (the code its subclass gives) and where it comes from.
 */
abstract class BaseValue {
    protected final int kind;
    protected final SourceRef source;

    protected BaseValue(int kind, SourceRef source) {
        this.kind = kind;
        this.source = source;
    }
}
