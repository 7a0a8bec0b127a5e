package com.valsalia.sql;

public class Database {
}
