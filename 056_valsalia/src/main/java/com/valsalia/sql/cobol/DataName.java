/*
 * Holds a data name with an optional parent qualifier list, a special-register code and an owner.
 * getQualifiedName returns the bare name only when the name has neither a parent nor a register
 * code.
 */
package com.valsalia.sql.cobol;

import com.valsalia.global.ErrorFactory;
import com.valsalia.global.ParseList;

import java.sql.SQLException;

class DataName {

    String name;

    ParseList parentName;

    int specialRegisterType;

    Object owner;

    /**
     * Either qualifier makes the method throw error code 40960 instead of returning a partial
     * name. A name is returned only when parentName is null and specialRegisterType is 0.
     */
    protected String getQualifiedName() throws SQLException {
        if (parentName != null)
            throw ErrorFactory.createException(
                    "Qualified data name contains parent name. Please email support@mail.example .",
                    40960);
        if (specialRegisterType != 0)
            throw ErrorFactory.createException(
                    "Qualified data name is special register type. Please email support@mail.example .",
                    40960);
        return name;
    }

}
