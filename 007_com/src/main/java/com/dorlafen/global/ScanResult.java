package com.dorlafen.global;

/** The row numbers an index scan finds. */
public class ScanResult extends IntList {
}
