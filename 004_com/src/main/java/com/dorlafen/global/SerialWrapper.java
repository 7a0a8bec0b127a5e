package com.dorlafen.global;

/**
 * Bytes already serialized by a SerialBuffer, written as they are into another one.
 */
public class SerialWrapper {
  public SerialBuffer buffer;

  public SerialWrapper(SerialBuffer buffer) {
    this.buffer = buffer;
  }
}
