package com.valsalia.expr;

public class CursorState {
}
