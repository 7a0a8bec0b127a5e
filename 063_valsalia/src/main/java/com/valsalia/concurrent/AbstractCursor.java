package com.valsalia.concurrent;

public class AbstractCursor {
}
