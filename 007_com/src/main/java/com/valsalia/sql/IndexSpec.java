package com.valsalia.sql;

import com.dorlafen.global.Expression;
import com.dorlafen.global.ExprList;

/**
 * This class hold index column define information, extends from
 * <code>FlagColumn</code>.
 */
class IndexSpec
    extends FlagColumn {
    protected String indexFile;
    protected Object extra;
    protected ExprList indexNames;

    /**
     * Create column flag with the given type and value of be index.
     * @param bIndex a Boolean represents whether index the column
     */
    protected IndexSpec(Boolean bIndex, Expression comment,
                         String indexFile, Object extra,
                         ExprList indexes) {
        super(5, bIndex, comment);
        this.indexFile = indexFile;
        this.extra = extra;
        this.indexNames = indexes;
    }

    /**
     * Adds one INDEX_FILE entry when a file is given, then one INDEX entry per name. indexNames
     * must not be null here, because the constructor stores it unchecked.
     */
    protected void appendSql(ExprList buf) {
        super.appendSql(buf);
        if (indexFile != null) {
            buf.add(new Object[] { "CREATE INDEX", "INDEX_FILE", indexFile, value});
        }
        for (int i = 0; i < indexNames.size(); i++) {
            buf.add(new Object[] { "CREATE INDEX", "INDEX", indexNames.get(i), value});
        }
    }
}
