package com.valsalia.concurrent;

public class LockableResource {
}
