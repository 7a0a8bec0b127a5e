package com.valsalia.sql.dbf;

/**
 * An index with a FOR filter: a lookup may use it only where its filter holds, so the tag at
 * position in the table's index list is kept with its key and filter, parsed and as text.
 */
final class IndexWarning {
    final int position;
    final Object expression;
    final String expressionText;
    final Object filter;
    final String filterText;

    IndexWarning(int position, Object expression, String expressionText, Object filter, String filterText) {
        this.position = position;
        this.expression = expression;
        this.expressionText = expressionText;
        this.filter = filter;
        this.filterText = filterText;
    }
}
