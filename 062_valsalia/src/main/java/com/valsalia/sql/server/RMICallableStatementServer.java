/*
 * Serves a JDBC CallableStatement over RMI and adds out-parameter registration and getters to the
 * prepared-statement handling it inherits. The remote interface passes parameters by int, so a
 * named parameter is first turned into a synthetic index by findParameter. Every register and get
 * method compares the index with nextParameterId. A synthetic index is looked up in parameterMap
 * to recover the name, and the name-based JDBC method is called; a smaller index goes through as
 * an ordinary position. The counter behind the synthetic indexes is static and shared by all
 * instances in the JVM, while each instance keeps its own map.
 */
package com.valsalia.sql.server;

import com.valsalia.global.ObjectHashtable;
import com.valsalia.sql.remote.RemoteCallableStatement;

import java.math.BigDecimal;
import java.rmi.RemoteException;
import java.rmi.server.Unreferenced;
import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Date;
import java.sql.Ref;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;

public class RMICallableStatementServer extends RMIPreparedStatementServer implements
        RemoteCallableStatement, Unreferenced
{
        /**
         * This is the same object the superclass holds as its PreparedStatement, kept here with
         * the CallableStatement type for the out-parameter calls.
         */
        CallableStatement callableStatement;

        //register hashtable
        private static int nextParameterId = 80298029;
        /**
         * findParameter hands out this value as the next id. It starts at the threshold and rises
         * by one per new name, shared by every instance, so two statements do not get the same id
         * for their names.
         */
        private static int lastParameterId = nextParameterId;
        /**
         * Per-statement lookup holding three entries per name: the name maps to its Integer id,
         * the id as a decimal string maps to the name, and the id plus "_paremeterID_" also maps
         * to the name.
         */
        private ObjectHashtable parameterMap = new ObjectHashtable(30, true);

        public RMICallableStatementServer(CallableStatement callableStatement) throws RemoteException
        {
                super(callableStatement);
                this.callableStatement = callableStatement;
        }

        public void unreferenced()
        {
                // Overrides the inherited handler with the same single step, a garbage-collection
                // request; the callable statement is not closed here.
                Runtime.getRuntime().gc();
        }

        public void registerOutParameter(int parameterIndex, int sqlType)throws
                RemoteException, SQLException
        {
                // Example: after findParameter("rate") returned 80298029, registering index
                // 80298029 reads key "80298029" and registers by the name "rate"; index 2
                // registers position 2.
                if (parameterIndex >= nextParameterId)
                {
                        String colName = (String) parameterMap.get(parameterIndex + "");
                        callableStatement.registerOutParameter(colName, sqlType);
                }
                else
                {
                        callableStatement.registerOutParameter(parameterIndex, sqlType);
                }

        }

        public void registerOutParameter(int parameterIndex, int sqlType, int scale)throws
                RemoteException, SQLException
        {
                // Uses the same split as the two-argument form, and the scale passes through
                // unchanged on both paths.
                if (parameterIndex >= nextParameterId)
                {
                        String colName = (String) parameterMap.get(parameterIndex + "");
                        callableStatement.registerOutParameter(colName, sqlType, scale);
                }
                else
                {
                        callableStatement.registerOutParameter(parameterIndex, sqlType, scale);
                }
        }

        public boolean wasNull()throws RemoteException, SQLException
        {
                // Reports on whichever get call ran last, named or positional, since both paths
                // reach the same driver statement.
                return callableStatement.wasNull();
        }

        public String getString(int parameterIndex)throws RemoteException, SQLException
        {
                // Only names put in by findParameter on this instance are in parameterMap; a
                // synthetic id handed out by another statement has no entry in this map.
                if (parameterIndex >= nextParameterId)
                {
                        String colName = (String) parameterMap.get(parameterIndex + "");
                        return callableStatement.getString(colName);
                }
                else
                {
                        return callableStatement.getString(parameterIndex);
                }
        }

        public boolean getBoolean(int parameterIndex)throws RemoteException, SQLException
        {
                if (parameterIndex >= nextParameterId)
                {
                        String colName = (String) parameterMap.get(parameterIndex + "");
                        return callableStatement.getBoolean(colName);
                }
                else
                {
                        return callableStatement.getBoolean(parameterIndex);
                }
        }

        public byte getByte(int parameterIndex)throws RemoteException, SQLException
        {
                if (parameterIndex >= nextParameterId)
                {
                        String colName = (String) parameterMap.get(parameterIndex + "");
                        return callableStatement.getByte(colName);
                }
                else
                {
                        return callableStatement.getByte(parameterIndex);
                }
        }

        public short getShort(int parameterIndex)throws RemoteException, SQLException
        {
                if (parameterIndex >= nextParameterId)
                {
                        String colName = (String) parameterMap.get(parameterIndex + "");
                        return callableStatement.getShort(colName);
                }
                else
                {
                        return callableStatement.getShort(parameterIndex);
                }
        }

        public int getInt(int parameterIndex)throws RemoteException, SQLException
        {
                if (parameterIndex >= nextParameterId)
                {
                        String colName = (String) parameterMap.get(parameterIndex + "");
                        // Worked case: when "a" and "b" are the first names looked up in the JVM,
                        // findParameter gives them 80298029 and 80298030. getInt(80298030) then
                        // reads key "80298030", gets "b" and returns getInt("b").
                        return callableStatement.getInt(colName);
                }
                else
                {
                        return callableStatement.getInt(parameterIndex);
                }
        }

        public long getLong(int parameterIndex)throws RemoteException, SQLException
        {
                if (parameterIndex >= nextParameterId)
                {
                        String colName = (String) parameterMap.get(parameterIndex + "");
                        return callableStatement.getLong(colName);
                }
                else
                {
                        return callableStatement.getLong(parameterIndex);
                }
        }

        public float getFloat(int parameterIndex)throws RemoteException, SQLException
        {
                if (parameterIndex >= nextParameterId)
                {
                        String colName = (String) parameterMap.get(parameterIndex + "");
                        return callableStatement.getFloat(colName);
                }
                else
                {
                        return callableStatement.getFloat(parameterIndex);
                }
        }

        public double getDouble(int parameterIndex)throws RemoteException, SQLException
        {
                if (parameterIndex >= nextParameterId)
                {
                        String colName = (String) parameterMap.get(parameterIndex + "");
                        return callableStatement.getDouble(colName);
                }
                else
                {
                        return callableStatement.getDouble(parameterIndex);
                }
        }

        public BigDecimal getBigDecimal(int parameterIndex, int scale)throws
                RemoteException, SQLException
        {
                if (parameterIndex >= nextParameterId)
                {
                        String colName = (String) parameterMap.get(parameterIndex + "");
                        return callableStatement.getBigDecimal(colName);
                }
                else
                {
                        return callableStatement.getBigDecimal(parameterIndex, scale);
                }
        }

        public byte[] getBytes(int parameterIndex)throws RemoteException, SQLException
        {
                if (parameterIndex >= nextParameterId)
                {
                        String colName = (String) parameterMap.get(parameterIndex + "");
                        return callableStatement.getBytes(colName);
                }
                else
                {
                        return callableStatement.getBytes(parameterIndex);
                }
        }

        public Date getDate(int parameterIndex)throws RemoteException, SQLException
        {
                if (parameterIndex >= nextParameterId)
                {
                        String colName = (String) parameterMap.get(parameterIndex + "");
                        return callableStatement.getDate(colName);
                }
                else
                {
                        return callableStatement.getDate(parameterIndex);
                }
        }

        public Time getTime(int parameterIndex)throws RemoteException, SQLException
        {
                if (parameterIndex >= nextParameterId)
                {
                        String colName = (String) parameterMap.get(parameterIndex + "");
                        return callableStatement.getTime(colName);
                }
                else
                {
                        return callableStatement.getTime(parameterIndex);
                }
        }

        public Timestamp getTimestamp(int parameterIndex)throws RemoteException, SQLException
        {
                if (parameterIndex >= nextParameterId)
                {
                        String colName = (String) parameterMap.get(parameterIndex + "");
                        return callableStatement.getTimestamp(colName);
                }
                else
                {
                        return callableStatement.getTimestamp(parameterIndex);
                }
        }

        public Object getObject(int parameterIndex)throws RemoteException, SQLException
        {
                if (parameterIndex >= nextParameterId)
                {
                        String colName = (String) parameterMap.get(parameterIndex + "");
                        // The driver chooses the Java type of the object, which is returned as-is,
                        // so RMI has to marshal that object to the client by value.
                        return callableStatement.getObject(colName);
                }
                else
                {
                        return callableStatement.getObject(parameterIndex);
                }
        }

        // hands out a synthetic index for a named parameter, reusing one already assigned
        public int findParameter(String parameterName)throws RemoteException, SQLException
        {
                // Example: the first lookup of "total" finds nothing, takes the current counter
                // value, stores all three map entries and returns that value. A second lookup of
                // "total" on the same statement reads the stored Integer and returns the same id
                // without touching the counter.
                int coulmnIndex = 0;
                Object o = this.parameterMap.get(parameterName);
                if (o == null)
                {
                        // Post-increment: the caller gets the old counter value, and the counter
                        // moves on for the next new name.
                        coulmnIndex = lastParameterId++;
                        this.parameterMap.put(parameterName, new Integer(coulmnIndex));
                        // This suffixed key serves getTimestamp(int, Calendar), and the plain
                        // decimal key on the next line serves every other method; both map to the
                        // same name.
                        this.parameterMap.put(coulmnIndex + "_paremeterID_", parameterName);
                        this.parameterMap.put(coulmnIndex + "", parameterName);
                }
                else
                {
                        // The stored value is the Integer put by the first lookup, so a repeated
                        // name keeps one id per statement.
                        coulmnIndex = ( (Number) o).intValue();
                }
                return coulmnIndex;
        }

        public java.sql.Timestamp getTimestamp(int parameterIndex, java.util.Calendar cal)throws
                RemoteException, SQLException
        {
                if (parameterIndex >= nextParameterId)
                {
                        // Reads the suffixed key written by findParameter, which resolves to the
                        // same name the plain key would give.
                        String colName = (String) parameterMap.get(parameterIndex + "_paremeterID_");
                        return callableStatement.getTimestamp(colName, cal);
                }
                else
                {
                        return callableStatement.getTimestamp(parameterIndex, cal);
                }

        }

        public Date getDate(int parameterIndex, java.util.Calendar cal)throws RemoteException, SQLException
        {
                if (parameterIndex >= nextParameterId)
                {
                        String colName = (String) parameterMap.get(parameterIndex + "");
                        // On both paths the Calendar gives the driver the time zone to use when
                        // building the Date.
                        return callableStatement.getDate(colName, cal);
                }
                else
                {
                        return callableStatement.getDate(parameterIndex, cal);
                }
        }

        public Time getTime(int parameterIndex, java.util.Calendar cal)throws RemoteException, SQLException
        {
                if (parameterIndex >= nextParameterId)
                {
                        String colName = (String) parameterMap.get(parameterIndex + "");
                        return callableStatement.getTime(colName, cal);
                }
                else
                {
                        return callableStatement.getTime(parameterIndex, cal);
                }
        }

        public BigDecimal getBigDecimal(int parameterIndex)throws RemoteException, SQLException
        {
                if (parameterIndex >= nextParameterId)
                {
                        String colName = (String) parameterMap.get(parameterIndex + "");
                        return callableStatement.getBigDecimal(colName);
                }
                else
                {
                        return callableStatement.getBigDecimal(parameterIndex);
                }
        }

        public Array getArray(int parameterIndex)throws RemoteException, SQLException
        {
                if (parameterIndex >= nextParameterId)
                {
                        String colName = (String) parameterMap.get(parameterIndex + "");
                        // Array, Clob, Blob and Ref come back as the driver's own objects, not
                        // wrapped in a server class the way statements and result sets are.
                        return callableStatement.getArray(colName);
                }
                else
                {
                        return callableStatement.getArray(parameterIndex);
                }
        }

        public Clob getClob(int parameterIndex)throws RemoteException, SQLException
        {
                if (parameterIndex >= nextParameterId)
                {
                        String colName = (String) parameterMap.get(parameterIndex + "");
                        return callableStatement.getClob(colName);
                }
                else
                {
                        return callableStatement.getClob(parameterIndex);
                }
        }

        public Blob getBlob(int parameterIndex)throws RemoteException, SQLException
        {
                if (parameterIndex >= nextParameterId)
                {
                        String colName = (String) parameterMap.get(parameterIndex + "");
                        return callableStatement.getBlob(colName);
                }
                else
                {
                        return callableStatement.getBlob(parameterIndex);
                }
        }

        public Ref getRef(int parameterIndex)throws RemoteException, SQLException
        {
                if (parameterIndex >= nextParameterId)
                {
                        String colName = (String) parameterMap.get(parameterIndex + "");
                        return callableStatement.getRef(colName);
                }
                else
                {
                        return callableStatement.getRef(parameterIndex);
                }
        }

        public Object getObject(int parameterIndex, java.util.Map map)throws RemoteException, SQLException
        {
                if (parameterIndex >= nextParameterId)
                {
                        String colName = (String) parameterMap.get(parameterIndex + "");
                        // The map tells the driver which Java classes to use for SQL user-defined
                        // types when it builds the returned object.
                        return callableStatement.getObject(colName, map);
                }
                else
                {
                        return callableStatement.getObject(parameterIndex, map);
                }
        }

        public void registerOutParameter(int parameterIndex, int sqlType, String typeName)throws
                RemoteException, SQLException
        {
                if (parameterIndex >= nextParameterId)
                {
                        String colName = (String) parameterMap.get(parameterIndex + "");
                        // typeName names the SQL user-defined or REF type of the out parameter,
                        // and it is passed on unchanged on both paths.
                        callableStatement.registerOutParameter(colName, sqlType, typeName);
                }
                else
                {
                        callableStatement.registerOutParameter(parameterIndex, sqlType, typeName);
                }
        }

        public java.net.URL getURL(int parameterIndex)throws RemoteException, SQLException
        {
                if (parameterIndex >= nextParameterId)
                {
                        String colName = (String) parameterMap.get(parameterIndex + "");
                        // The java.net.URL is returned as a plain value, so RMI sends the client a
                        // copy.
                        return callableStatement.getURL(colName);
                }
                else
                {
                        return callableStatement.getURL(parameterIndex);
                }
        }
}
