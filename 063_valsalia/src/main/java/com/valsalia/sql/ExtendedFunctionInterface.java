package com.valsalia.sql;

public class ExtendedFunctionInterface {
}
