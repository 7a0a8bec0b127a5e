package com.dorlafen.msg;

/**
 * The context the drivers share: one for every connection a driver opens in this VM, handed to
 * each connection as it opens.
 */
public final class MessageBundle {
}
