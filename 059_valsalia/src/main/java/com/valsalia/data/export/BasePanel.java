package com.valsalia.data.export;

import com.valsalia.common.CheckResult;
import com.valsalia.common.LimitException;
import com.valsalia.common.StepPage;
import com.valsalia.core.util.ErrorFormatter;

import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * A step of the export wizard. It works on the wizard's export context and hears of every mapping
 * added to it or removed from it.
 */
public abstract class BasePanel extends JPanel implements StepPage, ExportListener {

    protected TableExporter exportRegistry = null;

    /**
     * Takes the context and starts listening to it; a panel that overrides this fills its
     * controls from the context after calling it.
     */
    protected void initialize(TableExporter exporter) {
        if (exporter != null && exporter != exportRegistry) {
            if (exportRegistry != null) {
                exportRegistry.removeListener(this);
            }
            exporter.addListener(this);
        }
        exportRegistry = exporter;
    }

    public void setContext(TableExporter context) {
        initialize(context);
    }

    /** Refills the panel from its context when the wizard comes back to it. */
    public void refresh() {
        initialize(exportRegistry);
    }

    /** A panel without a check of its own may always be left. */
    public CheckResult checkReady() {
        return CheckResult.OK;
    }

    /** Shows an error: a limit by its message alone, any other with its trace. */
    protected void showError(Exception e) {
        String text = (e instanceof LimitException) ? e.getMessage() : ErrorFormatter.format(e);
        JOptionPane.showMessageDialog(this, text, "Error", JOptionPane.ERROR_MESSAGE);
    }
}
