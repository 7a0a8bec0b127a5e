/*
 * Provides the settings object that DriverSettingsRegistry holds for DbType.DB2: the names of the
 * connection properties a DB2 connection takes and a URL pattern. Both fields are set in the
 * constructor, so they are in place before any getter can be called.
 */
package com.valsalia.data.export.driverconfig;

class Db2UrlSettings extends BaseDriverSettings {

    Db2UrlSettings() {

        // The NOI18N markers flag these literals as fixed property names that must not be
        // localized; getProperties returns the array itself, in this order.
        properties =  new String[] {"user", "password", "blockingReadConnectionTimeout", "clientAccountingInformation",  // NOI18N
                "clientProgramName", "clientRerouteServerListJNDIName", "clientUser", "clientWorkstation",  // NOI18N
                "connectionReuseProtocol", "currentExplainMode", "currentExplainSnapshot", "currentFunctionPath",  // NOI18N
                "currentLockTimeout", "currentMaintainedTableTypesForOptimization", "currentPackagePath", "currentPackageSet",  // NOI18N
                "currentQueryOptimization", "currentRefreshAge", "currentSchema", "currentSQLID", "cursorSensitivity",  // NOI18N
                "databaseName", "deferPrepares", "description", "driverType", "enableConnectionConcentrator",  // NOI18N
                "enableSysplexWLB", "fullyMaterializeInputStreams", "fullyMaterializeLobData", "gssCredential",  // NOI18N
                "jdbcCollection", "kerberosServerPrincipal", "loginTimeout", "logWriter", "maxRetriesForClientReroute",  // NOI18N
                "maxTransportObjects", "plugin", "pluginName", "portNumber", "progressiveStreaming", "queryCloseImplicit",  // NOI18N
                "readOnly", "resultSetHoldability", "retrieveMessagesFromServerOnGetMessage", "retryIntervalForClientReroute",  // NOI18N
                "returnAlias", "securityMechanism", "sendDataAsIs", "serverName", "sslConnection", "statementReuseProtocol",  // NOI18N
                "streamBufferSize", "supportsAsynchronousXARollback", "sysSchema", "traceDirectory", "traceFile",  // NOI18N
                "traceFileAppend", "traceLevel", "usePool", "useTargetColumnEncoding" };

        urlExample = "jdbc:db2://SERVERNAME:PORT/DATABASENAME";
    }
}
