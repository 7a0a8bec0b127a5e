package com.valsalia.global;

public final class DateFormats {
    private DateFormats() {
    }
}
