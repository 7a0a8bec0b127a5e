package com.valsalia.sql.rmi;

import java.io.Serializable;
import java.sql.DriverPropertyInfo;

/**
 * A DriverPropertyInfo that RemoteDriver.getPropertyInfo can return over RMI: the fields of
 * DriverPropertyInfo are written and read by this class, since DriverPropertyInfo itself is not
 * serializable.
 */
public class PropertyInfo extends DriverPropertyInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    public PropertyInfo(String name, String value) {
        super(name, value);
    }

    private Object writeReplace() {
        return new Form(this);
    }

    /** The serialized form: the five public fields of DriverPropertyInfo. */
    private static final class Form implements Serializable {
        private static final long serialVersionUID = 1L;
        private final String name, value, description;
        private final boolean required;
        private final String[] choices;

        Form(DriverPropertyInfo info) {
            name = info.name;
            value = info.value;
            description = info.description;
            required = info.required;
            choices = info.choices;
        }

        private Object readResolve() {
            PropertyInfo info = new PropertyInfo(name, value);
            info.description = description;
            info.required = required;
            info.choices = choices;
            return info;
        }
    }
}
