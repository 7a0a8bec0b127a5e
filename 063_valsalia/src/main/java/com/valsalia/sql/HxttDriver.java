package com.valsalia.sql;

public class HxttDriver {
}
