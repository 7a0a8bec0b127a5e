package com.dorlafen.global;

public class IntArrayList {
}
