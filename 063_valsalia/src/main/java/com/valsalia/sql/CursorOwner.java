package com.valsalia.sql;

public class CursorOwner {
}
