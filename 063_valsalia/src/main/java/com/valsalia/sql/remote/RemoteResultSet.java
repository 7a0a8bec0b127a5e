package com.valsalia.sql.remote;

public interface RemoteResultSet {
}
