/*
 * Stores a property's owner type, value getter, optional value-name array and flags, and answers
 * value queries by calling the getter with a null argument.
 */
package com.valsalia.data.export.dbtype;

import com.valsalia.data.export.config.value.ValueGetter;
import com.valsalia.data.export.util.Preconditions;
import com.valsalia.data.export.model2.TypeFactory;
import com.valsalia.data.export.model2.TypeRegistry;

class DbPropertyImpl implements DbProperty {
    private DbType owner;
    private String name;
    private ValueGetter valueGetter;
    private String[] propNames;
    private boolean required;
    private boolean hidden;


    DbPropertyImpl(DbType type, String name, ValueGetter valueGetter,
                   String[] propNames, boolean required, boolean hidden) {
        this.owner = type;
        this.name = name;
        this.valueGetter = valueGetter;
        this.propNames = propNames;
        this.required = required;
        this.hidden = hidden;
    }

    public String getName() {
        return name;
    }

    public String getValueName() {

        return valueGetter.getValueName(null);
    }

    public String[] getValues() {

        String[] values = valueGetter.getValues(null);
        // When names are given, the getter must return exactly one value per name; the text type
        // passes 27-entry arrays, so its getter must yield 27 values.
        Preconditions.check((propNames == null || values.length == propNames.length),
                            "Error when get propName");
        return values;
    }

    public String[] getPropNames() {
        return propNames;
    }

    public boolean isRequired() {
        return required;
    }

    public boolean isHidden() {
        return hidden;
    }

    public TypeRegistry getDataType() {

        // Looked up from the owner's quote style on each call rather than stored.
        return TypeFactory.forQuoteStyle(owner.getKind());
    }


}
