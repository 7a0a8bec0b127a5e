package com.dorlafen.msg;

/**
 * The base of the classes of error code constants.
 */
public class MessageCodes {
}
