package com.dorlafen.global;

public class ObjectList {
}
