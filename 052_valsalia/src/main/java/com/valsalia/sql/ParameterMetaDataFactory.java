package com.valsalia.sql;

import com.valsalia.global.SQLState;
import com.valsalia.sql.common.ColumnInfo;

import java.sql.ParameterMetaData;
import java.sql.SQLException;

class ParameterMetaDataFactory {

    int magic = -80298029;
    ColumnInfo holder = null;
    String label;
    int refCount = 1;


    /**
     * Creates a ParameterMetaData instance by reflection.
     *
     * @param bindp  The bind parameter array.
     * @param offset The display offset.
     * @return The ParameterMetaData instance.
     * @throws SQLException If error occurs.
     */
    public static ParameterMetaData createParameterMetaData(
            ResourceHolder[] bindp, int offset)
            throws SQLException {
        // Loads the class by name and calls its first public constructor with the bind parameters
        // and offset. Any failure becomes an SQLException carrying the exception text.
        try {
            return (ParameterMetaData) Class.forName("com.valsalia.sql.HxttParameterMetaData").getConstructors()[0].newInstance(bindp,
                    new Integer(offset));
        } catch (Exception ex) {
            throw SQLState.SQLException(ex.toString(), 393216);
        }
    }
}
