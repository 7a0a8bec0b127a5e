package com.valsalia.sql;

public class UpdateSpec {
}
