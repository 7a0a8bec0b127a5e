package com.valsalia.sql;

public class CursorCommand {
}
