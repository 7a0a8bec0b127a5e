package com.valsalia.sql.common;

public interface LogEntry {
}
