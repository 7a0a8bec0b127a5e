/*
 * Declares a package-private class with no fields or methods.
 */
package com.dorlafen.msg.server;

class OemFlag {
}
