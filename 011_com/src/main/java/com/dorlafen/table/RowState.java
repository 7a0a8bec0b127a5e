package com.dorlafen.table;

public class RowState {
}
