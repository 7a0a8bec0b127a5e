/*
 * Base for the wizard step panels, holding the shared export session; setContext keeps the first
 * non-null session and ignores any later one.
 */
package com.valsalia.data.export.ui;

import com.valsalia.data.export.exporter.ExportSession;

/**
 * 数据导出的UI基类
 */

abstract class StepBase extends ExceptionReportingPanel {
  ExportSession context = null;   //数据导出的Context

  StepBase(ExportSession context) {
    setContext(context);
  }

  protected void setContext(ExportSession context) {
    if (context != null && this.context == null) {
      this.context = context;
    }
  }
}
