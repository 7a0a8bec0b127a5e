package com.dorlafen.global;

public class KeyOwner {
}
