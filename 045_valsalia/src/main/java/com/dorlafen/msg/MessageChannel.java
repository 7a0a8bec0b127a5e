package com.dorlafen.msg;

/**
 * What the connections a driver opens share (HxttDriver.sharedContext()), handed to each
 * connection as it is made. Nothing in this release reads anything from it.
 */
public final class MessageChannel {
}
