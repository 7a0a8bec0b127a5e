package com.valsalia.sql;

public class CursorSlot {
}
