/*
 * Static entry points that create ExportSettings objects, either unconfigured with a chosen
 * pooling flag or already built from properties without pooling.
 */
package com.valsalia.data.export.mapping;

import java.sql.SQLException;
import java.util.Properties;

public class ConnectorFactory {

    private ConnectorFactory() {
    }

    public static ExportTask newConnector(final boolean useConnPool){
        return new ExportSettings(useConnPool);
    }

    public static ExportTask connect(final Properties properties) throws UnsupportedOperationException
                                                         , IllegalArgumentException
                                                         ,SQLException{
        // The cast expects create to return an ExportTask; any other object raises
        // ClassCastException here.
        return (ExportTask)new ExportSettings(false).create(properties);
    }

}
