package com.valsalia.data.export.ui.dialog;

import java.awt.Component;
import java.io.PrintWriter;
import java.io.StringWriter;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Shows an unexpected error with its stack trace.
 */
public final class ErrorReporter {

    private static final ErrorReporter instance = new ErrorReporter();

    private ErrorReporter() {
    }

    public static ErrorReporter getInstance() {
        return instance;
    }

    public void report(Component parent, Exception e) {
        StringWriter trace = new StringWriter();
        e.printStackTrace(new PrintWriter(trace));
        JTextArea text = new JTextArea(trace.toString(), 12, 60);
        text.setEditable(false);
        JOptionPane.showMessageDialog(parent, new Object[]{String.valueOf(e.getMessage()),
                new JScrollPane(text)}, "Error", JOptionPane.ERROR_MESSAGE);
    }
}
