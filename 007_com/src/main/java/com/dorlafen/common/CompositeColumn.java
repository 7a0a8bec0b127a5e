package com.dorlafen.common;

/** A column made of several columns; WrappedColumn.equals never matches one. */
public interface CompositeColumn {
}
