package com.valsalia.aggregate;

import com.valsalia.collect.ObjectList;
import com.valsalia.concurrent.OpenOptions;

import java.sql.SQLException;

/**
 * The aggregate data of a sorted query's group (ResultSetCursor): the states of its aggregate
 * functions as consecutive fixed-width fields after each record's key, dataLength bytes in all.
 * With grouping columns a leading field holds their null flags, which GROUPING(column) reads.
 */
public class RowSource extends AggregateHandler {

    private AggregateFunction[] parts;
    private int[] types;
    private int[] starts;
    private int[] lengths;
    private AggregateFunction nullMask = null;

    public RowSource(ObjectList functions, Object[] flagColumns, Object[] columns, int rowID) throws SQLException {
        ObjectList list = new ObjectList(5);
        if (flagColumns != null) {
            nullMask = new AggregateFunction(AggregateFunction.TYPE_NONE, false, new Integer((flagColumns.length + 7) / 8));
            list.add(nullMask);
        }
        for (int i = 0; i < functions.size(); i++) {
            AggregateFunction func = (AggregateFunction) functions.get(i);
            if (func.getType() != AggregateFunction.TYPE_GROUPING) {
                list.add(func);
            } else if (flagColumns != null) {
                int mask = 0;
                for (int j = 0; j < flagColumns.length; j++)
                    if (flagColumns[j].equals(func.getValue()))
                        mask = 1 << (flagColumns.length - 1 - j);
                func.setState(new Object[] {new Integer(mask), nullMask});
            }
        }
        parts = new AggregateFunction[list.size()];
        types = new int[parts.length];
        starts = new int[parts.length];
        lengths = new int[parts.length];
        for (int i = 0; i < parts.length; i++) {
            parts[i] = (AggregateFunction) list.get(i);
            types[i] = parts[i].getSqlType();
            starts[i] = dataLength;
            // a state kept in the ValueLoader (SUM, AVG, STD, GROUP_CONCAT, DISTINCT) is its
            // reference there: a marker, an 8-byte offset and a 3-byte length (ValueLoader.writeRef)
            lengths[i] = Math.max(parts[i].getDisplayType(rowID), 12);
            dataLength += lengths[i];
        }
    }

    /** Writes the states one row gives (AggregateFunction.emitState) into the fields from offset. */
    public void writeTo(byte[] data, int offset, OpenOptions options) throws SQLException {
        for (int i = 0; i < parts.length; i++)
            AggregateFunction.emitState(parts[i], types[i], data, offset + starts[i], lengths[i], options);
    }

    public void reset() {
        for (int i = 0; i < parts.length; i++)
            parts[i].reset();
    }

    public void prepare(byte[] data, int offset, int connectionId) throws SQLException {
        for (int i = 0; i < parts.length; i++)
            parts[i].persistState(types[i], data, offset + starts[i], lengths[i], connectionId);
    }

    public void accumulate(byte[] data, int offset, int connectionId, String charsetName) throws SQLException {
        for (int i = 0; i < parts.length; i++)
            parts[i].mergeState(types[i], data, offset + starts[i], lengths[i], connectionId, charsetName);
    }

    public void finish(byte[] data, int offset, int connectionId, String charsetName, OpenOptions options)
            throws SQLException {
        for (int i = 0; i < parts.length; i++)
            parts[i].flushState(types[i], data, offset + starts[i], lengths[i], connectionId, charsetName, options);
    }

    public void evaluate(byte[] data, int offset, int connectionId, String charsetName) throws SQLException {
        for (int i = 0; i < parts.length; i++)
            parts[i].loadState(types[i], data, offset + starts[i], lengths[i], charsetName);
    }
}
