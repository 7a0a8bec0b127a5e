/*
 * Evaluates NEXTVAL (method 149) or CURRVAL of a named sequence. The constructor resolves the name
 * and key, and evaluate reads or advances the registry's shared generator under its lock,
 * refilling the generator's value list when it is empty.
 */
package com.valsalia.sql;

import com.valsalia.concurrent.AbstractFile;
import com.valsalia.expr.Expression;
import com.valsalia.global.SQLState;
import com.valsalia.sql.common.QualifiedName;

import java.sql.SQLException;
import java.sql.Types;

public class SequenceFunction implements Expression
{
    protected SequenceFunction(InternalConnection session, int method,
                               Object sequence) throws SQLException
    {
        this.function = method;
        QualifiedName fqn;
        // A QualifiedName is used as it is and a String is parsed into one; anything else fails,
        // with the message naming NEXTVAL for 149 and CURRVAL otherwise.
        if (sequence instanceof QualifiedName)
            fqn = (QualifiedName) sequence;
        else if (sequence instanceof String)
            fqn = new QualifiedName((String) sequence);
        else
            throw SQLState
                    .SQLException(
                            ((method == 149 ? "NEXTVAL" : "CURRVAL")) + " function expects a string parameter but you used "
                                    + sequence + ".",
                            270336);
        this.type = session.getMaxRowsInternal();
        this.sequence = SequenceRegistry.lookup(session, fqn);
        this.key = TableBackend.buildKeyPrefix(this.sequence, this.type);
    }

    public Object evaluate(int variableContext, String capacityHint)
            throws SQLException
    {
        final SequenceGenerator gen = SequenceRegistry.getGenerator(this);
        synchronized (gen)
        {
            // 149 is NEXTVAL, which advances the sequence
            if (function == 149)
            {
                // An empty value list is refilled before a value is taken, so each NEXTVAL
                // consumes exactly one value, while CURRVAL returns the last one taken.
                if (gen.values.size() == 0)
                    SequenceRegistry.refresh(this, gen);
                gen.current = (Number) gen.values.removeAt(0);
            }
            return gen.current;
        }
    }

    public int estimateSize(int variableContext) throws SQLException
    {
        // Byte width from the type code: TINYINT 1, SMALLINT 2, INTEGER 4, and 8 for anything
        // else, including the BIGINT fallback.
        switch (getFunctionCode())
        {
        case Types.TINYINT:
            return 1;
        case Types.SMALLINT:
            return 2;

        case Types.INTEGER:
            return 4;
        default:
            return 8;
        }
    }

    public int getFunctionCode()
    {
        try
        {
            return SequenceRegistry.getGenerator(this).index;
        }
        catch (SQLException e)
        {
            // If the generator cannot be had, the type reads as BIGINT.
            return Types.BIGINT;
        }
    }

    public StringBuffer appendSql(StringBuffer output)
    {
        return output;
    }

    AbstractFile sequence;
    String key;
    int type;
    int function;
}
