package com.valsalia.sql.access;

import com.valsalia.global.ByteArrays;
import com.valsalia.sql.ConstantExpression;
import com.valsalia.sql.Expression;

/**
 * Index page images and lookup conditions as an index's key order needs them.
 */
class AccessBuffer {
    /** Offset of the entry-end bitmap and of the first entry on an index page. */
    static int maskOffset(int format) {
        return AccessBase.isJet3(format) ? 0x16 : 0x1b;
    }

    static int entriesOffset(int format) {
        return AccessBase.isJet3(format) ? 0xf8 : 0x1e0;
    }

    /**
     * An index page of type (3 intermediate, 4 leaf) with its links to the previous, next and tail
     * pages, the owning table's page and the length of the prefix its entries share.
     */
    static byte[] build(AccessBase base, byte type, int previous, int next, int tail, int table, short prefix) {
        byte[] page = new byte[base.pageSize];
        page[0] = type;
        page[1] = 1;
        ByteArrays.writeInt(base.pageSize - entriesOffset(base.format), page, 2, 2);
        ByteArrays.writeInt(table, page, 4, 4);
        ByteArrays.writeInt(previous, page, 8, 4);
        ByteArrays.writeInt(next, page, 12, 4);
        ByteArrays.writeInt(tail, page, 16, 4);
        ByteArrays.writeInt(prefix, page, 20, 2);
        return page;
    }

    /**
     * The condition as the key bytes see it: on a descending column the bytes run the other way,
     * so less and greater swap.
     */
    static ConstantExpression adjust(AccessTable table, AccessIndex index, ConstantExpression query) {
        int[] operators = query.operators.clone();
        for (int i = 0; i < query.keyColumns.length; i++) {
            if (index.nullFlags[query.keyColumns[i]]) {
                switch (operators[i]) {
                    case Expression.LESS:
                        operators[i] = Expression.GREATER;
                        break;
                    case Expression.LESS_EQUAL:
                        operators[i] = Expression.GREATER_EQUAL;
                        break;
                    case Expression.GREATER:
                        operators[i] = Expression.LESS;
                        break;
                    case Expression.GREATER_EQUAL:
                        operators[i] = Expression.LESS_EQUAL;
                        break;
                    default:
                        break;
                }
            }
        }
        return new ConstantExpression(query.keyColumns, operators, query.values);
    }
}
