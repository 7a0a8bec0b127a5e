package com.dorlafen.global;

public interface SqlStatement {
}
