package com.valsalia.sql;

public interface CursorState {
}
