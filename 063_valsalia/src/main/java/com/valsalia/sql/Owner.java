package com.valsalia.sql;

public class Owner {
}
