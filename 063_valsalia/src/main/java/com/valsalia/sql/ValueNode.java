package com.valsalia.sql;

public class ValueNode {
}
