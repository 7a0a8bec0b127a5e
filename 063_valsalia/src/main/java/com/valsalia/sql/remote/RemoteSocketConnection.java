package com.valsalia.sql.remote;

public class RemoteSocketConnection {
}
