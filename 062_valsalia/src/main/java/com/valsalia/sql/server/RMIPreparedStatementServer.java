/*
 * Serves a JDBC PreparedStatement over RMI, with all parameters sent in one call instead of one
 * remote call per setter. A client passes three parallel arrays: a state per parameter, a type
 * code per parameter and the values. setParameters applies the positions marked for setting
 * through setParameterByType, and executeQuery, executeUpdate and execute do that before they run
 * the statement. Query results and result-set metadata come back wrapped in server objects, while
 * parameter metadata goes back by value.
 */
package com.valsalia.sql.server;

import com.valsalia.sql.remote.RemotePreparedStatement;
import com.valsalia.sql.remote.RemoteResultSet2;
import com.valsalia.sql.remote.RemoteResultSetMetaData;

import java.io.ByteArrayInputStream;
import java.io.CharArrayReader;
import java.math.BigDecimal;
import java.rmi.RemoteException;
import java.rmi.server.Unreferenced;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.Calendar;

public class RMIPreparedStatementServer extends RMIStatementServer implements
        RemotePreparedStatement, Unreferenced
{
        /**
         * This is the same object passed to the superclass, kept with its PreparedStatement type
         * for the parameter and execute calls.
         */
        private PreparedStatement preparedStatement;

        public RMIPreparedStatementServer(PreparedStatement preparedStatement) throws RemoteException
        {
                super(preparedStatement);
                this.preparedStatement = preparedStatement;
        }

        public void unreferenced()
        {
                // Only requests garbage collection; the statement is not closed here.
                Runtime.getRuntime().gc();
        }

        /**
         * config prepared parameters; only parameters whose state is 2 are set
         * @param ptypes
         * @param atypes
         * @param o
         * @throws RemoteException
         * @throws SQLException
         */
        public void setParameters(byte[] ptypes, byte[] atypes, Object[] o)throws RemoteException, SQLException
        {
                // A null ptypes sets nothing, and the statement keeps whatever parameters it
                // already had.
                if (ptypes != null)
                {
                        for (int i = 0; i < ptypes.length; i++)
                        {
                                // Only state 2 sets a value, and other states leave that position
                                // untouched. Example: ptypes {2,0,2}, atypes {4,0,9} and o
                                // {7,null,"x"} call setInt(1,7) and setString(3,"x") and leave
                                // position 2 as it was. atypes and o must reach every marked
                                // position of ptypes.
                                if (ptypes[i] == 2)
                                {
                                        // i + 1 turns the zero-based array position into JDBC's
                                        // one-based parameter index.
                                        setParameterByType(i + 1, atypes[i], o[i]);
                                }
                        }
                }
        }

        private void setParameterByType(int i, byte atypes, Object o)throws SQLException
        {
                // The type code picks both the setter and the expected shape of o. A value of the
                // wrong class fails with ClassCastException, and a code with no case, such as 17
                // or 23, sets nothing.
                switch (atypes)
                {
                        case 0:
                                // o is either an Integer SQL type, which gives setNull(i, type),
                                // or an array {Integer type, String typeName}, which gives the
                                // three-argument setNull.
                                if (o instanceof Integer)
                                {
                                        preparedStatement.setNull(i, ( (Integer) o).intValue()); //sqltype
                                }
                                else
                                {
                                        Object[] objs = (Object[]) o;
                                        preparedStatement.setNull(i, ( (Integer) objs[0]).intValue(), (String) objs[1]);
                                }
                                break;
                        case 1:
                                preparedStatement.setBoolean(i, ( (Boolean) o).booleanValue());
                                break;
                        case 2:
                                preparedStatement.setByte(i, ( (Byte) o).byteValue());
                                break;
                        case 3:
                                preparedStatement.setShort(i, ( (Short) o).shortValue());
                                break;
                        case 4:
                                preparedStatement.setInt(i, ( (Integer) o).intValue());
                                break;
                        case 5:
                                preparedStatement.setFloat(i, ( (Float) o).floatValue());
                                break;
                        case 6:
                                preparedStatement.setLong(i, ( (Long) o).longValue());
                                break;
                        case 7:
                                preparedStatement.setDouble(i, ( (Double) o).doubleValue());
                                break;
                        case 8:
                                preparedStatement.setBigDecimal(i, (BigDecimal) o);
                                break;
                        case 9:
                                preparedStatement.setString(i, (String) o);
                                break;
                        case 10:
                                preparedStatement.setBytes(i, (byte[]) o);
                                break;
                        case 11:
                                // A bare Date uses the default time zone, and an array {Date,
                                // Calendar} uses the calendar's time zone; codes 12 and 14 take
                                // the same two shapes for Time and Timestamp.
                                if (o instanceof java.sql.Date)
                                {
                                        preparedStatement.setDate(i, (java.sql.Date) o);
                                }
                                else
                                {
                                        Object[] objs = (Object[]) o;
                                        preparedStatement.setDate(i, (java.sql.Date) objs[0], (Calendar) objs[1]);
                                }
                                break;
                        case 12:
                                if (o instanceof java.sql.Time)
                                {
                                        preparedStatement.setTime(i, (java.sql.Time) o);
                                }
                                else
                                {
                                        Object[] objs = (Object[]) o;
                                        objs = (Object[]) o;
                                        preparedStatement.setTime(i, (java.sql.Time) objs[0], (Calendar) objs[1]);

                                }
                                break;

                        case 13:
                                // The whole byte array becomes the stream and its length is the
                                // stated length, so 5 bytes give setAsciiStream(i, stream, 5).
                                byte[] theasciiData = (byte[]) o;
                                ByteArrayInputStream theAsciiStream = new java.io.ByteArrayInputStream(theasciiData);
                                preparedStatement.setAsciiStream(i, theAsciiStream, theasciiData.length);
                                break;
                        case 14:
                                if (o instanceof java.sql.Timestamp)
                                {
                                        preparedStatement.setTimestamp(i, (java.sql.Timestamp) o);
                                }
                                else
                                {
                                        Object[] objs = (Object[]) o;
                                        preparedStatement.setTimestamp(i, (java.sql.Timestamp) objs[0], (Calendar) objs[1]);

                                }
                                break;
                        case 15:
                                byte[] thebinaryData = (byte[]) o;
                                ByteArrayInputStream theBinaryStream = new java.io.ByteArrayInputStream(thebinaryData);
                                preparedStatement.setBinaryStream(i, theBinaryStream, thebinaryData.length);
                                break;
                        case 16:
                                Object[] objs = (Object[]) o;
                                // The array length chooses the overload: {value}, {value, Integer
                                // target SQL type} or {value, type, Integer scale}. Any length
                                // other than 1 or 2 reads objs[1] and objs[2].
                                if (objs.length == 1)
                                {
                                        preparedStatement.setObject(i, objs[0]);
                                }
                                else if (objs.length == 2)
                                {
                                        preparedStatement.setObject(i, objs[0], ( (Integer) objs[1]).intValue());
                                }
                                else
                                {
                                        preparedStatement.setObject(i, objs[0], ( (Integer) objs[1]).intValue(), ( (Integer) objs[2]).intValue());
                                }
                                break;
                        case 19:
                                preparedStatement.setArray(i, (java.sql.Array) o);
                                break;
                        case 20:
                                preparedStatement.setClob(i, (java.sql.Clob) o);
                                break;
                        case 21:
                                preparedStatement.setBlob(i, (java.sql.Blob) o);
                                break;
                        case 22:
                                preparedStatement.setRef(i, (java.sql.Ref) o);
                                break;
                        case 27:
                                // The char array becomes a reader over all its characters, and its
                                // length is passed as the character count.
                                char[] thechar_data = (char[]) o;
                                CharArrayReader theCharacterStream = new java.io.CharArrayReader(thechar_data);
                                preparedStatement.setCharacterStream(i, theCharacterStream, thechar_data.length);
                                break;
                        case 28:
                                preparedStatement.setURL(i, (java.net.URL) o);
                                break;
                }
        }

        /**
         * Execute prepared query
         * @param ptypes
         * @param atypes
         * @param o
         * @return
         * @throws RemoteException
         * @throws SQLException
         */
        public RemoteResultSet2 executeQuery(byte[] ptypes, byte[] atypes, Object[] o)throws
                RemoteException, SQLException
        {
                // If a setter throws, the statement is not run, but any parameters set before the
                // failure stay on the statement.
                setParameters(ptypes, atypes, o);
                // The ResultSet is wrapped so that the client reads its rows through a remote
                // object.
                return new RMIResultSetServer(preparedStatement.executeQuery());
        }

        /**
         * Execute SQL update
         * @param ptypes
         * @param atypes
         * @param o
         * @return
         * @throws RemoteException
         * @throws SQLException
         */
        public int executeUpdate(byte[] ptypes, byte[] atypes, Object[] o)throws
                RemoteException, SQLException
        {
                setParameters(ptypes, atypes, o);
                // Returns the driver's update count unchanged.
                return preparedStatement.executeUpdate();
        }

        /**
         * Drop parameters
         * @throws RemoteException
         * @throws SQLException
         */
        public void clearParameters()throws RemoteException, SQLException
        {
                preparedStatement.clearParameters();
        }

        /**
         * execute sql
         * @param ptypes
         * @param atypes
         * @param o
         * @return
         * @throws RemoteException
         * @throws SQLException
         */
        public boolean execute(byte[] ptypes, byte[] atypes, Object[] o)throws
                RemoteException, SQLException
        {
                setParameters(ptypes, atypes, o);
                // Following JDBC, true means the first result is a ResultSet and false means an
                // update count or no result.
                return preparedStatement.execute();
        }

        /**
         * get ResultSet Meta data
         * @return
         * @throws RemoteException
         * @throws SQLException
         */
        public RemoteResultSetMetaData getMetaData()throws RemoteException, SQLException
        {
                ResultSetMetaData meta = preparedStatement.getMetaData();
                // The driver's metadata is passed to the wrapper unchanged, even when the driver
                // returns null.
                RMIResultSetMetaDataServer rMIResultSetMetaData = new
                        RMIResultSetMetaDataServer(meta);
                return rMIResultSetMetaData;
        }

        /**
         * add to batch
         */
        public void addBatch()throws RemoteException, SQLException
        {
                // Adds the parameters currently on the statement to the batch, so they must be set
                // first, for example through setParameters.
                this.preparedStatement.addBatch();
        }

        public ParameterMetaData getParameterMetaData()throws RemoteException, SQLException
        {
                // ParameterMetaData is not wrapped, so RMI sends the driver's object to the client
                // by value.
                return preparedStatement.getParameterMetaData();
        }
}
