package com.valsalia.ui.dialog;

import com.valsalia.core.util.ErrorFormatter;

import java.awt.Component;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Shows an exception with its trace over the component it came from.
 */
public class ErrorDialog {

    private static final ErrorDialog instance = new ErrorDialog();

    public static ErrorDialog getInstance() {
        return instance;
    }

    public void showError(Component parent, Exception e) {
        JTextArea text = new JTextArea(ErrorFormatter.format(e), 12, 60);
        text.setEditable(false);
        JOptionPane.showMessageDialog(parent, new JScrollPane(text), "Error", JOptionPane.ERROR_MESSAGE);
    }
}
