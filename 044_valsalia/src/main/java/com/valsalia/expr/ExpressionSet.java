/*
 * Plans and runs grouped aggregation over fixed-width byte rows. The constructor turns AVG, STD
 * and STDDEV into target aggregates computed from intermediate SUM and COUNT aggregates, and only
 * the remaining aggregates get slots in a row buffer. writeRow encodes one input row's
 * contribution, readRow folds such a buffer into the aggregates after resetAll, and writeResult
 * encodes what they have accumulated. readResult loads these slots back as overrides and then
 * evaluates the finalizers for the targets. Every method shares the slot layout held in offsets,
 * lengths and dataTypes.
 */
package com.valsalia.expr;

import com.valsalia.global.DateUtil;
import com.valsalia.global.ObjectList;
import com.valsalia.sql.ColumnInfo;

import java.sql.SQLException;
import java.sql.Types;

/**
 * Determines a list of the expressions and aggregate functions that
 * is computed during when evaluating an expression.
 */
public class ExpressionSet {
    /**
     * When indexOf finds an entry matching a fresh Aggregate of this type and value, that entry is
     * returned instead of adding a duplicate, so AVG(x) and STD(x) share one SUM(x) slot and one
     * COUNT(x) slot.
     */
    static final private Aggregate findOrAdd(ObjectList list, int type, Object value) {
        Aggregate agg = new Aggregate(type, value);
        int i = list.indexOf(agg);
        if (i < 0) {
            list.add(agg);
        } else {
            agg = (Aggregate) list.get(i);
        }
        return agg;
    }

    // All aggregate expressions that might be computed for each row.
    // Some may just be intermediate values.
    private Aggregate[] aggregates;
    // All aggregate functions that we need to compute
    private Aggregate[] aggregateTargets;
    // Expressions that compute each target aggregate from
    // the accumulated intermediate aggregates.
    private BinaryExpr[] finalizers;

    /**
     * SQL type of each slot, taken from Aggregate.size(), used both to encode and to decode its
     * value.
     */
    private int[] dataTypes = null;
    // start positions of aggregate in row buffer.
    private int[] offsets = null;
    /**
     * Byte width of each slot, from the aggregate's getByteSize for the encoding.
     */
    private int[] lengths = null;

    // Total length in bytes of all aggregate values in a row buffer.
    public int rowLength = 0;

    // Generates the list of aggregates for the given set of expressions.
    public ExpressionSet(ObjectList expressionSet, int encodingId)
            throws SQLException {
        ObjectList aggs = new ObjectList(5);
        ObjectList complexAggs = new ObjectList(5);

        for (int i = 0; i < expressionSet.size(); i++) {
            // Every entry must be an Aggregate; anything else fails with a ClassCastException.
            Aggregate agg = (Aggregate) expressionSet.get(i);
            switch (agg.getType()) {
                case Aggregate.TYPE_AVG:
                case Aggregate.TYPE_STD:
                case Aggregate.TYPE_STDDEV:
                    complexAggs.add(agg);
                    break;
                default:
                    aggs.add(agg);
            }
        }

        // The targets never get a slot of their own; their results come only from the finalizers
        // in readResult.
        if (complexAggs.size() > 0) {
            aggregateTargets = new Aggregate[complexAggs.size()];
            finalizers = new BinaryExpr[aggregateTargets.length];
            for (int i = 0; i < complexAggs.size(); i++) {
                aggregateTargets[i] = (Aggregate) complexAggs.get(i);
                Object avgValue = aggregateTargets[i].getValue();
                Aggregate sum = findOrAdd(aggs, Aggregate.TYPE_SUM, avgValue);
                // The count is the COUNT of the value, so rows where the value is null are not
                // counted, matching the SUM that skips them.
                Aggregate count = findOrAdd(aggs, Aggregate.TYPE_COUNT, avgValue);
                switch (aggregateTargets[i].getType()) {
                    case Aggregate.TYPE_AVG:
                        finalizers[i] = new BinaryExpr(19, sum, count);
                        break;

                    case Aggregate.TYPE_STD:
                    case Aggregate.TYPE_STDDEV:
                        // STD and STDDEV also need a SUM over a BinaryExpr of the value with
                        // itself, deduplicated in the same way as the SUM and COUNT above.
                        Aggregate sumSquares = findOrAdd(aggs, Aggregate.TYPE_SUM, new BinaryExpr(15, avgValue, avgValue));
                        // sqrt(count * sumSquares - sum * sum) / count
                        finalizers[i] = new BinaryExpr(19,
                                new FunctionCall(23, new Object[]{new BinaryExpr(18,
                                        new BinaryExpr(15, sumSquares, count), new BinaryExpr(15, sum, sum))}),
                                count);
                        break;
                }
            }
        }

        aggregates = new Aggregate[aggs.size()];

        aggs.toArray(aggregates);

        dataTypes = new int[aggregates.length];
        this.offsets = new int[aggregates.length];
        this.lengths = new int[aggregates.length];
        for (int i = 0; i < aggregates.length; ++i) {
            dataTypes[i] = aggregates[i].size();
            // Slots are packed in list order, so widths 8, 4 and 8 give offsets 0, 8 and 12 and a
            // rowLength of 20.
            offsets[i] = this.rowLength;
            lengths[i] = aggregates[i].getByteSize(encodingId);
            rowLength += lengths[i];
        }
    }

