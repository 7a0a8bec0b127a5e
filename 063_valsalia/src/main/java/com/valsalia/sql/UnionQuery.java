package com.valsalia.sql;

public class UnionQuery {
}
