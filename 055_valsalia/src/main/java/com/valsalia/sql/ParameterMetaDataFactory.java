/*
 * Builds a java.sql.ParameterMetaData by reflection, passing the holders and the boxed tag to a
 * named class's constructor and rethrowing any failure as an SQLException with the exception's
 * text.
 */
package com.valsalia.sql;

import com.valsalia.global.SQLState;
import com.valsalia.sql.common.QualifiedName;

import java.sql.ParameterMetaData;
import java.sql.SQLException;

/**
 * Construct object to return to the user as a java.sql.ParameterMetaData.
 */
class ParameterMetaDataFactory {

    int magic = -80298029;


    QualifiedName metaData = null;

    String name;

    int refCount;

    {
        refCount = 1;
    }

    public static ParameterMetaData createParameterMetaData(ResourceHolder[] holders, int verifyTag) throws SQLException {
        ParameterMetaData ts = null;
        try {
            // Class.getConstructors returns constructors in no set order, so index 0 relies on the
            // class having one public constructor.
            ts = (ParameterMetaData) Class.forName("com.valsalia.sql.HxttParameterMetaData").getConstructors()[0].newInstance(new Object[]{holders, new Integer(verifyTag)});
        } catch (Exception e) {
            throw SQLState.SQLException(e.toString(), 393216);
        }
        return ts;
    }

}
