package com.valsalia.sql;

public class IndexCheckSpec {
}
