package com.valsalia.sql;

public class ConnectionHandle {
}
