/*
 * Supplies the settings that DriverSettingsRegistry uses for the TEXT database type: a URL example
 * wrapped in html tags that lists three URL forms, and the connection property names it accepts.
 */
package com.valsalia.data.export.driverconfig;

final class CsvDriverSettings extends BaseDriverSettings {

    CsvDriverSettings() {

        urlExample = "<html>jdbc:csv:/DirectoryPathOrZipFilePath or jdbc:csv://host:port/[DatabasePath] or jdbc:csv:http://httpURL</html>";

        // The array is returned as is by getProperties, so this order is the order callers see.
        properties = new String[]{"host", "port", "serverType", "user", "password", "charSet", "lockType", "lockTimeout", "cryptType", "cryptKey", "storeCryptKey", "tmpdir", "delayedClose", "maxIdleTime", "maxCacheSize", "schemaFile", "odbcSchemaFile", "fileExtension", "csvfileExtension", "_CSV_Separator", "_CSV_Quoter", "_CSV_Header", "_CSV_Comment", "soloMode", "readOnlyMode", "maxScanRows", "ignoreDirtyData"};
    }
}
