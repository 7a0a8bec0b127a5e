/*
 * Evaluates a sequence function over a named sequence: NEXTVAL when functionType is 149, otherwise
 * the last value handed out. The constructor turns the argument (a ValueRef, Expression, ColumnRef
 * or dotted string) into an Expression, looks up the sequence's metadata, fails when it does not
 * exist, and builds a row key from it and the connection's access flags. getValue takes a
 * SequenceGenerator from SequenceHelper and works on it under its lock. The type comes from the
 * generator's offset, and getSize maps that type to a byte count.
 */
package com.valsalia.sql;

import com.dorlafen.global.ColumnRef;
import com.dorlafen.global.ExceptionFactory;
import com.dorlafen.global.Expression;
import com.dorlafen.concurrent.FileObject;
import com.valsalia.country.ValueRef;
import java.sql.SQLException;

public class SequenceFunction
        implements com.valsalia.country.Expression {

    int sequenceId;
    String sequenceName;
    FileObject sequence;
    int functionType;

    protected SequenceFunction(BaseConnection conn, int fnc, Object arg) throws
            SQLException {
        Expression expr;
        functionType = fnc;
        // A ValueRef is unwrapped to its identifier, which then goes through the same checks as
        // any other argument.
        if (arg instanceof ValueRef) {
            arg = ((ValueRef) arg).getIdentifier();
        }
        if (arg instanceof Expression) {
            expr = (Expression) arg;
        } else {
            if (arg instanceof ColumnRef) {
                ColumnRef ref = (ColumnRef) arg;
                // A two-part reference becomes schema and name; any other part count uses the
                // whole name.
                if (ref.getPartCount() == 2) {
                    expr = new Expression(ref.getPart(0), null, ref.getPart(1),
                                          null);
                } else {
                    expr = new Expression(ref.getName());
                }
            } else if (arg instanceof String) {
                String ident = (String) arg;
                int dotPos = ident.indexOf('.');
                // Only the first dot splits: "a.b" gives schema "a" and name "b", "a.b.c" gives
                // "a" and "b.c"; a leading dot keeps the whole string as the name.
                if (dotPos > 0 && dotPos < ident.length()) {
                    String schema = ident.substring(0, dotPos);
                    String nam = ident.substring(dotPos + 1);
                    expr = new Expression(schema, null, nam, null);
                } else {
                    expr = new Expression(ident);
                }
            } else {
                // function code 149 is NEXTVAL, anything else CURRVAL
                throw ExceptionFactory.create(
                        ( (fnc == 149) ? "NEXTVAL" : "CURRVAL") +
                        " function expects a string parameter but you used " + arg +
                        ".", 270336);
            }
        }
        // Stored as sequenceId and combined with the metadata into the row key kept in
        // sequenceName.
        sequenceId = conn.getAccessFlags();
        sequence = SequenceHelper.getSequenceMetadata(conn, expr);
        if (!sequence.isExists()) {
            throw ExceptionFactory.create(
                    "Failed to get sequence " + sequence +
                    " because it doesn't exist.",
                    212992);
        }
        sequenceName = RowKeyUtil.buildRowKey(sequence, sequenceId);
    }

    public Object getValue(int linkType,
                           String fieldDefault) throws SQLException {
        SequenceGenerator w = SequenceHelper.loadSequence(this);
        // The lock makes concurrent NEXTVAL calls on one generator each take a distinct value;
        // when the prefetched list is empty, readSequence refills it first and the oldest entry is
        // removed.
        synchronized (w) {
            if (functionType == 149) {
                if (w.valueList.size() == 0) {
                    SequenceHelper.readSequence(this, w);
                }
                w.lastValue = ( (Number) w.valueList.remove(0));
            }
            return w.lastValue;
        }
    }

    public int getSize(int linkType, int pNo,
                       String fieldName) throws SQLException {
        // Example: a TINYINT sequence gives 1 and SMALLINT 2; BIGINT and any unlisted type give 8.
        switch (getType()) {
            case java.sql.Types.TINYINT:
                return 1;
            case java.sql.Types.INTEGER:
                return 4;
            case java.sql.Types.SMALLINT:
                return 2;
            case java.sql.Types.BIGINT:
            default:
                return 8;
        }
    }

    public int getType() {
        try {
            // If loading fails the type falls back to BIGINT, so getSize then reports 8.
            return SequenceHelper.loadSequence(this).offset;
        } catch (SQLException ex) {
            return java.sql.Types.BIGINT;
        }
    }

    /**
     * Appends nothing and returns the buffer unchanged.
     */
    public StringBuffer appendTo(StringBuffer sb) {
        return sb;
    }

    /**
     * Returns the same instance, so every copy shares its sequence and state.
     */
    public Object clone() {
        return this;
    }

}
