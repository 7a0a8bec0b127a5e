package com.valsalia.sql;

public class ConnectionFunction {
}
