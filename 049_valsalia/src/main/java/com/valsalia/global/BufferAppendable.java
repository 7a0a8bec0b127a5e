package com.valsalia.global;

/**
 * Type of the records held as column numbers and values, which write themselves into a
 * statement's text (QueryClause on an IndexedValues, Evaluator.appendValue on a value).
 */
public interface BufferAppendable {
    StringBuffer appendTo(StringBuffer sb);
}
