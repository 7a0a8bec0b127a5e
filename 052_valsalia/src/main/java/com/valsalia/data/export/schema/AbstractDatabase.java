/*
 * Base for the database descriptors. It fixes the DbType, looks up that type's driver settings
 * once at construction, and keeps the ColumnInfo entries that subclass constructors add through
 * addColumn, along with the driver class names they set.
 */
package com.valsalia.data.export.schema;

import com.valsalia.data.export.driverconfig.DriverSettings;
import com.valsalia.data.export.driverconfig.DriverSettingsRegistry;
import com.valsalia.data.export.jdbc.util.DbType;
import java.util.ArrayList;
import java.util.List;

abstract class AbstractDatabase implements Database {
    private String urlPrefix = null;

    private DbType type;
    List columns = new ArrayList();
    DriverSettings typeMap = null;
    String[] driverClassNames = null;

    AbstractDatabase(DbType type, String urlPrefix) {
        // type must be assigned first, because the settings lookup on the next line reads it
        // through getType.
        this.type = type;
        typeMap = DriverSettingsRegistry.getSettings(getType());
        this.urlPrefix = urlPrefix;
    }

    public void addColumn(String name, DriverSettings typeMap,
            String[] propNames, boolean enabled, boolean required) {
        columns.add(new ColumnInfoImpl(this, name, typeMap, propNames, enabled,
                required));
    }

    public abstract String getQualifierName();

    public final DbType getType() {
        return type;
    }

    /**
     * Copies the array into a new list. Subclass constructors must have set driverClassNames,
     * since its length is read here.
     */
    public List getDriverClassNames() {
        List drivers = new ArrayList();
        int length = driverClassNames.length;
        for (int i = 0; i < length; i++) {
            drivers.add(driverClassNames[i]);
        }
        return drivers;
    }

    public final List getColumns() {
        return columns;
    }

    public String getUrlPrefix() {
        return urlPrefix;
    }

    public String toString() {
        return type.toString();
    }
}
