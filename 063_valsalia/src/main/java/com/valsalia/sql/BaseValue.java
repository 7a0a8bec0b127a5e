package com.valsalia.sql;

public class BaseValue {
}
