package com.valsalia.global;

public final class ValueConverter {
    private ValueConverter() {
    }
}
