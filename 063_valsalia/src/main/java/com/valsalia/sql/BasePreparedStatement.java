package com.valsalia.sql;

public class BasePreparedStatement {
}
