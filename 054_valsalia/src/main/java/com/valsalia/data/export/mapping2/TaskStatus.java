/*
 * Progress and state of one table task: compatibility, row and error counts, phase flags and view
 * mode.
 */
package com.valsalia.data.export.mapping2;

public interface TaskStatus {
   CompatibilityLevel state();

   int rowCount();

   int errorCount();

   boolean isDone();

   boolean isRunning();

   boolean isSkipped();

   boolean isEnabled();

   boolean isView();
}
