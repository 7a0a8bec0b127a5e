package com.valsalia.sql;

public class Condition {
}
