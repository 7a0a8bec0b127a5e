package com.valsalia.sql.admin;

import java.util.Date;

/**
 * <p>日志分析器:将事件解释成文字日志,并提供将各种事件码转换成文本(事件映射表).</p>
 */

public class AdminLog
{
    private AdminLog(){}

    public static String formatEvent(int eventid,com.valsalia.sql.common.SessionContext state)
    {
        com.valsalia.sql.common.ConnectionPool  connection  = null;
        StringBuffer sb = new StringBuffer(255);
        String returnStr = null;
        String statementtext = null;
        com.valsalia.sql.common.ConnectionBase pooledConnection2 = null;
        com.valsalia.sql.common.RemoteStatement  statement = null;
        sb.append(new com.valsalia.sql.common.TimeValue(com.valsalia.global.DateUtil.currentMillis()).formatTime(0));
        switch(eventid)
        {
            case  100:
            case  101: //服务器状态
                 connection = ((com.valsalia.sql.common.ConnectionPool )state);
                 sb.append(" Server ")
                   .append(connection.getUrl())
                   .append("( ")
                   .append(connection.getProtocol())
                   .append(") ")
                   .append( eventid==100?" started ":" stopped ");
                   break;
               case   200:
               case   201: //逻辑表数据库连接状态
                   pooledConnection2 = ((com.valsalia.sql.common.ConnectionBase)state);

                   sb.append(pooledConnection2.getTimeout())
                     .append(" -- Host:")
                     .append(pooledConnection2.getHost())
                     .append(":")
                     .append(pooledConnection2.getPort())
                     .append("  (use url : ")
                     .append(pooledConnection2.getProtocol());
                   sb.append( eventid==200?" ) connected ":" ) closed ");
                  break;
               case   202://开始执行/完成执行 sql语句
               case   203:
                   pooledConnection2 = ((com.valsalia.sql.common.ConnectionBase)state);
                   returnStr = pooledConnection2.getLabel();

                   sb.append(pooledConnection2.getTimeout())
                     .append(" -- Host:")
                     .append(pooledConnection2.getHost())
                     .append(":")
                     .append(pooledConnection2.getPort())
                     .append("  (url : ")
                     .append(pooledConnection2.getProtocol()+")");
                   sb.append( eventid==202?" start executing \r\n":" complete execute \r\n");
                   sb.append(returnStr);
                   break;
               case  300:
               case  301: //事件  打开/关闭 逻辑表
                   statement = ((com.valsalia.sql.common.RemoteStatement )state);
                   pooledConnection2 = statement.getConnectionObject();

                   sb.append(pooledConnection2.getTimeout())
                     .append(" -- Host:")
                     .append(pooledConnection2.getHost())
                     .append(":")
                     .append(pooledConnection2.getPort())
                     .append("  (url : ")
                     .append(pooledConnection2.getProtocol()+")");
                   sb.append(eventid==300?" open logical table ":" close logical table ");
                   statementtext = statement.getSchema()
                               +statement.getTable()
                               +"("
                               +statement.getColumn()
                               +")";
                   sb.append(statementtext).append("-").append(statement.getEncoding());
                   break;
           default: break;
        }
        return sb.toString();
    }

    public static String eventName(int eventid)
    {
        switch(eventid)
        {
            case  200: return " added ";
            case  201: return " removed ";
            case  202: return " begin execute sql: ";
            case  203: return " complete execute sql: ";
            case  300: return " open table ";
            case  301: return " close table ";
            default:   return " unknown ";
        }

    }
}
