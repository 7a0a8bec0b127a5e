package com.valsalia.data.export.session;

import com.valsalia.data.export.util2.Preconditions;
import com.valsalia.data.export.jdbc.types.TypeRegistry;
import com.valsalia.data.export.metadata.Metadata;

import java.sql.Connection;

/**
 * Holds a type registry, metadata, a connection and a flag taken from the constructor's
 * auto-reconnect argument. Both getters check through Preconditions that connection is non-null
 * before returning their field, using the message shown.
 */
public class ConnectionContext
{
    private TypeRegistry metadata;
    private Metadata config;
    private Connection connection;
    private boolean enabled = true;
    
    public ConnectionContext(boolean isAutoReconnection) {
        this.enabled = true;
        this.enabled = isAutoReconnection;
    }
    
    public TypeRegistry getMetadata() {
        Preconditions.check(this.connection != null,"You should initiate the connection");
        return this.metadata;
    }
    
    public Metadata getConfig() {
        Preconditions.check(this.connection != null,"You should initiate the connection");
        return this.config;
    }
}
