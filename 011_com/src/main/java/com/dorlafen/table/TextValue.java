package com.dorlafen.table;

public class TextValue {
}
