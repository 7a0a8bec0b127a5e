package com.valsalia.codec;

public class KeyCodec {
}
