package com.valsalia.sql;

import com.valsalia.global.ObjectList;
import com.valsalia.sql.common.ColumnScope;

/**
 * The record that a table's formulas (column defaults worked out for each new record, index
 * keys) are worked out on, and the formulas bound to it.
 */
public class FormulaEvaluator {
    private final TableBase table;
    private final ObjectList formulas = new ObjectList();
    private int recordNumber;
    private byte[] record;
    private int offset;

    public FormulaEvaluator(TableBase table) {
        this.table = table;
    }

    /** Binds a formula, worked out against scope's table, to this record. */
    public void register(Object formula, ColumnScope scope) {
        formulas.add(formula);
    }

    /** Makes record recordNumber, held in record from offset, the one the formulas are worked out on. */
    public void evaluate(int recordNumber, byte[] record, int offset) {
        this.recordNumber = recordNumber;
        this.record = record;
        this.offset = offset;
    }
}
