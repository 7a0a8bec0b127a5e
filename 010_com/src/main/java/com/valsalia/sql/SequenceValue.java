/*
 * Expression for sequence values: the constructor resolves a name to the sequence's VfsEntry and
 * fails if it is not file-like, and evaluate then fetches the shared SequenceGenerator through
 * SequenceManager. NEXTVAL (kind 149) pops the generator's next cached value, asking
 * SequenceManager to refill the cache when it is empty, and stores it as the current value, while
 * any other kind returns that current value. The SQL type and byte width also come from the
 * generator.
 */
package com.valsalia.sql;

import com.dorlafen.expression.Expression;
import com.dorlafen.global.ColumnRef;
import com.dorlafen.global.ErrorFactory;
import com.valsalia.aggregate.NamedValue;
import com.valsalia.sql.StatementInfo;
import com.valsalia.storage.VfsEntry;

import java.sql.SQLException;

public class SequenceValue implements Expression {
    VfsEntry sequence;
    int serialNumber;
    int kind;
    String sequenceName;

    protected SequenceValue(AbstractConnection conn, int kind, Object arg) throws SQLException {
        this.kind = kind;
        // A NamedValue wrapper is unwrapped first, so the type checks below see its value.
        if (arg instanceof NamedValue) {
            arg = ((NamedValue) arg).getValue();
        }
        StatementInfo tref = null;
        if (arg instanceof StatementInfo) {
            tref = (StatementInfo) arg;
        } else if (arg instanceof ColumnRef) {
            ColumnRef cref = (ColumnRef) arg;
            // A two-part reference is read as owner and sequence name.
            if (cref.getPartCount() == 2) {
                tref = new StatementInfo(cref.getPart(0), null, cref.getPart(1), null);
            } else {
                tref = new StatementInfo(cref.getName());
            }
        } else if (arg instanceof String) {
            String name = (String) arg;
            // a '.' splits the owner from the sequence name
            int pos = name.indexOf(46);
            // Example: orders_seq has no dot and is used whole, as is a name that starts with a
            // dot, while sales.orders_seq becomes owner sales and name orders_seq.
            if (pos <= 0 || pos >= name.length()) {
                tref = new StatementInfo(name);
            } else {
                String owner = name.substring(0, pos);
                String seqName = name.substring(pos + 1);
                tref = new StatementInfo(owner, null, seqName, null);
            }
        } else {
            throw ErrorFactory.create((kind == 149 ? "NEXTVAL" : "CURRVAL") + " function expects a string parameter but you used " + arg + ".", 270336);
        }
        this.serialNumber = conn.getPageSize();
        VfsEntry seqFile = SequenceManager.resolveSequenceFile(conn, tref);
        this.sequence = seqFile;
        if (!seqFile.isFileLike()) {
            throw ErrorFactory.create("Failed to get sequence " + this.sequence + " because it doesn't exist.", 212992);
        }
        this.sequenceName = BaseTable.prefixWithChar(this.sequence, this.serialNumber);
    }

    @Override
    public Object evaluate(int index, String encodingName) throws SQLException {
        SequenceGenerator sg = SequenceManager.getOrLoadSequence(this);
        Number value;
        synchronized (sg) {
            // 149 is NEXTVAL; any other kind only reads the current value
            if (this.kind == 149) {
                // Values come off the front of the cache in order, and the lock on the generator
                // keeps two callers from taking the same one.
                if (sg.results.getSize() == 0) {
                    SequenceManager.advanceSequence(this, sg);
                }
                sg.currentValue = (Number) sg.results.removeIndex(0);
            }
            value = sg.currentValue;
        }
        return value;
    }

    @Override
    public int evaluateCode(int index) throws SQLException {
        // byte width of the sequence's SQL type
        switch (getSqlType()) {
            case -6:
                return 1;
            case 4:
                return 4;
            case 5:
                return 2;
            default:
                return 8;
        }
    }

    @Override
    public int getSqlType() {
        try {
            SequenceGenerator sg = SequenceManager.getOrLoadSequence(this);
            return sg.sequenceType;
        } catch (SQLException e) {
            // If the generator cannot be loaded, the type falls back to -5, java.sql.Types BIGINT,
            // which gives a width of 8.
            return -5;
        }
    }

    @Override
    public StringBuffer appendTo(StringBuffer sql) {
        return sql;
    }

    @Override
    public Object clone() {
        // The instance is shared rather than copied, so clones see the same resolved sequence.
        return this;
    }
}
