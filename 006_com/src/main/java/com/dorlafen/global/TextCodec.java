package com.dorlafen.global;

public class TextCodec {
}
