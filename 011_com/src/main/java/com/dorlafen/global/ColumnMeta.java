package com.dorlafen.global;

public interface ColumnMeta {
}
