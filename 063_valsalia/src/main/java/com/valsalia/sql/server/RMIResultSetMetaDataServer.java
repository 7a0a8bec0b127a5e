package com.valsalia.sql.server;

public class RMIResultSetMetaDataServer {
}
