package com.valsalia.data.export.ui;

import com.valsalia.data.export.mapping.ExportTask;

/**
 * A page of the export wizard over the export task: validateInput says what keeps it from going
 * on (null when nothing does), getResult applies what was entered.
 */
abstract class BaseConfigPanel extends ErrorAwarePanel {

    protected final ExportTask task;

    BaseConfigPanel(ExportTask task) {
        this.task = task;
    }

    public abstract String validateInput();

    public abstract Object getResult() throws Exception;
}
