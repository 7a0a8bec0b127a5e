package com.dorlafen.global;

public interface Indexable {
}
