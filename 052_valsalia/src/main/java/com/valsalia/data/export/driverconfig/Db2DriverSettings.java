/*
 * Supplies DB2 connection hints: the property names a DB2 connection accepts, from credentials
 * through server, tracing and client reroute options, and a URL pattern with server, port and
 * database placeholders.
 */
package com.valsalia.data.export.driverconfig;

class Db2DriverSettings extends BaseDriverSettings {

    Db2DriverSettings() {

        // The entries match Db2UrlSettings one for one, and getProperties returns them in exactly
        // this order, starting with user and password.
        properties = new String[]{"user", "password", "blockingReadConnectionTimeout", "clientAccountingInformation",
            "clientProgramName", "clientRerouteServerListJNDIName", "clientUser", "clientWorkstation",
            "connectionReuseProtocol", "currentExplainMode", "currentExplainSnapshot", "currentFunctionPath",
            "currentLockTimeout", "currentMaintainedTableTypesForOptimization", "currentPackagePath", "currentPackageSet",
            "currentQueryOptimization", "currentRefreshAge", "currentSchema", "currentSQLID", "cursorSensitivity",
            "databaseName", "deferPrepares", "description", "driverType", "enableConnectionConcentrator",
            "enableSysplexWLB", "fullyMaterializeInputStreams", "fullyMaterializeLobData", "gssCredential",
            "jdbcCollection", "kerberosServerPrincipal", "loginTimeout", "logWriter", "maxRetriesForClientReroute",
            "maxTransportObjects", "plugin", "pluginName", "portNumber", "progressiveStreaming", "queryCloseImplicit",
            "readOnly", "resultSetHoldability", "retrieveMessagesFromServerOnGetMessage", "retryIntervalForClientReroute",
            "returnAlias", "securityMechanism", "sendDataAsIs", "serverName", "sslConnection", "statementReuseProtocol",
            "streamBufferSize", "supportsAsynchronousXARollback", "sysSchema", "traceDirectory", "traceFile",
            "traceFileAppend", "traceLevel", "usePool", "useTargetColumnEncoding"};

        urlExample = "jdbc:db2://SERVERNAME:PORT/DATABASENAME";
    }
}
