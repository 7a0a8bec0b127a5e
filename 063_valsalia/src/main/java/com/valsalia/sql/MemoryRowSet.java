package com.valsalia.sql;

public class MemoryRowSet {
}
