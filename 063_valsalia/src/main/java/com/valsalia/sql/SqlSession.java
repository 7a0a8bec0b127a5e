package com.valsalia.sql;

public class SqlSession {
}
