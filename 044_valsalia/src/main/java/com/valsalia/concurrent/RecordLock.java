package com.valsalia.concurrent;

// SKELETON
public class RecordLock {
}
