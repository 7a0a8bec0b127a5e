/*
 * Runs decoded client calls on the server side. connectRemote checks a connect request against a
 * hosted service and then opens the database connection. statementCall and resultSetCall map
 * numeric function codes to JDBC-style calls on a statement or result set, reading any arguments
 * from the SerialBuffer. Most failures are handed back as exception objects in the return value
 * rather than thrown, so the caller sends them on like any other result. fetchRows and fetchRow
 * copy row values into plain Object arrays for transfer.
 */
package com.valsalia.sql.server;

import com.dorlafen.global.ErrorFactory;
import com.dorlafen.global.SerialBuffer;
import com.dorlafen.msg.Server;
import com.dorlafen.msg.server.ServiceHost;
import com.valsalia.global.DriverRegistry;
import com.valsalia.sql.HxttStatement;
import com.valsalia.sql.PreparedStatementImpl;
import com.valsalia.sql.StoredProcedureStatement;
import com.valsalia.sql.common.BaseResultSet;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Properties;

public class CallDispatcher
{
    
    /**
     * Returns an exception naming the function code instead of throwing it. ServerRequestHandler
     * uses it for targets of no known type.
     */
    public static Object innerError(int function,SerialBuffer rb_) throws SQLException
    {
        return ErrorFactory.createException("Inner Error for call function "+function, 393216);
    }

    /**
     * Returns either the connection from DriverRegistry.connect or an exception object.
     * isRemote_control decides whether a service with no configured host may be used.
     */
    public static Object connectRemote(int function,SerialBuffer rb_,ServiceHost host_,boolean isRemote_control) throws SQLException
    {
        // The buffer holds a two-element array: the URL string and a Properties object that may be
        // null.
        Object[] args=(Object[])rb_.readObject();
        String url=(String)args[0];
        Properties properties= (Properties)args[1];
        String subprotocol=null;
        if(properties!=null )
        {
            subprotocol=properties.getProperty("hxtt.jdbc.subprotocol");
        }
        // A null Properties leaves subprotocol null, so such a request ends in the
        // no-suitable-driver error at the bottom.
        if(subprotocol!=null)
        {
            String urlPattern=properties.getProperty("hxtt.jdbc.url");
            // The first lookup is by display name, using the client's URL property as that name.
            Server service=host_.findServiceByDisplayName(urlPattern);
            int dbType=DriverRegistry.getDatabaseType(subprotocol);
            // This fallback runs only when the client also sent a host property. It finds the
            // service by database type and database name. If that service is running, its
            // configured host, port and URL are copied into the client's properties, so the
            // connection is made to that service.
            if(service==null && properties.getProperty("host")!=null)
            {
                service=host_.findServiceByTypeAndName(dbType,properties.getProperty("hxtt.jdbc.databse"));
                if(service!=null)
                {
                    try{
                        if(service.isActive())
                        {
                            properties.put("host",service.getConfig().host);
                            properties.put("port",service.getConfig().port);
                            properties.put("hxtt.jdbc.url",service.getConfig().url);
                        }
                    } catch(SQLException ex)
                    {
                        // A failed state check goes back to the client as the result instead of
                        // propagating.
                        return ex;
                    }
                }
            }
            if(service !=null)
            {
                // A configured host marks a server-side service, which must already be running. A
                // service without a host is embedded, and only a remote-control client may reach
                // it.
                if(service.getConfig().host!=null)//server
                {
                    try {
                        if(!service.isActive())
                        {
                            return ErrorFactory.createException("Remote service for " + urlPattern + " hasn't been started. You should click Start Server button or use Auto Run parameter.", 393216);
                        }
                    }catch(SQLException ex)
                    {
                        return(ex);
                    }
                }
                else//local
                {
                    if(!isRemote_control)
                    {
                        return ErrorFactory.createException("Embedded service can only be visited by remote control client", 393216);
                    }
                }
                // Credentials are checked only when the service configures a user. The user name
                // is compared ignoring case, and the password must match exactly unless the
                // service sets none. For example, a configured user ADMIN accepts client user
                // admin. A missing client user never matches, because equalsIgnoreCase(null) is
                // false.
                if(service.getConfig().user!=null)
                {
                    if(service.getConfig().user.equalsIgnoreCase(
                            properties.getProperty("user")))
                    {
                        if(service.getConfig().password==null ||    service.getConfig().password.equals(properties.getProperty("password")))
                        {
                        }
                        else
                        {
                            // Setting service to null marks the failure, so the single error below
                            // covers both a bad user and a bad password.
                            service=null;
                        }
                    }
                    else
                    {
                        service=null;
                    }
                    if(service==null)
                    {
                        return ErrorFactory.createException("Invalid user/password for " + urlPattern, 163840);
                    }
                }
                //setup locktable
                if(service.getConfig().properties!=null)
                {
                    String locktype=service.getConfig().properties.getProperty("lockType");
                    if(locktype!=null) properties.put("lockType",locktype);
                }
            }
            else
            {
                return ErrorFactory.createException("No suitable remote service for " + urlPattern, 393216);
            }

            // dbType comes from the client's subprotocol property, not from the service that was
            // found.
            return DriverRegistry.connect(dbType, url, properties);
        }
        else
        {
            return ErrorFactory.createException("No suitable remote access driver for "+ url, 393216);
        }
    }

