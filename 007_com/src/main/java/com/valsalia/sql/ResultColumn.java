/*
 * Builds the metadata of one result column from a LocationStep: maps its column type to a JDBC
 * type with size, display size and scale, then sets name, index and the hidden flag. Numeric types
 * with a usable scale become NUMERIC; date and time types, and decimals without one, get their
 * settings from applyFormat with fmt.
 */
package com.valsalia.sql;

import com.dorlafen.sql.Column;

import java.sql.SQLException;

class ResultColumn extends FormattedValue {

    protected ResultColumn(
        com.valsalia.xml.xpath.LocationStep spec, int kind, FormatSettings fmt)
        throws SQLException {
        super();
        // A columnType of -80298029 is reported as JAVA_OBJECT; every other value is kept as is.
        setType(spec.columnType == -80298029
                ? java.sql.Types.JAVA_OBJECT : spec.columnType);
        switch (getType()) {
            case java.sql.Types.BOOLEAN:
            case java.sql.Types.BIT:
                setSize(1);
                break;

            case java.sql.Types.DATE:
            case java.sql.Types.TIME:
            case java.sql.Types.TIMESTAMP:
                applyFormat(this, getType(), null, fmt);
                break;

            case java.sql.Types.DECIMAL:
            case java.sql.Types.NUMERIC:
                // Example: display size 10 and scale 2 give NUMERIC with size 10, scale 2 and
                // display size 9; a scale of 0, or display size 3 with scale 2, goes through
                // applyFormat instead.
                if (spec.scale <= 0 || spec.getDisplaySize() <= spec.scale + 1) {
                    applyFormat(this, getType(), null, fmt);
                    break;
                }
                setType(java.sql.Types.NUMERIC);
                setDisplaySize(spec.getDisplaySize());
                setScale(spec.scale);
                setSize(spec.getDisplaySize());
                if (getScale() > 0) {
                    setDisplaySize(getDisplaySize() - 1);
                }
                break;
            case java.sql.Types.DOUBLE:
                // Otherwise a DOUBLE keeps its type and falls into the next case, where it gets
                // size 8.
                if (spec.scale > 0 && spec.getDisplaySize() > spec.scale + 1) {
                    setType(java.sql.Types.NUMERIC);
                    setDisplaySize(spec.getDisplaySize());
                    setScale(spec.scale);
                    setSize(spec.getDisplaySize());
                    if (getScale() > 0) {
                        setDisplaySize(getDisplaySize() - 1);
                    }
                    break;
                }
                // else fall to next case
            case java.sql.Types.INTEGER:
            case java.sql.Types.BIGINT:
                setSize(getType() == java.sql.Types.INTEGER ? 4 : 8);
                break;
            case java.sql.Types.VARCHAR:
                setSize(spec.getDisplaySize());
                break;
            case java.sql.Types.JAVA_OBJECT:
                setSize(4);
                break;
        }
        setNullable(1);
        String name = spec.getName();
        if (spec.isAttribute()) {
            // Attribute steps are named with a leading '@'.
            name = '@' + name;
        }
        setName(name);
        // A positive kind from the step overrides the kind argument before it is used as the
        // index.
        if (spec.getKind() > 0) {
            kind = spec.getKind();
        }
        setIndex(kind);
        setHidden(spec.isReferenced());
    }

}
