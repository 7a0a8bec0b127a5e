package com.valsalia.sql.admin;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

/**
 * Form for entering a connection URL. All children sit in one panel under a null layout, so each
 * child is placed only by its setBounds call.
 */
public class ConnectionDialog
    extends JDialog {

  /**
   * This constructor runs only the empty initialize() and never calls initComponents, so every
   * component field stays null. Use the Frame constructor to get the form.
   */
  public ConnectionDialog() {
    super();
    try {
      initialize();
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  public ConnectionDialog(Frame parent, boolean modal) {
    super(parent, modal);
    initComponents();
  }

  private void initialize() throws Exception {
  }

  private void initComponents() {
    panel = new JPanel();
    iconLabel = new JLabel();
    urlField = new JTextField();
    urlLabel = new JLabel();
    testButton = new JButton();
    okButton = new JButton();
    cancelButton = new JButton();
    statusLabel = new JLabel();
    messageLabel = new JLabel();

    // With a null layout nothing is arranged automatically. A child added without setBounds stays
    // at zero size.
    getContentPane().setLayout(null);

    setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
    panel.setLayout(null);

    panel.setBackground(new Color(214, 211, 206));
    panel.setBorder(new TitledBorder("Build a connection"));
    panel.setFont(new Font("宋体", 0, 14));
    panel.setPreferredSize(new Dimension(20, 210));
    iconLabel.setIcon(new ImageIcon(
        "C:\\Program Files\\EZ Extract Resource\\Stored\\Other\\MySQLAdministrator_exe_14.png"));
    panel.add(iconLabel);
    iconLabel.setBounds(10, 30, 50, 70);

    urlField.setFont(new Font("Arial", 0, 12));
    urlField.setBorder(new EtchedBorder());
    urlField.setMinimumSize(new Dimension(6, 20));
    urlField.setPreferredSize(new Dimension(72, 20));
    // A JTextField fires its action on Enter, so the URL is checked only then, not on every
    // keystroke.
    urlField.addActionListener(new ActionListener() {

      public void actionPerformed(ActionEvent e) {
        checkUrl(e);
      }
    });

    panel.add(urlField);
    urlField.setBounds(204, 52, 104, 20);

    urlLabel.setBackground(new Color(214, 211, 206));
    urlLabel.setFont(new Font("Arial", 0, 12));
    urlLabel.setText("Connect URL:");
    panel.add(urlLabel);
    urlLabel.setBounds(72, 36, 100, 12);

    testButton.setFont(new Font("Arial", 0, 12));
    testButton.setText("jButton1");
    panel.add(testButton);
    testButton.setBounds(340, 30, 0, 20);

    okButton.setText("Ok");
    panel.add(okButton);
    okButton.setBounds(64, 116, 80, 20);

    cancelButton.setText("Cancel");
    cancelButton.setName("cancelbutton");
    panel.add(cancelButton);
    cancelButton.setBounds(200, 116, 80, 20);

    statusLabel.setHorizontalAlignment(SwingConstants.RIGHT);
    panel.add(statusLabel);
    statusLabel.setBounds(68, 52, 136, 0);

    messageLabel.setForeground(new Color(255, 0, 51));
    panel.add(messageLabel);
    messageLabel.setBounds(96, 88, 196, 20);
    getContentPane().add(panel);
    panel.setBounds(20, 20, 340, 156);
    getContentPane().setPreferredSize(new Dimension(380, 196));
    pack();
  }

  /**
   * Only an empty string counts as missing. Text made only of spaces passes and clears the
   * message.
   */
  private void checkUrl(ActionEvent e) {
    if (urlField.getText().length() == 0) {
      messageLabel.setText("not input the url");
    }
    else {
      messageLabel.setText("");
    }
  }

  public static void main(String[] args) {
    // Builds and shows the dialog on the event dispatch thread, as Swing requires.
    EventQueue.invokeLater(new Runnable() {
      public void run() {
        new ConnectionDialog(new JFrame(), true).setVisible(true);
      }
    });
  }

  private JButton testButton;
  private JButton okButton;
  private JButton cancelButton;
  private JLabel messageLabel;
  private JLabel statusLabel;
  private JLabel urlLabel;
  private JPanel panel;
  private JLabel iconLabel;
  private JTextField urlField;

}
