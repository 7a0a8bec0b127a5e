package com.valsalia.sql;

/** How a SELECT runs: its result columns, grouping, offset, the selects it is a union of, and its outfile. */
class SelectPlan extends CloseableHolder {
    /** The result columns: their expressions in order. */
    static class Columns {
        Object[] expressions;
    }

    Columns columns = new Columns();
    Object groupBy;
    int offset;
    SelectPlan[] unions;
    /** How each union joins the next (1012 UNION ALL). */
    int[] unionTypes;
    /** The file SELECT INTO OUTFILE writes, null for none. */
    String outFile;
}
