package com.valsalia.sql;

public class HxttXADataSource {
}
