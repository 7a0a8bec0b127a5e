/*
 * Holds one entry added by AbstractDatabase.addColumn. It answers ColumnInfo queries from its
 * stored fields and from the driver settings and type of the owning database.
 */
package com.valsalia.data.export.schema;

import com.valsalia.data.export.driverconfig.DriverSettings;
import com.valsalia.data.export.util2.Preconditions;
import com.valsalia.data.export.jdbc.types.TypeFactory;
import com.valsalia.data.export.jdbc.types.TypeRegistry;

class ColumnInfoImpl implements ColumnInfo {
    private String name;
    private DriverSettings typeMap;
    private String[] propNames;
    private boolean enabled;
    private boolean required;
    private Database owner;

    ColumnInfoImpl(Database owner, String name, DriverSettings typeMap,
            String[] propNames, boolean enabled, boolean required) {
        this.owner = owner;
        this.name = name;
        this.typeMap = typeMap;
        this.propNames = propNames;
        this.enabled = enabled;
        this.required = required;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isRequired() {
        return required;
    }

    /**
     * Resolved on each call from the owner's type, not cached.
     */
    public TypeRegistry getTypeDescriptor() {
        return TypeFactory.forDbType(owner.getType());
    }

    public String getName() {
        return name;
    }

    public String[] getPropNames() {
        // Property names come from the driver settings. When raw names were given, both arrays
        // must have the same length, which the check enforces for the 27-entry arrays that
        // TextDatabase passes.
        String[] props = typeMap.getProperties(null);
        Preconditions.check(propNames == null
                || props.length == propNames.length,
                "Error when get propName");
        return props;
    }

    public String[] getRawPropNames() {
        return propNames;
    }

    public String getTypeName() {
        return typeMap.getUrlExample(null);
    }
}
