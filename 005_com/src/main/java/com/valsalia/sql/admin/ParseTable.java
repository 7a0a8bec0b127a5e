package com.valsalia.sql.admin;

import java.awt.BorderLayout;
import java.io.PrintWriter;
import java.io.StringWriter;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * The error dialog of the admin panels: shows the exception's stack trace until Close.
 */
public class ParseTable extends JDialog {

    public ParseTable(JFrame owner, boolean modal, Exception error) {
        super(owner, "Error", modal);
        StringWriter text = new StringWriter();
        error.printStackTrace(new PrintWriter(text));
        JTextArea area = new JTextArea(text.toString(), 20, 60);
        area.setEditable(false);
        JButton close = new JButton("Close");
        close.addActionListener(e -> dispose());
        getContentPane().add(new JScrollPane(area), BorderLayout.CENTER);
        getContentPane().add(close, BorderLayout.SOUTH);
        pack();
        setLocationRelativeTo(owner);
    }
}
