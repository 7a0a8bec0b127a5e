/*
 * Holds the parameter values for one statement and sorts them against column expressions. resolve
 * first checks that the parameters listed in paramIndexes match. It then, for each (column slot,
 * parameter index) pair in refs, files the parameter under primaryCache if the column's expression
 * can serve it as an index match, or under secondaryCache if not. checkRow later evaluates only
 * the secondary entries for a row. Both caches are indexed [group][slot] and hold lists of
 * parameter indexes.
 */
package com.valsalia.sql;

import java.sql.SQLException;

class ParamBinding {
    protected boolean bound = false;
    protected boolean inited;
    protected Object[] params = null;
    protected int[] paramIndexes = null;
    protected int[][][] primaryCache = (int[][][]) null;
    protected int[][][] secondaryCache = (int[][][]) null;
    protected int[][] refs = (int[][]) null;
    /**
     * Pristine copies of primaryCache[0] and secondaryCache[0], taken before the first resolve
     * appends to them.
     */
    protected int[][][] backup;
    protected RowData[][] exprs;

    boolean resolve(ResourceHolder spec, com.valsalia.concurrent.ConnectionConfig ii) throws SQLException {
        // Returns false without touching the caches when already bound or when any listed
        // parameter fails to match.
        if (this.bound || !allMatch(this.params, this.paramIndexes, ii.flags, ii.charSet)) {
            return false;
        }
        if (this.refs != null) {
            // On the first resolve the untouched caches are saved. On later calls they are
            // restored from the copy, so indexes appended by earlier calls do not pile up.
            if (this.backup == null) {
                this.backup = new int[][][]{com.dorlafen.global.ByteArrayUtil.copyOf(this.primaryCache[0]), com.dorlafen.global.ByteArrayUtil.copyOf(this.secondaryCache[0])};
            } else {
                this.primaryCache[0] = com.dorlafen.global.ByteArrayUtil.copyOf(this.backup[0]);
                this.secondaryCache[0] = com.dorlafen.global.ByteArrayUtil.copyOf(this.backup[1]);
            }
            for (int i = 0; i < this.refs.length; i++) {
                int slot = this.refs[i][0];
                AbstractExpression expr = spec.columnDefs[slot];
                int rx = this.refs[i][1];
                com.valsalia.data.RowSource rs = (com.valsalia.data.RowSource) this.params[rx];
                String s = ColumnKeys.toSqlText(expr, rs.operand);
                // n above 0 with bit 128 clear means the column's expression can serve this
                // operator and operand directly. For example, n 3 goes to primaryCache, while 0 or
                // 130 go to secondaryCache.
                int n = expr.matchIndex(rs.operator, s, new Object[]{rs.operand, ii});
                if (n > 0 && (n & 128) == 0) {
                    this.primaryCache[0][slot] = com.dorlafen.global.ByteArrayUtil.appendInt(this.primaryCache[0][slot], rx);
                    // An index-served parameter is replaced by a ColumnCondition built from the
                    // same operator, operand, escape and the SQL text s.
                    this.params[rx] = new ColumnCondition(0, rs.operator, rs.operand, rs.escape, s, 0);
                } else {
                    this.secondaryCache[0][slot] = com.dorlafen.global.ByteArrayUtil.appendInt(this.secondaryCache[0][slot], rx);
                }
            }
        }
        return true;
    }

    /**
     * Every parameter filed under secondaryCache[temps][counter] must match. A null list passes.
     */
    protected boolean checkRow(int temps, int counter, int flags, String s) throws SQLException {
        return allMatch(this.params, this.secondaryCache[temps][counter], flags, s);
    }

    /**
     * A null or empty index list counts as all matching and returns true.
     */
    private static final boolean allMatch(Object[] params, int[] indexes, int languageCode, String caseAditional) throws SQLException {
        if (indexes != null) {
            for (int i = 0; i < indexes.length; i++) {
                if (!com.valsalia.data.RowUtil.matches(params[indexes[i]], languageCode, caseAditional)) {
                    return false;
                }
            }
            return true;
        }
        return true;
    }
}
