package com.valsalia.sql.server;

public class RMIDatabaseMetaDataServer {
}
