package com.dorlafen.concurrent;

/**
 * Marks a data source on another machine.
 */
public interface RemoteSource {
}
