package com.valsalia.sql.admin;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Shows an error with its details: the message, code, state and trace of each exception of the
 * chain.
 */
public class ErrorDialog extends JDialog {
    public ErrorDialog(JFrame owner, boolean modal, Exception e) {
        super(owner, "ERROR", modal);
        JTextArea text = new JTextArea(AdminUtils.toStackTraceString(e));
        text.setEditable(false);
        JScrollPane scroll = new JScrollPane(text);
        scroll.setPreferredSize(new Dimension(520, 260));
        getContentPane().add(scroll, BorderLayout.CENTER);
        JButton ok = new JButton("OK");
        ok.addActionListener(a -> dispose());
        JPanel buttons = new JPanel();
        buttons.add(ok);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        pack();
        setLocationRelativeTo(owner);
    }
}
