package com.valsalia.sql;

public class ResultSet2 {
}
