package com.dorlafen.global;

public class DateFormats {
}
