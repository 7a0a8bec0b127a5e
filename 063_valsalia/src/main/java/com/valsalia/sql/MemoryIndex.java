package com.valsalia.sql;

public class MemoryIndex {
}
