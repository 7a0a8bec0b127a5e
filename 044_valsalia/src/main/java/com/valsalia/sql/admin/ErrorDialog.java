package com.valsalia.sql.admin;

import com.valsalia.util.ExceptionFormatter;

import java.awt.BorderLayout;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Shows an error of the admin windows with its stack trace.
 */
class ErrorDialog extends JDialog {
  ErrorDialog(JFrame owner, boolean modal, Exception error) {
    super(owner, "Error", modal);
    JTextArea text = new JTextArea(ExceptionFormatter.format(error), 12, 60);
    text.setEditable(false);
    JButton close = new JButton("Close");
    close.addActionListener(e -> dispose());
    getContentPane().add(new JScrollPane(text), BorderLayout.CENTER);
    getContentPane().add(close, BorderLayout.SOUTH);
    pack();
    setLocationRelativeTo(owner);
  }
}
