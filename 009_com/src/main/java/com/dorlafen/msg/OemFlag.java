/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.dorlafen.msg;

class OemFlag {
}
