package com.valsalia.concurrent;

public class LobFactory {
}
