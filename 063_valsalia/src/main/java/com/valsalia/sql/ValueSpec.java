package com.valsalia.sql;

public class ValueSpec {
}
