package com.valsalia.sql.admin;

import com.valsalia.sql.common.SessionBase;
import com.valsalia.rowset.DateFormatter;

import java.sql.SQLException;

/**
 * Table model used to show connection between client and server.
 *
 */
class ConnectionTableModel
    implements ConnectionColumnModel {
  protected SessionBase connection;

  /**
   * Lazily cached. Racing threads may each load the class, which yields the same Class object.
   */
  static Class integerClass;

  public void setConnection(SessionBase connection) {
    this.connection = connection;
  }

  public String[] getColumnNames() {
    return new String[] {
        "Conn ID", "Thread ID", "HOST", "PORT", "Conn URL", "Conn Time", "Status"};
  }

  /**
   * Indexes 0 to 5 read plain fields and 6 reads the state name. Any other index returns an empty
   * string.
   */
  public Object getValueAt(int rowIndex) {
    if (rowIndex == 0) {
      return new Integer(connection.getStatus());
    }
    else if (rowIndex == 1) {
      return new Integer(connection.getTimeout());
    }
    else if (rowIndex == 2) {
      return connection.getHost();
    }
    else if (rowIndex == 3) {
      return new Integer(connection.getPort());
    }
    else if (rowIndex == 4) {
      return connection.getUrl();
    }

    else if (rowIndex == 5) {
      return DateFormatter.format(connection.getTimestamp());
    }

    try {
      switch (rowIndex) {
        case 6:
          return connection.getStateName();
        default:
          return "";
      }

    }
    catch (SQLException ex) {
      // A failure in getStateName is shown as text instead of propagating.
      return " error ";
    }

  }

  /**
   * Every cell is read-only.
   */
  public boolean isCellEditable(int rowIndex, int columnIndex) {
    return false;
  }

  public Class getColumnClass(int columnIndex) {
    switch (columnIndex) {
      case 0:
      case 1:
      case 3:
        return (integerClass == null ?
                (integerClass = loadClass("java.lang.Integer")) : integerClass);
      default:
        return String.class;
    }
  }

  /**
   * A missing class is rethrown as the unchecked NoClassDefFoundError.
   */
  static Class loadClass(String className) {
    try {
      return Class.forName(className);
    }
    catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }

}
