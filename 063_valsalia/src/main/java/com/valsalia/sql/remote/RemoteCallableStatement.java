package com.valsalia.sql.remote;

public interface RemoteCallableStatement {
}
