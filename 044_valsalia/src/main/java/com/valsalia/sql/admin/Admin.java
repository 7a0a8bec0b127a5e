package com.valsalia.sql.admin;

import com.valsalia.sql.common.NamedElement;

import java.awt.BorderLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.SQLException;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

/**
 * The start window of the admin program: it lists the services of the server and opens the
 * window of the one chosen. main runs the server on this machine, as the service does, from the
 * system properties hxtt.urlconfig, hxtt.daemonport and hxtt.daemonpassword.
 */
public class Admin extends BaseAdminFrame {
  final DefaultListModel services = new DefaultListModel();
  final JList serviceList = new JList(services);
  final JButton openButton = new JButton("Open");

  public Admin() {
    setTitle("Database Admin");
    setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
    for (int i = 0; getRegistry() != null && i < getRegistry().size(); i++) {
      services.addElement(getRegistry().getConnectionAt(i).getLongName());
    }
    serviceList.addMouseListener(new MouseAdapter() {
      public void mouseClicked(MouseEvent e) {
        if (e.getClickCount() == 2) {
          openSelected();
        }
      }
    });
    openButton.addActionListener(e -> openSelected());
    getContentPane().add(new JScrollPane(serviceList), BorderLayout.CENTER);
    getContentPane().add(openButton, BorderLayout.SOUTH);
    setSize(320, 240);
  }

  /** Opens the window of the chosen service, or brings its open window forward. */
  AdminFrame openSelected() {
    String name = (String) serviceList.getSelectedValue();
    if (name == null) {
      return null;
    }
    BaseAdminFrame open = findOpenFrame(name);
    if (open != null) {
      open.requestFocus();
      return open instanceof AdminFrame ? (AdminFrame) open : null;
    }
    NamedElement service = getRegistry().getConnectionByUrl(name);
    AdminFrame frame = new AdminFrame();
    frame.setBounds(getX() + 10, getY() + 10, 780, 580);
    frame.setConnection(service);
    frame.setVisible(true);
    return frame;
  }

  public static void main(String[] args) throws SQLException {
    int port = Integer.parseInt(System.getProperty("hxtt.daemonport", "8029"));
    AdminState.startService(0, System.getProperty("hxtt.urlconfig"), "localhost", port,
                      System.getProperty("hxtt.daemonpassword"));
    SwingUtilities.invokeLater(() -> new Admin().setVisible(true));
  }
}
