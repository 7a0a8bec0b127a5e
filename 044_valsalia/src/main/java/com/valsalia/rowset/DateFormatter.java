package com.valsalia.rowset;

// SKELETON
public class DateFormatter {
}
