package com.valsalia.sql;

public class ConnectionOwner {
}
