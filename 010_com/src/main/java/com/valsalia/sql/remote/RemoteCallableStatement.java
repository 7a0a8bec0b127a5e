package com.valsalia.sql.remote;

import java.rmi.Remote;

/** A callable statement that the driver server runs for a remote client. */
public interface RemoteCallableStatement extends Remote {
}
