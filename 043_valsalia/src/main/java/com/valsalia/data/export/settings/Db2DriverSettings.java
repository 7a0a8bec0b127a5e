/*
 * A second DB2 settings class holding the same 60 property names and the same example URL as
 * Db2ConnectionSettings. The two arrays are separate copies, so editing one leaves the other
 * unchanged. Like its siblings, it relies on the inherited getters, which return these values
 * regardless of the options argument.
 */
package com.valsalia.data.export.settings;

class Db2DriverSettings extends SettingsBase {

  Db2DriverSettings() {
    // Keep in the same order as the DB2 connection settings list, starting with user and password,
    // if the two classes are to offer matching choices.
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

    // Same text as the DB2 connection settings example.
    urlExample = "jdbc:db2://SERVERNAME:PORT/DATABASENAME";
  }

}
