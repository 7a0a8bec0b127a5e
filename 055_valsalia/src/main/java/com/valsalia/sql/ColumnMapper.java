package com.valsalia.sql;

import java.sql.SQLException;

/**
 * Layout of the selected columns of a row in a serialized image
 */
class ColumnMapper {

    /**
     * Values of the row
     */
    protected Object values[] = null;

    /**
     * Flags belonging to the values
     */
    protected boolean present[] = null;

    /**
     * Subscripts of the selected values
     */
    protected int indexes[] = null;

    /**
     * For each criterion, the positions of the selected values matching it
     */
    protected int mapping[][] = null;

    /**
     * Types of the selected values
     */
    protected int sizes[] = null;

    /**
     * Start offset of each selected value in the image
     */
    protected int offsets[] = null;

    /**
     * Length of each selected value in the image
     */
    protected int lengths[] = null;

    /**
     * Serialized image of a row
     */
    protected byte buffer[] = null;

    /**
     * Length of a row in serialized image
     */
    protected int rowSize;

    /**
     * Extra bytes reserved after the row
     */
    protected int extra;

    /**
     * Request whose extra bytes are reserved in the image, if not null
     */
    protected com.valsalia.cache.Request meta;

    /**
     * @param criteria
     *            Values to match against the order of each selected value
     * @param vals
     *            Values of the row
     * @param full
     *            Flags belonging to the values
     * @param order
     *            Value compared with the criteria for each entry of vals
     * @param sub
     *            Subscripts of the selected values
     * @param count
     *            Extra bytes reserved after the row
     * @param query
     *            Request whose extra bytes are reserved, may be null
     * @param fieldSize
     *            Size passed on when computing the length of each value
     */
    protected ColumnMapper(int criteria[], Object vals[],
            boolean full[], int order[], int sub[], int count,
            com.valsalia.cache.Request query, int fieldSize)
            throws SQLException {
        values = vals;
        present = full;
        extra = count;
        meta = query;
        indexes = sub;
        // One list per criterion, each sized for at most sub.length positions.
        com.valsalia.global.IntList[] lists = com.valsalia.global.IntList
                .createArray(criteria.length, sub.length);
        for (int i = 0; i < sub.length; i++) {// Next column to process
            // A column joins only the first matching criterion. A column that matches none appears
            // in no list. For example, with criteria {7, 9} and order[sub[0]] of 9, position 0
            // goes to mapping[1].
            for (int j = 0; j < criteria.length; j++) {// Next criterion
                // to consider
                if (order[sub[i]] == criteria[j]) {// Found the matching
                    // criterion
                    lists[j].add(i);
                    break;
                }
            }
        }
        mapping = com.valsalia.global.IntList.toArrays(lists);
        sizes = new int[sub.length];
        offsets = new int[sub.length];
        lengths = new int[sub.length];
        for (int i = 0; i < sub.length; i++) {// Compute length of each
            // column
            sizes[i] = com.valsalia.cache.ExprOperators.sqlTypeOf(vals[sub[i]]);
            // Offsets accumulate the earlier lengths. For example, lengths 4, 8, 2 give offsets 0,
            // 4, 12 and a rowSize of 14.
            offsets[i] = (i == 0) ? 0 : offsets[i - 1]
                    + lengths[i - 1];
            lengths[i] = com.valsalia.cache.ExprOperators.byteLength(sizes[i],
                    vals[sub[i]], fieldSize);
        }
        // sub must not be empty, or indexing offsets.length - 1 throws.
        rowSize = offsets[offsets.length - 1]
                + lengths[offsets.length - 1];
        // For example, rowSize 14, count 2 and extraBytes 6 give a 22-byte buffer. Without a
        // query, no extra bytes are added.
        buffer = new byte[rowSize + count
                + ((query == null) ? 0 : query.extraBytes)];
    }

    /**
     * Only drops references; rowSize, extra and meta are left as they are.
     */
    protected void finalize() {
        clearState();
    }

    /**
     * To drop the references held by this object
     */
    protected void clearState() {
        values = null;
        present = null;
        indexes = null;
        mapping = null;
        sizes = null;
        offsets = null;
        lengths = null;
        buffer = null;
    }
}
