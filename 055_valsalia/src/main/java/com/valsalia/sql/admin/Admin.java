package com.valsalia.sql.admin;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.sql.SQLException;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

/**
 * The "New Instance Connection" window and the admin tool's start: it starts the admin service
 * (AdminState.start: local, listening on host:port, or remote control of a server at host:port;
 * the socket layer is blank, ssl or a layer class; the settings file keeps the data sources) and
 * opens the data source window, whose URLList menu lists the service's data sources.
 */
public class Admin extends BaseFrame {
    private JCheckBox remoteBox = new JCheckBox("Remote control");
    private JTextField serviceField = new JTextField("localhost");
    private JTextField hostField = new JTextField();
    private JTextField portField = new JTextField("0");
    private JTextField keyField = new JTextField();
    private JTextField logField = new JTextField();
    private JButton connectButton = new JButton("Connect");

    public Admin() {
        setTitle("New Instance Connection");
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        JPanel fields = new JPanel(new GridLayout(6, 2));
        fields.add(new JLabel("Host"));
        fields.add(serviceField);
        fields.add(new JLabel("Socket layer"));
        fields.add(hostField);
        fields.add(new JLabel("Port"));
        fields.add(portField);
        fields.add(new JLabel("Key"));
        fields.add(keyField);
        fields.add(new JLabel("Settings file"));
        fields.add(logField);
        fields.add(remoteBox);
        fields.add(connectButton);
        getContentPane().add(fields, BorderLayout.CENTER);
        connectButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                connect();
            }
        });
        pack();
    }

    private void connect() {
        try {
            AdminState.start(remoteBox.isSelected() ? -1 : 0, logField.getText().length() == 0 ? null : logField.getText(),
                    serviceField.getText(), Integer.parseInt(portField.getText().trim()),
                    keyField.getText(), hostField.getText());
        } catch (SQLException ex) {
            JOptionPane.showMessageDialog(this, ex.getMessage(), "ERROR", JOptionPane.ERROR_MESSAGE);
            return;
        } catch (NumberFormatException ex) {
            JOptionPane.showMessageDialog(this, "Invalid port " + portField.getText(), "ERROR",
                    JOptionPane.ERROR_MESSAGE);
            return;
        }
        AdminFrame frame = new AdminFrame();
        frame.setTitle(serviceField.getText());
        frame.setBounds(getLocation().x + 10, getLocation().y + 10, 780, 580);
        frame.setVisible(true);
        setVisible(false);
        detach(null);
    }

    public void doTransaction(int code, com.valsalia.sql.common.SessionContext context) {
    }

    protected void onWindowEvent(WindowEvent e) {
    }

    public static void main(String[] args) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                new Admin().setVisible(true);
            }
        });
    }
}
