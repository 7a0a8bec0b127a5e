package com.dorlafen.global;

public class IntList {
}
