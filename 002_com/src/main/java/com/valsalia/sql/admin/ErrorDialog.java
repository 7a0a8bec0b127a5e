package com.valsalia.sql.admin;

import java.awt.BorderLayout;
import java.io.PrintWriter;
import java.io.StringWriter;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/** Shows an error: its message, and its stack trace below. */
public class ErrorDialog extends JDialog {
    public ErrorDialog(JFrame owner, boolean modal, Exception error) {
        super(owner, "Error", modal);
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(new JLabel(" " + error.getMessage()), BorderLayout.NORTH);
        StringWriter trace = new StringWriter();
        error.printStackTrace(new PrintWriter(trace));
        JTextArea text = new JTextArea(trace.toString(), 12, 60);
        text.setEditable(false);
        getContentPane().add(new JScrollPane(text), BorderLayout.CENTER);
        JButton ok = new JButton("OK");
        ok.addActionListener(e -> dispose());
        getContentPane().add(ok, BorderLayout.SOUTH);
        pack();
        setLocationRelativeTo(owner);
    }
}
