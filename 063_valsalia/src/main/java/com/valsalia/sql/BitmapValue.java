package com.valsalia.sql;

public class BitmapValue {
}
