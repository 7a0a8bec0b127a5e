package com.valsalia.sql.admin;

import java.sql.SQLException;

/**
 * The server administration window: the services of this machine, kept in urlconfig.properties in
 * the user's home directory.
 */
public class Admin extends AdminFrame {
  public Admin() throws SQLException {
    super(AdminHelper.openConnection(0, "localhost", null, null, null, null, new ConnectionTableModel()));
  }

  public static void main(String[] args) throws SQLException {
    new Admin().setVisible(true);
  }
}
