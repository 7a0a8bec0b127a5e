package com.valsalia.sql;

public class ValueSource {
}
