package com.dorlafen.global;

/** Stands for a cache value another thread is making. */
public final class PendingEntry {
}
