package com.valsalia.sql;

public class UniqueIndex {
}
