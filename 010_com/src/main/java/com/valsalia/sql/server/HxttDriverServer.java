package com.valsalia.sql.server;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;

/**
 * The remote object a driver server binds under its rmi URL (RmiServerBinder), exported on an
 * anonymous port while it is bound.
 */
public class HxttDriverServer extends UnicastRemoteObject {
    public HxttDriverServer() throws RemoteException {
    }
}