    public void writeRow(byte[] row, int offset, int data_row_index, String enc) throws SQLException {
        for (int i = 0; i < aggregates.length; i++) {
            Object ex = null;
            // COUNT stores this row's contribution: 0 when its expression is null, otherwise 1, so
            // COUNT(*) with no value always writes 1; readRow later adds these up.
            if (aggregates[i].getType() == Aggregate.TYPE_COUNT) {
                if ((aggregates[i].getValue() != null) &&
                        (ExprUtil.evaluateValue(aggregates[i].getValue(), data_row_index, enc) == null)) {
                    ex = DateUtil.fromInt(0);
                } else {
                    ex = DateUtil.fromInt(1);
                }
            } else {
                ex = ExprUtil.evaluateValue(aggregates[i].getValue(), data_row_index, enc);
            }
            DateUtil.writeValue(dataTypes[i],
                    ex,
                    row, offsets[i] + offset, lengths[i], enc);
        }
    }

    /**
     * Must run before a group's readRow calls, because accumulation builds on the count and values
     * left from earlier rows.
     */
    protected void resetAll() {
        for (int i = 0; i < aggregates.length; ++i) {
            aggregates[i].reset();
        }
    }

    /**
     * Each slot is decoded and passed to accumulate, which adds the stored number for COUNT and
     * otherwise applies the MAX, MIN or SUM update.
     */
    protected void readRow(byte[] row, int offset, int data_row_index, String enc) throws SQLException {
        for (int i = 0; i < aggregates.length; i++) {
            // Input rows contain encoded values.
            aggregates[i].accumulate(
                    DateUtil.readValue(dataTypes[i], row, offsets[i] + offset, lengths[i], enc),
                    data_row_index, enc);
        }
    }

    protected void writeResult(byte[] row, int offset, int result_row_index, String enc) throws SQLException {
        for (int i = 0; i < aggregates.length; i++) {
            Object temp = aggregates[i].evaluate(result_row_index, enc);

            // A Double SUM over a column of DECIMAL or NUMERIC type is scaled to that column's
            // scale before it is written.
            if (aggregates[i].getType() == Aggregate.TYPE_SUM &&
                    temp instanceof Double &&
                    aggregates[i].getValue() instanceof ColumnRef &&
                    ((ColumnRef) aggregates[i].getValue()).getSource() instanceof ColumnInfo) {
                ColumnInfo columnInfo = (ColumnInfo) ((ColumnRef) aggregates[i].getValue()).getSource();
                // Do rounding for aggregate of decimal TYPE.
                if (columnInfo.size() == Types.DECIMAL ||
                        columnInfo.size() == Types.NUMERIC) {
                    temp = DateUtil.scaleTo(temp, columnInfo.getScale(), enc);
                }
            }
            DateUtil.writeValue(dataTypes[i],
                    temp,
                    row, offsets[i] + offset, lengths[i], enc
            );
        }
    }

    protected void readResult(byte[] row, int offset, int result_row_index, String enc) throws SQLException {
        for (int i = 0; i < aggregates.length; i++) {
            aggregates[i].setOverride(
                    DateUtil.readValue(dataTypes[i], row, offsets[i] + offset, lengths[i], enc));
        }

        // The intermediate overrides must be set first, because each finalizer reads the SUM and
        // COUNT aggregates it was built from.
        if (aggregateTargets != null) {
            for (int i = 0; i < aggregateTargets.length; i++) {
                aggregateTargets[i].setOverride(finalizers[i].evaluate(result_row_index, enc));
            }
        }
    }
}
