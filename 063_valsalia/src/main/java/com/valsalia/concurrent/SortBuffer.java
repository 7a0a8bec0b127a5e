package com.valsalia.concurrent;

public class SortBuffer {
}
