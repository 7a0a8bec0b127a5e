package com.valsalia.sql;

import com.valsalia.global.IntList;
import com.valsalia.util.IndexExpression;

/**
 * Conditions on the record number of a table holding the records min to max, written from its
 * callers (BaseTable and AbstractTable, when no index serves the condition): a comparison with
 * one number (opcodes 25 and 32 =, 27 >, 28 <, 29 >=, 30 <=, 31 !=), an IN list (35) and a
 * BETWEEN pair (36), each giving the records it selects, and the search step over them.
 */
final class RowRangeFactory {
    private RowRangeFactory() {
    }

    static IndexExpression createExpression(int min, int max, int opcode, int value) {
        IndexExpression ie = new IndexExpression();
        for (int i = min; i <= max; i++) {
            boolean in;
            switch (opcode) {
                case 27: in = i > value; break;
                case 28: in = i < value; break;
                case 29: in = i >= value; break;
                case 30: in = i <= value; break;
                case 31: in = i != value; break;
                default: in = i == value;
            }
            if (in) {
                ie.rows.add(i);
            }
        }
        return ie;
    }

    /** The listed records within min to max, each once. */
    static IndexExpression createListExpression(int min, int max, int opcode, int[] values) {
        IndexExpression ie = new IndexExpression();
        for (int i = 0; i < values.length; i++) {
            if (values[i] >= min && values[i] <= max && !ie.rows.contains(values[i])) {
                ie.rows.add(values[i]);
            }
        }
        ie.rows.normalize();
        return ie;
    }

    static IndexExpression createRangeExpression(int min, int max, int opcode, int low, int high) {
        IndexExpression ie = new IndexExpression();
        for (int i = Math.max(min, low); i <= Math.min(max, high); i++) {
            ie.rows.add(i);
        }
        return ie;
    }

    static CacheEntry createView(String key, IndexExpression ie) {
        return new DirectEntry(key, ie.rows, 0);
    }
}
