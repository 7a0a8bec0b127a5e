package com.valsalia.sql;

public class LogicalConnection {
}