    /**
     * Arguments arrive as one-element primitive arrays; for example, setMaxRows reads int[]{n} and
     * uses element 0. Codes not listed leave the switch and reach the inner-error result at the
     * end.
     */
    public static Object statementCall(int function,SerialBuffer rb_,HxttStatement statement_) throws SQLException
    {
        try{
            switch(function)
            {
                case 1025:
                    {
                        return statement_.getWarnings();
                    }
                case 1026:
                    {
                        statement_.clearWarnings();
                        return null;
                    }
                case 1027:
                    {
                        statement_.close();
                        return null;
                    }
                case 16392:
                    {
                        statement_.setQueryTimeout(((int[])rb_.readObject())[0]);
                        return null;
                    }
                case 16393:
                    {
                        statement_.setMaxRows(((int[])rb_.readObject())[0]);
                        return null;
                    }
                case 16385:
                    {
                        Object[] args=(Object[]) rb_.readObject();

                        // The arguments are an Object array: an int[] whose first element goes
                        // first, then the SQL string, then a third value passed through unchanged.
                        return statement_.executeForResults(((int[])args[0])[0],
                                (String)args[1],args[2]);
                    }
                case 16387:
                    {
                        statement_.setEscapeProcessing(((boolean[])rb_.readObject())[0]);
                        return null;
                    }
                case 16386:
                    {
                        Object[] args=(Object[]) rb_.readObject();
                        // This case and the cases for 12289, 28673 and 28674 cast statement_ to a
                        // narrower type. A ClassCastException is not caught by this method and
                        // leaves it.
                        return ((PreparedStatementImpl)statement_).executeWithArgs(((int[])args[0])[0],
                                (Object[])args[1]);
                    }
                case 12289:
                    {
                        return ((PreparedStatement)statement_).getMetaData();
                    }
                case 28674:
                    {
                        String parameterName=(String)rb_.readObject();
                        // The found index is boxed so it can travel back as an Object result.
                        return new Integer(((StoredProcedureStatement)statement_).findParameterIndex(parameterName));
                    }
                case 28673:
                    {
                        int[]  i=(int[])rb_.readObject();
                        return((StoredProcedureStatement)statement_).getColumnValue(i[0]);
                    }               
                case 16400:
                    {
                        statement_.setLargeMaxRows(((long[])rb_.readObject())[0]);
                        return null;
                    }
                    
                case 16391:
                {

                    // Boolean answers are returned as the shared Boolean.TRUE or Boolean.FALSE
                    // objects.
                    return statement_.isCloseOnCompletion()?Boolean.TRUE:Boolean.FALSE;
                }
                case 16390:
                {
                    statement_.closeOnCompletion();
                    return null;
                }
                case 16389:
                {
                    return statement_.isPoolable()?Boolean.TRUE:Boolean.FALSE;
                }
                case 16388:
                {
                    statement_.setPoolable(((boolean[])rb_.readObject())[0]);
                    return null;
                }
                
            }
        }catch(NullPointerException e)
        {
            // A NullPointerException on a closed statement becomes a closed-statement error.
            // Otherwise the exception is wrapped together with the function code.
            if(statement_.isClosed())
            {
                return ErrorFactory.createException("Failed to use a closed statement object "+ statement_, 270339);
            }
            else return ErrorFactory.wrapException("Failed to call statement function " +function , e,393216);
        }
        return ErrorFactory.createException("Inner Error for call statement function "+function, 393216);
    }

