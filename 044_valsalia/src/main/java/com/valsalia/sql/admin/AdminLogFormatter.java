/*
 * Builds the text lines written to connection logs. formatEvent starts each line with the current
 * time and adds a description chosen by event type, reading fields from the Carrier after casting
 * it to the type that code carries. actionLabel maps an event code to a short verb phrase.
 */
package com.valsalia.sql.admin;

import com.valsalia.global.SqlDateConverter;
import com.valsalia.rowset.DateFormatter;
import com.valsalia.sql.common.Carrier;
import com.valsalia.sql.common.ConnectionEntry;
import com.valsalia.sql.common.RemoteConnection;
import com.valsalia.sql.common.SessionBase;

import java.util.Date;

/**
 * <p>Description:节点日志格式化 </p>
 */
public class AdminLogFormatter
{
  /**
   * Private, so the class is used only through its static methods.
   */
  private AdminLogFormatter()
  {
  }

  public static String formatEvent(int eventType, Carrier carryer)
  {
    StringBuffer buffer = new StringBuffer(255);
    String time = DateFormatter.format(new Date(SqlDateConverter.refreshMillis()));
    buffer.append(time);
    // Codes not handled below leave only the timestamp. For example, code 100 on a handle with
    // short name a and long name b gives the time followed by " Server a( b)  started ".
    switch (eventType)
    {
      case 100:
      case 101:
      {
        String actionName =
            (eventType == 100) ? " started " : " stopped ";
        ConnectionEntry handle = (ConnectionEntry)carryer;
        buffer.append(" Server ").append(handle.getShortName()).append("( ").append(handle.getLongName()).append(") ")
            .append(actionName);
        break;
      }
      case 200:
      case 201:
      {
        // Codes 200 and 201 need a SessionBase carrier; any other type makes the cast throw
        // ClassCastException.
        SessionBase query = (SessionBase)carryer;
        buffer.append(query.getTimeout()).append(" -- Host:").append(query.getHost()).append(":").append(query.getPort()).append("  (use url : ").append(
            query.getScheme()).append(
                (eventType == 200) ? " ) connected " :
            " ) closed ");

        break;
      }
      case 202:
      case 203:
      {
        SessionBase query = (SessionBase)carryer;
        String theSql = query.getSourceText();
        buffer.append(query.getTimeout()).append(" -- Host:").append(query.getHost()).append(":").
            append(query.getPort()).append("  (url : ").append(query.getScheme())
            .append(")");
        buffer.append((eventType == 202) ?
                      " start executing \r\n" : " complete execute \r\n");
        // The statement text follows on its own line, after the CRLF.
        buffer.append(theSql);
        break;
      }
      case 300:
      case 301:
      {
        // Codes 300 and 301 carry a RemoteConnection. The host details come from its query, and
        // then schema, table name, label and url are appended.
        RemoteConnection cn = (RemoteConnection)carryer;
        SessionBase q= cn.getQuery();
        buffer.append(q.getTimeout()).append(" -- Host:").append(q.getHost()).append(":").
            append(q.getPort()).append("  (url : ").append(q.getScheme()).append(")");
        buffer.append((eventType == 300) ?
                      " open logical table " : " close logical table ");
        // Schema and table name are appended with no separator between them.
        buffer.append(cn.getSchema()).append(cn.getTableName())
            .append("(").append(cn.getLabel()).append(")")
            .append("-").append(cn.getUrl());
        break;
      }
    }
    return buffer.toString();
  }

  public static String actionLabel(int eventType)
  {
    String actionName;
    // Codes 100 and 101 are not listed here, so they fall to " unknown " like any other unlisted
    // code.
    switch (eventType)
    {
      case 200:
        actionName = " added ";
        break;
      case 201:
        actionName = " removed ";
        break;
      case 300:
        actionName = " open table ";
        break;
      case 301:
        actionName = " close table ";
        break;
      case 202:
        actionName = " begin execute sql: ";
        break;
      case 203:
        actionName = " complete execute sql: ";
        break;
      default:
        actionName = " unknown ";
    }
    return actionName;

  }
}
