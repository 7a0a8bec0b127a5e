package com.valsalia.sql;

public class DeleteSpec {
}
