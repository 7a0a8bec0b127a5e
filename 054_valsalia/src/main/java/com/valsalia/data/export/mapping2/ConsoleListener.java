package com.valsalia.data.export.mapping2;

/**
 * Prints what a command-line export reports.
 */
public class ConsoleListener implements ExportListener {
   public void onOutput(String text) {
      System.out.print(text);
   }
}
