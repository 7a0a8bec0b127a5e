package com.valsalia.sql;

public class OrderSpec {
}
