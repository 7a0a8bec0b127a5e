/*
 * Provides the mutable column that both ObjectKind column factories return. It builds on
 * NamedColumn's fields and getters. Each setter asks the target type's TypeRules to validate first
 * and assigns only when the returned message is null. Otherwise the message is thrown as
 * IllegalArgumentException, and the column keeps its previous state.
 */
package com.valsalia.data.export.l.model;

import com.valsalia.data.export.jdbc.types.ColumnType;
import com.valsalia.data.export.jdbc.types.TypeRules;

class MutableNamedColumn extends NamedColumn implements MutableColumn {
    MutableNamedColumn(String name, ColumnType type, boolean nullable, int precision, int scale, int ordinal) {
        super(name, type, nullable, precision, scale, ordinal);
    }

    public void setType(ColumnType type) throws IllegalArgumentException {
        TypeRules tr = type.getTypeSpec();
        // Switching type keeps the stored precision and scale, so they must also satisfy the new
        // type.
        String r = tr.validate(this.precision, this.scale);

        if (r == null) {
            this.type = type;
        } else {
            throw new IllegalArgumentException(r);
        }
    }

    public void setTypeWithPrecision(ColumnType type, int precision, int scale) throws
            IllegalArgumentException {
        TypeRules tr = type.getTypeSpec();
        // No field is touched until validation passes, so a rejected call leaves the old type and
        // sizes intact.
        String r = tr.validate(precision, scale);

        if (r == null) {
            this.type = type;
            this.precision = precision;
            this.scale = scale;
        } else {
            throw new IllegalArgumentException(r);
        }
    }

    public void setNullable(boolean nulls) throws IllegalArgumentException {
        // nulls false is always accepted. nulls true needs a type whose isFixedLength() is true.
        if (type.isFixedLength() || !nulls) {
            super.nullable = nulls;
        } else {
            String errorMessage = "Data Type isn't allowed null, but set null"; //验证错误！
            throw new IllegalArgumentException(errorMessage);
        }
    }

    public void setPrecisionScale(int pr, int sc) throws IllegalArgumentException {
        TypeRules tr = type.getTypeSpec();
        // Uses the current type's rules, so sizes are checked against the type the column already
        // has.
        String r = tr.validate(pr, sc);

        if (r == null) {
            this.precision = pr;
            this.scale = sc;
        } else {
            throw new IllegalArgumentException(r);
        }
    }
}
