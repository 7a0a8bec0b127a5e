/*
 * Writes each log message to standard output as one line, flushing immediately.
 */
package com.valsalia.data.export.mapping;

public final class ConsoleLogSink
  implements LogSink
{
  public void write(String message)
  {
    System.out.println(message);
    System.out.flush();
  }
}