    /**
     * Follows the same pattern as statementCall: a switch on the code, boxed results, null for
     * void calls, and errors returned as objects.
     */
    public static Object resultSetCall(int function,final SerialBuffer rb_,final BaseResultSet resultSet_) throws SQLException
    {
        try{
            switch(function)
            {
                case 1025:
                    return resultSet_.getWarnings();

                case 1026:
                    resultSet_.clearWarnings();
                    return null;
                case 20497:
                {
                    return new Integer(resultSet_.getRow());
                }
                case 20489:
                {
                    return resultSet_.rowUpdated()?Boolean.TRUE:Boolean.FALSE;
                }
                case 20488:
                {
                    return resultSet_.rowInserted()?Boolean.TRUE:Boolean.FALSE;
                }
                case 20487:
                {
                    return resultSet_.rowDeleted()?Boolean.TRUE:Boolean.FALSE;
                }
                case 1027:
                    resultSet_.close();
                    return null;
                case 20485:
                {
                    Object[] args=(Object[]) rb_.readObject();
                    // The argument is an Object array holding a boolean[] and an Object[], passed
                    // together to loadRowWithNulls.
                    resultSet_.loadRowWithNulls((boolean[])args[0],(Object[])args[1]);
                    return null;
                }
                case 20486:
                {
                    resultSet_.loadRow((Object[]) rb_.readObject());
                    return null;
                }
                case 20484:
                    resultSet_.deleteRow();
                    return null;
                case 20496:
                    // Reads int[]{row} and moves the cursor to that absolute row.
                    return resultSet_.absolute(((int[])rb_.readObject())[0])?Boolean.TRUE:Boolean.FALSE;
                case 20502:
                    return resultSet_.isBeforeFirst()?Boolean.TRUE:Boolean.FALSE;
                case 20501:
                    return resultSet_.isAfterLast()?Boolean.TRUE:Boolean.FALSE;
                case 20500:
                    return resultSet_.isFirst()?Boolean.TRUE:Boolean.FALSE;
                case 20499:
                    return resultSet_.isLast()?Boolean.TRUE:Boolean.FALSE;
                case 20482:
                {
                    // Copies the current row without moving the cursor.
                    return fetchRow(resultSet_);
                }
                case 20483:
                {
                    // The buffer carries int[]{offset, maxRowCount}.
                    int[] fetchRowsInfo=(int[]) rb_.readObject();
                    return fetchRows(resultSet_,fetchRowsInfo[0],fetchRowsInfo[1]);
                }
                case 20498:
                    resultSet_.beforeFirst();
                    return null; 
            }
        }catch(NullPointerException e)
        {
            // Uses the same closed-object test as for statements, with its own error code.
            if( resultSet_.isClosed())
            {
                return ErrorFactory.createException("Failed to use a closed ResultSet object "+ resultSet_, 147456);
            }
            else return ErrorFactory.wrapException("Failed to call resultSet function "+function , e,393216);
        }
        return ErrorFactory.createException("Inner Error for call resultSet function "+function, 393216);
    }

    /**
     * Positions the cursor by offset, then copies up to maxRowCount rows. An offset of 1 is one
     * next() call, 0 reads the current row without moving, and a negative offset uses
     * relative(offset).
     */
    private static Object[][] fetchRows(final BaseResultSet resultSet_,int offset,int maxRowCount)throws SQLException
    {
        int column_count=resultSet_.getColumnCount();
        ArrayList<Object[]> rows=new ArrayList<Object[]>();
        boolean moved;

        if(offset==1)
        {
            moved=resultSet_.next();
        }
        else
        if (offset > 1)
        {
            // For an offset above 1, a fetch direction equal to 1000 steps with next() offset
            // times; any other direction uses a single relative(offset). The result of the last
            // step decides whether reading starts.
            if(resultSet_.getFetchDirection()==1000)
            do
            {
                moved=resultSet_.next();
            }while(  --offset>0);
            else
            moved = resultSet_.relative(offset);
        } else if (offset == 0)
        {
            moved = true;
        }
        else
        {
            moved = resultSet_.relative(offset);
        }
        int r=0;
        // Example with offset 3, maxRowCount 2 and direction 1000: next() runs three times and
        // that row is copied, so r becomes 1. next() moves on, a second row is copied and r
        // becomes 2. The loop then stops without another next(), giving two rows. If positioning
        // lands past the end, the result is an empty array.
        for(; moved && r<maxRowCount ;)
        {
            Object[] row=new Object[column_count];
            for(int i=0;i<column_count;++i)
                row[i]=resultSet_.getObject(i+1);
            rows.add(row);
            ++r;
            // Testing r first keeps the cursor on the last row returned, so a later fetch with
            // offset 1 starts just after it.
            moved=r<maxRowCount && resultSet_.next();
        }
        return rows.toArray(new Object[rows.size()][]);
    }

    /**
     * Reads every column of the current row into the array; result-set columns are 1-based, array
     * slots 0-based. The cursor is not moved.
     */
    private static Object[] fetchRow(final BaseResultSet resultSet_) throws SQLException
    {
        int column_count=resultSet_.getColumnCount();
        Object[] row=new Object[column_count];
        for(int r=0;r<row.length;++r)
            row[r]=resultSet_.getObject(r+1);
        return row;
    }
}
