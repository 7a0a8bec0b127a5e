/*
 * Connection settings for the DB2 kind: 60 property names offered for configuration, and an
 * example URL. SettingsRegistry registers this class for DatabaseKind.DB2, and the inherited
 * getters return both values whatever options are passed.
 */
package com.valsalia.data.export.settings;

class Db2ConnectionSettings extends SettingsBase {

  Db2ConnectionSettings() {
    // getPropertyNames returns this array itself, so a caller that edits it changes it for every
    // later lookup of the DB2 settings. The list starts with user and password, then continues
    // with the driver-specific names.
    propertyNames = new String[] {
        "user", "password", "blockingReadConnectionTimeout", "clientAccountingInformation",
        "clientProgramName", "clientRerouteServerListJNDIName", "clientUser",
        "clientWorkstation", "connectionReuseProtocol", "currentExplainMode",
        "currentExplainSnapshot", "currentFunctionPath", "currentLockTimeout",
        "currentMaintainedTableTypesForOptimization", "currentPackagePath",

        "currentPackageSet", "currentQueryOptimization", "currentRefreshAge",
        "currentSchema", "currentSQLID", "cursorSensitivity",

        "databaseName", "deferPrepares", "description",
        "driverType", "enableConnectionConcentrator", "enableSysplexWLB",
        "fullyMaterializeInputStreams", "fullyMaterializeLobData", "gssCredential",
        "jdbcCollection", "kerberosServerPrincipal", "loginTimeout",
        "logWriter", "maxRetriesForClientReroute", "maxTransportObjects", "plugin",
        "pluginName", "portNumber", "progressiveStreaming",
        "queryCloseImplicit", "readOnly", "resultSetHoldability",
        "retrieveMessagesFromServerOnGetMessage", "retryIntervalForClientReroute",
        "returnAlias", "securityMechanism", "sendDataAsIs", "serverName",
        "sslConnection", "statementReuseProtocol", "streamBufferSize",
        "supportsAsynchronousXARollback", "sysSchema",
        "traceDirectory", "traceFile", "traceFileAppend", "traceLevel", "usePool",
        "useTargetColumnEncoding"
    };

    urlExample = "jdbc:db2://SERVERNAME:PORT/DATABASENAME";
  }

}
