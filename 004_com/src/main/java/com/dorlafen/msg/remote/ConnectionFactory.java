/*
 * Hook that createSession tries first; returning null falls back to the built-in channel choice.
 */
package com.dorlafen.msg.remote;

import com.dorlafen.global.Options;
import com.dorlafen.msg.Channel;

import java.io.IOException;

public interface ConnectionFactory
{
  Channel connect(String host, String port, String method, int timeout, Options opt) throws IOException;
}
