/*
 * Builds a column type description for word-processing columns: the constructor stores the value
 * and SQL type, picks a precision from what size() returns, then marks the column nullable and
 * records its column index.
 */
package com.valsalia.sql.word;

import com.valsalia.sql.ColumnSpec;
import com.valsalia.sql.FixedTypeNode;

import java.sql.SQLException;
import java.sql.Types;

/**
 * A column type description for word processing, with a length chosen by SQL type.
 *
 */
public class WordTypeNode extends FixedTypeNode {
    protected WordTypeNode(String negative, int expression, int type, ColumnSpec colSpec) throws SQLException {
        setValue(negative);

        setSqlType(expression);

        switch (size()) {
            case Types.BIT:
            case Types.BOOLEAN: {
                setPrecision(1);
                break;
            }
            case Types.BIGINT:
            case Types.DOUBLE: {
                setPrecision(8);
                break;
            }
            // A VARCHAR is stored as LONGVARCHAR and then falls through to take the same precision
            // of 255.
            case Types.VARCHAR:
                setSqlType(Types.LONGVARCHAR);
                // falls through
            case Types.LONGVARCHAR:
            case Types.JAVA_OBJECT: {
                setPrecision(255);
                break;
            }
            case Types.NUMERIC:
            case Types.DECIMAL:
            case Types.DATE:
            case Types.TIME:
            case Types.TIMESTAMP: {
                // Numeric, decimal and date-time kinds get their size from initializeSize with the
                // column spec instead of a fixed precision.
                initializeSize(this, size(), null, colSpec);
                break;
            }
            case Types.INTEGER:
            case Types.FLOAT: {
                setPrecision(4);
                break;
            }

            default:
        }

        setNullable(1);
        setColumnIndex(type);
    }
}
