package com.valsalia.sql;

public class IntListValue {
}
