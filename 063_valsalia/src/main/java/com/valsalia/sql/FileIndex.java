package com.valsalia.sql;

public class FileIndex {
}
