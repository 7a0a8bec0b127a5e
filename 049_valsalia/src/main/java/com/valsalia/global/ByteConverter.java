package com.valsalia.global;

public final class ByteConverter {
    private ByteConverter() {
    }
}
