package com.valsalia.sql;

public class IndexTag {
}
