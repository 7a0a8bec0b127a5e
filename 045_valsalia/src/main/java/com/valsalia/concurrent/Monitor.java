package com.valsalia.concurrent;

/** The watch kept over a database's lock waits, which its open tables hand out (getMonitor); no member is called. */
public class Monitor {
}
