package com.valsalia.sql.remote;

import java.rmi.Remote;

/** A remote metadata object, as the RMI servers hand it out. */
public interface RemoteResultSetMetaData extends Remote {
}
