package com.valsalia.sql;

public class SubQuery {
}
