package com.valsalia.sql;

public class RangeSource {
}
