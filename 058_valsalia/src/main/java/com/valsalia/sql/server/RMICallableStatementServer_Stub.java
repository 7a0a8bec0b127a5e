/*
 * Lets client code drive a statement object that lives in another JVM by turning each call on this
 * stub into a Java RMI request through the RemoteRef it was built with. When the class is
 * initialized, it resolves a reflective Method for every remote operation from the interface that
 * declares it, caching the Class objects it needs in static fields along the way. At call time a
 * method boxes its primitive arguments into an Object array in parameter order, passes that array,
 * its Method and a fixed long to ref.invoke, then casts or unboxes the reply. Runtime, remote and
 * SQL exceptions pass through unchanged, and any other checked exception is wrapped in
 * UnexpectedException. The stub keeps no per-call state, so it does not check the order of calls,
 * such as setting parameters before executing.
 */
package com.valsalia.sql.server;

import com.valsalia.sql.rmi.RemoteCallableStatement;
import com.valsalia.sql.rmi.RemoteResultSet;
import com.valsalia.sql.rmi.RemoteConnection;
import com.valsalia.sql.rmi.RemotePreparedStatement;
import com.valsalia.sql.rmi.RemoteStatement;
import com.valsalia.sql.rmi.RemoteResultSetMetaData;

import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.UnexpectedException;
import java.rmi.server.RemoteRef;
import java.rmi.server.RemoteStub;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.Ref;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Map;

/**
 * Client-side proxy for a remote statement object. Every method forwards to this.ref.invoke with
 * its own Method object and hash and does no work locally. It implements the three statement interfaces together, so
 * one stub object serves all three interfaces. Each method's Method is looked up on the interface
 * that declares it, so moving a method between those interfaces means changing its lookup as well.
 */
@SuppressWarnings({ "serial", "unused", "rawtypes" })
public final class RMICallableStatementServer_Stub
    extends RemoteStub
    implements RemoteCallableStatement, RemotePreparedStatement, RemoteStatement, Remote {
    // RemoteStub is serializable and stubs travel between JVMs, so the client and server copies of
    // this class must agree on this value; if they differ, deserializing a stub fails with
    // InvalidClassException.
    private static final long serialVersionUID = 2L;
    
    // Each of the ninety static Method fields is written once by the static block below and read
    // by exactly one forwarding method. Class initialization completes before any constructor
    // runs, so no forwarding method can see one of them still null. This one is the no-argument
    // addBatch resolved on RemotePreparedStatement.
    private static Method $method_addBatch_0;
    
    // The String overload of addBatch, resolved on RemoteStatement. The ref uses the Method's
    // parameter types to write arguments and its return type to read the reply, while the long
    // passed beside it selects the remote method. Swapping this field with the one above would
    // pair one signature with the other's hash.
    private static Method $method_addBatch_1;
    
    private static Method $method_cancel_2;
    
    private static Method $method_clearBatch_3;
    
    private static Method $method_clearParameters_4;
    
    private static Method $method_clearWarnings_5;
    
    private static Method $method_close_6;
    
    // The no-argument execute from RemotePreparedStatement; the next field is the String form from
    // RemoteStatement. Both return boolean, so a mix-up would still pass the cast while running a
    // different remote method.
    private static Method $method_execute_7;
    
    private static Method $method_execute_8;
    
    private static Method $method_executeBatch_9;
    
    // The same split as for execute: the index-free executeQuery on RemotePreparedStatement here,
    // and the String form on RemoteStatement next. Both replies are cast to RemoteResultSet.
    private static Method $method_executeQuery_10;
    
    private static Method $method_executeQuery_11;
    
    // executeUpdate follows the same two-interface split as execute and executeQuery, and both
    // overloads unbox an Integer reply.
    private static Method $method_executeUpdate_12;
    
    private static Method $method_executeUpdate_13;
    
    // The only Method here whose call takes a parameter name instead of a numeric index.
    private static Method $method_findParameter_14;
    
    private static Method $method_getArray_15;
    
    // Two getBigDecimal overloads, told apart by one int parameter against two; the second int is
    // the scale.
    private static Method $method_getBigDecimal_16;
    
    private static Method $method_getBigDecimal_17;
    
    private static Method $method_getBlob_18;
    
    private static Method $method_getBoolean_19;
    
    private static Method $method_getByte_20;
    
    private static Method $method_getBytes_21;
    
    private static Method $method_getClob_22;
    
    private static Method $method_getConnection_23;
    
    // getDate, getTime and getTimestamp each come in pairs, one taking only the index and one
    // adding a Calendar; each pair has two fields and two hashes.
    private static Method $method_getDate_24;
    
    private static Method $method_getDate_25;
    
    private static Method $method_getDouble_26;
    
    private static Method $method_getFetchDirection_27;
    
    private static Method $method_getFetchSize_28;
    
    private static Method $method_getFloat_29;
    
    private static Method $method_getInt_30;
    
    private static Method $method_getLong_31;
    
    private static Method $method_getMaxFieldSize_32;
    
    private static Method $method_getMaxRows_33;
    
    // Resolved on RemotePreparedStatement even though it sits among RemoteStatement getters in
    // alphabetical order.
    private static Method $method_getMetaData_34;
    
    private static Method $method_getMoreResults_35;
    
    // The two getObject overloads; this one takes only the index, and the next also sends a Map.
    // Neither forwarding method casts its result.
    private static Method $method_getObject_36;
    
    private static Method $method_getObject_37;
    
    private static Method $method_getQueryTimeout_38;
    
    private static Method $method_getRef_39;
    
    private static Method $method_getResultSet_40;
    
    private static Method $method_getResultSetConcurrency_41;
    
    private static Method $method_getResultSetType_42;
    
    private static Method $method_getShort_43;
    
    private static Method $method_getString_44;
    
    private static Method $method_getTime_45;
    
    private static Method $method_getTime_46;
    
    private static Method $method_getTimestamp_47;
    
    private static Method $method_getTimestamp_48;
    
    private static Method $method_getUpdateCount_49;
    
    private static Method $method_getWarnings_50;
    
    // Three registerOutParameter overloads, taking (int, int), (int, int, int) and (int, int,
    // String); the last two differ only in the type of their third parameter.
    private static Method $method_registerOutParameter_51;
    
    private static Method $method_registerOutParameter_52;
    
    private static Method $method_registerOutParameter_53;
    
    private static Method $method_setArray_54;
    
    // Resolved with a byte array and an int length after the index, not with a stream type, so
    // callers hand over data already held in memory.
    private static Method $method_setAsciiStream_55;
    
    private static Method $method_setBigDecimal_56;
    
    private static Method $method_setBinaryStream_57;
    
    private static Method $method_setBlob_58;
    
    private static Method $method_setBoolean_59;
    
    private static Method $method_setByte_60;
    
    private static Method $method_setBytes_61;
    
    // The character counterpart of the byte-array setters, taking a char array and a length.
    private static Method $method_setCharacterStream_62;
    
    private static Method $method_setClob_63;
    
    private static Method $method_setCursorName_64;
    
    private static Method $method_setDate_65;
    
    private static Method $method_setDate_66;
    
    private static Method $method_setDouble_67;
    
    private static Method $method_setEscapeProcessing_68;
    
    private static Method $method_setFetchDirection_69;
    
    private static Method $method_setFetchSize_70;
    
    private static Method $method_setFloat_71;
    
    private static Method $method_setInt_72;
    
    private static Method $method_setLong_73;
    
    private static Method $method_setMaxFieldSize_74;
    
    private static Method $method_setMaxRows_75;
    
    // Two setNull overloads; the second adds a String type name after the SQL type.
    private static Method $method_setNull_76;
    
    private static Method $method_setNull_77;
    
    // Three setObject overloads, adding in turn a target SQL type and then a scale, all as int
    // parameters after the value.
    private static Method $method_setObject_78;
    
    private static Method $method_setObject_79;
    
    private static Method $method_setObject_80;
    
    private static Method $method_setQueryTimeout_81;
    
    private static Method $method_setRef_82;
    
    private static Method $method_setShort_83;
    
    private static Method $method_setString_84;
    
    private static Method $method_setTime_85;
    
    private static Method $method_setTime_86;
    
    private static Method $method_setTimestamp_87;
    
    private static Method $method_setTimestamp_88;
    
    // The last field, with suffix 89, bringing the total to ninety, one per forwarding method.
    private static Method $method_wasNull_89;
    
    static {
        // This runs once, when the class is initialized and before any constructor. Each Method is
        // found by name and exact parameter types on RemoteCallableStatement, RemotePreparedStatement or RemoteStatement. Every entry must name a method
        // that interface really declares, or class initialization fails and no instance of the
        // stub can ever be created. The numeric suffix on each field only keeps overload names
        // apart; it carries no meaning on the wire.
        try {
        	// Each lookup follows the same pattern: the conditional reads a cached Class field
        	// and, while it is still null, loads the class by name and stores it. The first lookup
        	// that needs RemotePreparedStatement therefore loads it, and later lookups reuse the
        	// stored object. An empty Class array makes getMethod select only the zero-parameter
        	// addBatch.
        	$method_addBatch_0 = (((RMICallableStatementServer_Stub.remotePreparedStatementClass != null) ? RMICallableStatementServer_Stub.remotePreparedStatementClass : (RMICallableStatementServer_Stub.remotePreparedStatementClass = loadClass("com.valsalia.sql.rmi.RemotePreparedStatement"))).getMethod("addBatch", new Class[] {}));
        	// The cache fields are named through the class because they are declared after this
        	// block. Java rejects reading a static field by its simple name before its declaration
        	// but allows the qualified form. The parameter array holding String picks
        	// addBatch(String) over the no-argument form.
        	$method_addBatch_1 = (((RMICallableStatementServer_Stub.remoteStatementClass != null) ? RMICallableStatementServer_Stub.remoteStatementClass : (RMICallableStatementServer_Stub.remoteStatementClass = loadClass("com.valsalia.sql.rmi.RemoteStatement"))).getMethod("addBatch", new Class[] { ((RMICallableStatementServer_Stub.stringClass != null) ? RMICallableStatementServer_Stub.stringClass : (RMICallableStatementServer_Stub.stringClass = loadClass("java.lang.String"))) }));
        	// getMethod finds only public methods. Interface methods are always public, so every
        	// lookup here can succeed as long as the name and parameter types match the
        	// declaration.
        	$method_cancel_2 = (((RMICallableStatementServer_Stub.remoteStatementClass != null) ? RMICallableStatementServer_Stub.remoteStatementClass : (RMICallableStatementServer_Stub.remoteStatementClass = loadClass("com.valsalia.sql.rmi.RemoteStatement"))).getMethod("cancel", new Class[] {}));
        	$method_clearBatch_3 = (((RMICallableStatementServer_Stub.remoteStatementClass != null) ? RMICallableStatementServer_Stub.remoteStatementClass : (RMICallableStatementServer_Stub.remoteStatementClass = loadClass("com.valsalia.sql.rmi.RemoteStatement"))).getMethod("clearBatch", new Class[] {}));
        	$method_clearParameters_4 = (((RMICallableStatementServer_Stub.remotePreparedStatementClass != null) ? RMICallableStatementServer_Stub.remotePreparedStatementClass : (RMICallableStatementServer_Stub.remotePreparedStatementClass = loadClass("com.valsalia.sql.rmi.RemotePreparedStatement"))).getMethod("clearParameters", new Class[] {}));
        	$method_clearWarnings_5 = (((RMICallableStatementServer_Stub.remoteStatementClass != null) ? RMICallableStatementServer_Stub.remoteStatementClass : (RMICallableStatementServer_Stub.remoteStatementClass = loadClass("com.valsalia.sql.rmi.RemoteStatement"))).getMethod("clearWarnings", new Class[] {}));
        	$method_close_6 = (((RMICallableStatementServer_Stub.remoteStatementClass != null) ? RMICallableStatementServer_Stub.remoteStatementClass : (RMICallableStatementServer_Stub.remoteStatementClass = loadClass("com.valsalia.sql.rmi.RemoteStatement"))).getMethod("close", new Class[] {}));
        	$method_execute_7 = (((RMICallableStatementServer_Stub.remotePreparedStatementClass != null) ? RMICallableStatementServer_Stub.remotePreparedStatementClass : (RMICallableStatementServer_Stub.remotePreparedStatementClass = loadClass("com.valsalia.sql.rmi.RemotePreparedStatement"))).getMethod("execute", new Class[] {}));
        	$method_execute_8 = (((RMICallableStatementServer_Stub.remoteStatementClass != null) ? RMICallableStatementServer_Stub.remoteStatementClass : (RMICallableStatementServer_Stub.remoteStatementClass = loadClass("com.valsalia.sql.rmi.RemoteStatement"))).getMethod("execute", new Class[] { ((RMICallableStatementServer_Stub.stringClass != null) ? RMICallableStatementServer_Stub.stringClass : (RMICallableStatementServer_Stub.stringClass = loadClass("java.lang.String"))) }));
        	$method_executeBatch_9 = (((RMICallableStatementServer_Stub.remoteStatementClass != null) ? RMICallableStatementServer_Stub.remoteStatementClass : (RMICallableStatementServer_Stub.remoteStatementClass = loadClass("com.valsalia.sql.rmi.RemoteStatement"))).getMethod("executeBatch", new Class[] {}));
        	$method_executeQuery_10 = (((RMICallableStatementServer_Stub.remotePreparedStatementClass != null) ? RMICallableStatementServer_Stub.remotePreparedStatementClass : (RMICallableStatementServer_Stub.remotePreparedStatementClass = loadClass("com.valsalia.sql.rmi.RemotePreparedStatement"))).getMethod("executeQuery", new Class[] {}));
        	$method_executeQuery_11 = (((RMICallableStatementServer_Stub.remoteStatementClass != null) ? RMICallableStatementServer_Stub.remoteStatementClass : (RMICallableStatementServer_Stub.remoteStatementClass = loadClass("com.valsalia.sql.rmi.RemoteStatement"))).getMethod("executeQuery", new Class[] { ((RMICallableStatementServer_Stub.stringClass != null) ? RMICallableStatementServer_Stub.stringClass : (RMICallableStatementServer_Stub.stringClass = loadClass("java.lang.String"))) }));
        	$method_executeUpdate_12 = (((RMICallableStatementServer_Stub.remotePreparedStatementClass != null) ? RMICallableStatementServer_Stub.remotePreparedStatementClass : (RMICallableStatementServer_Stub.remotePreparedStatementClass = loadClass("com.valsalia.sql.rmi.RemotePreparedStatement"))).getMethod("executeUpdate", new Class[] {}));
        	$method_executeUpdate_13 = (((RMICallableStatementServer_Stub.remoteStatementClass != null) ? RMICallableStatementServer_Stub.remoteStatementClass : (RMICallableStatementServer_Stub.remoteStatementClass = loadClass("com.valsalia.sql.rmi.RemoteStatement"))).getMethod("executeUpdate", new Class[] { ((RMICallableStatementServer_Stub.stringClass != null) ? RMICallableStatementServer_Stub.stringClass : (RMICallableStatementServer_Stub.stringClass = loadClass("java.lang.String"))) }));
        	// The first lookup against RemoteCallableStatement. From here the out-parameter
        	// getters resolve on that interface, while the setters further down resolve on
        	// RemotePreparedStatement.
        	$method_findParameter_14 = (((RMICallableStatementServer_Stub.remoteCallableStatementClass != null) ? RMICallableStatementServer_Stub.remoteCallableStatementClass : (RMICallableStatementServer_Stub.remoteCallableStatementClass = loadClass("com.valsalia.sql.rmi.RemoteCallableStatement"))).getMethod("findParameter", new Class[] { ((RMICallableStatementServer_Stub.stringClass != null) ? RMICallableStatementServer_Stub.stringClass : (RMICallableStatementServer_Stub.stringClass = loadClass("java.lang.String"))) }));
        	// Integer.TYPE is the Class object for the primitive int, which is how an int
        	// parameter is declared. Passing Integer.class instead would make getMethod miss the
        	// method and throw NoSuchMethodException.
        	$method_getArray_15 = (((RMICallableStatementServer_Stub.remoteCallableStatementClass != null) ? RMICallableStatementServer_Stub.remoteCallableStatementClass : (RMICallableStatementServer_Stub.remoteCallableStatementClass = loadClass("com.valsalia.sql.rmi.RemoteCallableStatement"))).getMethod("getArray", new Class[] { Integer.TYPE }));
        	$method_getBigDecimal_16 = (((RMICallableStatementServer_Stub.remoteCallableStatementClass != null) ? RMICallableStatementServer_Stub.remoteCallableStatementClass : (RMICallableStatementServer_Stub.remoteCallableStatementClass = loadClass("com.valsalia.sql.rmi.RemoteCallableStatement"))).getMethod("getBigDecimal", new Class[] { Integer.TYPE }));
        	// Parameter types {int, int} select the scale-taking getBigDecimal. getMethod matches
        	// types exactly and in order, with no widening, so the array must mirror the
        	// declaration.
        	$method_getBigDecimal_17 = (((RMICallableStatementServer_Stub.remoteCallableStatementClass != null) ? RMICallableStatementServer_Stub.remoteCallableStatementClass : (RMICallableStatementServer_Stub.remoteCallableStatementClass = loadClass("com.valsalia.sql.rmi.RemoteCallableStatement"))).getMethod("getBigDecimal", new Class[] { Integer.TYPE, Integer.TYPE }));
        	$method_getBlob_18 = (((RMICallableStatementServer_Stub.remoteCallableStatementClass != null) ? RMICallableStatementServer_Stub.remoteCallableStatementClass : (RMICallableStatementServer_Stub.remoteCallableStatementClass = loadClass("com.valsalia.sql.rmi.RemoteCallableStatement"))).getMethod("getBlob", new Class[] { Integer.TYPE }));
        	$method_getBoolean_19 = (((RMICallableStatementServer_Stub.remoteCallableStatementClass != null) ? RMICallableStatementServer_Stub.remoteCallableStatementClass : (RMICallableStatementServer_Stub.remoteCallableStatementClass = loadClass("com.valsalia.sql.rmi.RemoteCallableStatement"))).getMethod("getBoolean", new Class[] { Integer.TYPE }));
        	$method_getByte_20 = (((RMICallableStatementServer_Stub.remoteCallableStatementClass != null) ? RMICallableStatementServer_Stub.remoteCallableStatementClass : (RMICallableStatementServer_Stub.remoteCallableStatementClass = loadClass("com.valsalia.sql.rmi.RemoteCallableStatement"))).getMethod("getByte", new Class[] { Integer.TYPE }));
        	$method_getBytes_21 = (((RMICallableStatementServer_Stub.remoteCallableStatementClass != null) ? RMICallableStatementServer_Stub.remoteCallableStatementClass : (RMICallableStatementServer_Stub.remoteCallableStatementClass = loadClass("com.valsalia.sql.rmi.RemoteCallableStatement"))).getMethod("getBytes", new Class[] { Integer.TYPE }));
        	$method_getClob_22 = (((RMICallableStatementServer_Stub.remoteCallableStatementClass != null) ? RMICallableStatementServer_Stub.remoteCallableStatementClass : (RMICallableStatementServer_Stub.remoteCallableStatementClass = loadClass("com.valsalia.sql.rmi.RemoteCallableStatement"))).getMethod("getClob", new Class[] { Integer.TYPE }));
        	$method_getConnection_23 = (((RMICallableStatementServer_Stub.remoteStatementClass != null) ? RMICallableStatementServer_Stub.remoteStatementClass : (RMICallableStatementServer_Stub.remoteStatementClass = loadClass("com.valsalia.sql.rmi.RemoteStatement"))).getMethod("getConnection", new Class[] {}));
        	$method_getDate_24 = (((RMICallableStatementServer_Stub.remoteCallableStatementClass != null) ? RMICallableStatementServer_Stub.remoteCallableStatementClass : (RMICallableStatementServer_Stub.remoteCallableStatementClass = loadClass("com.valsalia.sql.rmi.RemoteCallableStatement"))).getMethod("getDate", new Class[] { Integer.TYPE }));
        	// java.util.Calendar is loaded once here and cached in calendarClass. The five later
        	// lookups that take a Calendar reuse that cached object.
        	$method_getDate_25 = (((RMICallableStatementServer_Stub.remoteCallableStatementClass != null) ? RMICallableStatementServer_Stub.remoteCallableStatementClass : (RMICallableStatementServer_Stub.remoteCallableStatementClass = loadClass("com.valsalia.sql.rmi.RemoteCallableStatement"))).getMethod("getDate", new Class[] { Integer.TYPE, ((RMICallableStatementServer_Stub.calendarClass != null) ? RMICallableStatementServer_Stub.calendarClass : (RMICallableStatementServer_Stub.calendarClass = loadClass("java.util.Calendar"))) }));
        	$method_getDouble_26 = (((RMICallableStatementServer_Stub.remoteCallableStatementClass != null) ? RMICallableStatementServer_Stub.remoteCallableStatementClass : (RMICallableStatementServer_Stub.remoteCallableStatementClass = loadClass("com.valsalia.sql.rmi.RemoteCallableStatement"))).getMethod("getDouble", new Class[] { Integer.TYPE }));
        	$method_getFetchDirection_27 = (((RMICallableStatementServer_Stub.remoteStatementClass != null) ? RMICallableStatementServer_Stub.remoteStatementClass : (RMICallableStatementServer_Stub.remoteStatementClass = loadClass("com.valsalia.sql.rmi.RemoteStatement"))).getMethod("getFetchDirection", new Class[] {}));
        	$method_getFetchSize_28 = (((RMICallableStatementServer_Stub.remoteStatementClass != null) ? RMICallableStatementServer_Stub.remoteStatementClass : (RMICallableStatementServer_Stub.remoteStatementClass = loadClass("com.valsalia.sql.rmi.RemoteStatement"))).getMethod("getFetchSize", new Class[] {}));
        	$method_getFloat_29 = (((RMICallableStatementServer_Stub.remoteCallableStatementClass != null) ? RMICallableStatementServer_Stub.remoteCallableStatementClass : (RMICallableStatementServer_Stub.remoteCallableStatementClass = loadClass("com.valsalia.sql.rmi.RemoteCallableStatement"))).getMethod("getFloat", new Class[] { Integer.TYPE }));
        	$method_getInt_30 = (((RMICallableStatementServer_Stub.remoteCallableStatementClass != null) ? RMICallableStatementServer_Stub.remoteCallableStatementClass : (RMICallableStatementServer_Stub.remoteCallableStatementClass = loadClass("com.valsalia.sql.rmi.RemoteCallableStatement"))).getMethod("getInt", new Class[] { Integer.TYPE }));
        	$method_getLong_31 = (((RMICallableStatementServer_Stub.remoteCallableStatementClass != null) ? RMICallableStatementServer_Stub.remoteCallableStatementClass : (RMICallableStatementServer_Stub.remoteCallableStatementClass = loadClass("com.valsalia.sql.rmi.RemoteCallableStatement"))).getMethod("getLong", new Class[] { Integer.TYPE }));
        	$method_getMaxFieldSize_32 = (((RMICallableStatementServer_Stub.remoteStatementClass != null) ? RMICallableStatementServer_Stub.remoteStatementClass : (RMICallableStatementServer_Stub.remoteStatementClass = loadClass("com.valsalia.sql.rmi.RemoteStatement"))).getMethod("getMaxFieldSize", new Class[] {}));
        	$method_getMaxRows_33 = (((RMICallableStatementServer_Stub.remoteStatementClass != null) ? RMICallableStatementServer_Stub.remoteStatementClass : (RMICallableStatementServer_Stub.remoteStatementClass = loadClass("com.valsalia.sql.rmi.RemoteStatement"))).getMethod("getMaxRows", new Class[] {}));
        	$method_getMetaData_34 = (((RMICallableStatementServer_Stub.remotePreparedStatementClass != null) ? RMICallableStatementServer_Stub.remotePreparedStatementClass : (RMICallableStatementServer_Stub.remotePreparedStatementClass = loadClass("com.valsalia.sql.rmi.RemotePreparedStatement"))).getMethod("getMetaData", new Class[] {}));
        	$method_getMoreResults_35 = (((RMICallableStatementServer_Stub.remoteStatementClass != null) ? RMICallableStatementServer_Stub.remoteStatementClass : (RMICallableStatementServer_Stub.remoteStatementClass = loadClass("com.valsalia.sql.rmi.RemoteStatement"))).getMethod("getMoreResults", new Class[] {}));
        	$method_getObject_36 = (((RMICallableStatementServer_Stub.remoteCallableStatementClass != null) ? RMICallableStatementServer_Stub.remoteCallableStatementClass : (RMICallableStatementServer_Stub.remoteCallableStatementClass = loadClass("com.valsalia.sql.rmi.RemoteCallableStatement"))).getMethod("getObject", new Class[] { Integer.TYPE }));
        	// The second parameter type is the raw java.util.Map. Generics are erased, so this
        	// lookup would be the same if the interface declared a parameterized Map.
        	$method_getObject_37 = (((RMICallableStatementServer_Stub.remoteCallableStatementClass != null) ? RMICallableStatementServer_Stub.remoteCallableStatementClass : (RMICallableStatementServer_Stub.remoteCallableStatementClass = loadClass("com.valsalia.sql.rmi.RemoteCallableStatement"))).getMethod("getObject", new Class[] { Integer.TYPE, ((RMICallableStatementServer_Stub.mapClass != null) ? RMICallableStatementServer_Stub.mapClass : (RMICallableStatementServer_Stub.mapClass = loadClass("java.util.Map"))) }));
        	$method_getQueryTimeout_38 = (((RMICallableStatementServer_Stub.remoteStatementClass != null) ? RMICallableStatementServer_Stub.remoteStatementClass : (RMICallableStatementServer_Stub.remoteStatementClass = loadClass("com.valsalia.sql.rmi.RemoteStatement"))).getMethod("getQueryTimeout", new Class[] {}));
        	$method_getRef_39 = (((RMICallableStatementServer_Stub.remoteCallableStatementClass != null) ? RMICallableStatementServer_Stub.remoteCallableStatementClass : (RMICallableStatementServer_Stub.remoteCallableStatementClass = loadClass("com.valsalia.sql.rmi.RemoteCallableStatement"))).getMethod("getRef", new Class[] { Integer.TYPE }));
        	$method_getResultSet_40 = (((RMICallableStatementServer_Stub.remoteStatementClass != null) ? RMICallableStatementServer_Stub.remoteStatementClass : (RMICallableStatementServer_Stub.remoteStatementClass = loadClass("com.valsalia.sql.rmi.RemoteStatement"))).getMethod("getResultSet", new Class[] {}));
        	$method_getResultSetConcurrency_41 = (((RMICallableStatementServer_Stub.remoteStatementClass != null) ? RMICallableStatementServer_Stub.remoteStatementClass : (RMICallableStatementServer_Stub.remoteStatementClass = loadClass("com.valsalia.sql.rmi.RemoteStatement"))).getMethod("getResultSetConcurrency", new Class[] {}));
        	$method_getResultSetType_42 = (((RMICallableStatementServer_Stub.remoteStatementClass != null) ? RMICallableStatementServer_Stub.remoteStatementClass : (RMICallableStatementServer_Stub.remoteStatementClass = loadClass("com.valsalia.sql.rmi.RemoteStatement"))).getMethod("getResultSetType", new Class[] {}));
        	$method_getShort_43 = (((RMICallableStatementServer_Stub.remoteCallableStatementClass != null) ? RMICallableStatementServer_Stub.remoteCallableStatementClass : (RMICallableStatementServer_Stub.remoteCallableStatementClass = loadClass("com.valsalia.sql.rmi.RemoteCallableStatement"))).getMethod("getShort", new Class[] { Integer.TYPE }));
        	$method_getString_44 = (((RMICallableStatementServer_Stub.remoteCallableStatementClass != null) ? RMICallableStatementServer_Stub.remoteCallableStatementClass : (RMICallableStatementServer_Stub.remoteCallableStatementClass = loadClass("com.valsalia.sql.rmi.RemoteCallableStatement"))).getMethod("getString", new Class[] { Integer.TYPE }));
        	$method_getTime_45 = (((RMICallableStatementServer_Stub.remoteCallableStatementClass != null) ? RMICallableStatementServer_Stub.remoteCallableStatementClass : (RMICallableStatementServer_Stub.remoteCallableStatementClass = loadClass("com.valsalia.sql.rmi.RemoteCallableStatement"))).getMethod("getTime", new Class[] { Integer.TYPE }));
        	$method_getTime_46 = (((RMICallableStatementServer_Stub.remoteCallableStatementClass != null) ? RMICallableStatementServer_Stub.remoteCallableStatementClass : (RMICallableStatementServer_Stub.remoteCallableStatementClass = loadClass("com.valsalia.sql.rmi.RemoteCallableStatement"))).getMethod("getTime", new Class[] { Integer.TYPE, ((RMICallableStatementServer_Stub.calendarClass != null) ? RMICallableStatementServer_Stub.calendarClass : (RMICallableStatementServer_Stub.calendarClass = loadClass("java.util.Calendar"))) }));
        	$method_getTimestamp_47 = (((RMICallableStatementServer_Stub.remoteCallableStatementClass != null) ? RMICallableStatementServer_Stub.remoteCallableStatementClass : (RMICallableStatementServer_Stub.remoteCallableStatementClass = loadClass("com.valsalia.sql.rmi.RemoteCallableStatement"))).getMethod("getTimestamp", new Class[] { Integer.TYPE }));
        	$method_getTimestamp_48 = (((RMICallableStatementServer_Stub.remoteCallableStatementClass != null) ? RMICallableStatementServer_Stub.remoteCallableStatementClass : (RMICallableStatementServer_Stub.remoteCallableStatementClass = loadClass("com.valsalia.sql.rmi.RemoteCallableStatement"))).getMethod("getTimestamp", new Class[] { Integer.TYPE, ((RMICallableStatementServer_Stub.calendarClass != null) ? RMICallableStatementServer_Stub.calendarClass : (RMICallableStatementServer_Stub.calendarClass = loadClass("java.util.Calendar"))) }));
        	$method_getUpdateCount_49 = (((RMICallableStatementServer_Stub.remoteStatementClass != null) ? RMICallableStatementServer_Stub.remoteStatementClass : (RMICallableStatementServer_Stub.remoteStatementClass = loadClass("com.valsalia.sql.rmi.RemoteStatement"))).getMethod("getUpdateCount", new Class[] {}));
        	$method_getWarnings_50 = (((RMICallableStatementServer_Stub.remoteStatementClass != null) ? RMICallableStatementServer_Stub.remoteStatementClass : (RMICallableStatementServer_Stub.remoteStatementClass = loadClass("com.valsalia.sql.rmi.RemoteStatement"))).getMethod("getWarnings", new Class[] {}));
        	// {int, int} here, {int, int, int} next and {int, int, String} after that keep the
        	// three registerOutParameter overloads apart.
        	$method_registerOutParameter_51 = (((RMICallableStatementServer_Stub.remoteCallableStatementClass != null) ? RMICallableStatementServer_Stub.remoteCallableStatementClass : (RMICallableStatementServer_Stub.remoteCallableStatementClass = loadClass("com.valsalia.sql.rmi.RemoteCallableStatement"))).getMethod("registerOutParameter", new Class[] { Integer.TYPE, Integer.TYPE }));
        	$method_registerOutParameter_52 = (((RMICallableStatementServer_Stub.remoteCallableStatementClass != null) ? RMICallableStatementServer_Stub.remoteCallableStatementClass : (RMICallableStatementServer_Stub.remoteCallableStatementClass = loadClass("com.valsalia.sql.rmi.RemoteCallableStatement"))).getMethod("registerOutParameter", new Class[] { Integer.TYPE, Integer.TYPE, Integer.TYPE }));
        	$method_registerOutParameter_53 = (((RMICallableStatementServer_Stub.remoteCallableStatementClass != null) ? RMICallableStatementServer_Stub.remoteCallableStatementClass : (RMICallableStatementServer_Stub.remoteCallableStatementClass = loadClass("com.valsalia.sql.rmi.RemoteCallableStatement"))).getMethod("registerOutParameter", new Class[] { Integer.TYPE, Integer.TYPE, ((RMICallableStatementServer_Stub.stringClass != null) ? RMICallableStatementServer_Stub.stringClass : (RMICallableStatementServer_Stub.stringClass = loadClass("java.lang.String"))) }));
        	$method_setArray_54 = (((RMICallableStatementServer_Stub.remotePreparedStatementClass != null) ? RMICallableStatementServer_Stub.remotePreparedStatementClass : (RMICallableStatementServer_Stub.remotePreparedStatementClass = loadClass("com.valsalia.sql.rmi.RemotePreparedStatement"))).getMethod("setArray", new Class[] { Integer.TYPE, ((RMICallableStatementServer_Stub.arrayClass != null) ? RMICallableStatementServer_Stub.arrayClass : (RMICallableStatementServer_Stub.arrayClass = loadClass("java.sql.Array"))) }));
        	// "[B" is the JVM binary name of byte[]. Class.forName accepts array names in that
        	// form and returns byte[].class, which setAsciiStream, setBinaryStream and setBytes
        	// share through byteArrayClass.
        	$method_setAsciiStream_55 = (((RMICallableStatementServer_Stub.remotePreparedStatementClass != null) ? RMICallableStatementServer_Stub.remotePreparedStatementClass : (RMICallableStatementServer_Stub.remotePreparedStatementClass = loadClass("com.valsalia.sql.rmi.RemotePreparedStatement"))).getMethod("setAsciiStream", new Class[] { Integer.TYPE, ((RMICallableStatementServer_Stub.byteArrayClass != null) ? RMICallableStatementServer_Stub.byteArrayClass : (RMICallableStatementServer_Stub.byteArrayClass = loadClass("[B"))), Integer.TYPE }));
        	$method_setBigDecimal_56 = (((RMICallableStatementServer_Stub.remotePreparedStatementClass != null) ? RMICallableStatementServer_Stub.remotePreparedStatementClass : (RMICallableStatementServer_Stub.remotePreparedStatementClass = loadClass("com.valsalia.sql.rmi.RemotePreparedStatement"))).getMethod("setBigDecimal", new Class[] { Integer.TYPE, ((RMICallableStatementServer_Stub.bigDecimalClass != null) ? RMICallableStatementServer_Stub.bigDecimalClass : (RMICallableStatementServer_Stub.bigDecimalClass = loadClass("java.math.BigDecimal"))) }));
        	$method_setBinaryStream_57 = (((RMICallableStatementServer_Stub.remotePreparedStatementClass != null) ? RMICallableStatementServer_Stub.remotePreparedStatementClass : (RMICallableStatementServer_Stub.remotePreparedStatementClass = loadClass("com.valsalia.sql.rmi.RemotePreparedStatement"))).getMethod("setBinaryStream", new Class[] { Integer.TYPE, ((RMICallableStatementServer_Stub.byteArrayClass != null) ? RMICallableStatementServer_Stub.byteArrayClass : (RMICallableStatementServer_Stub.byteArrayClass = loadClass("[B"))), Integer.TYPE }));
        	$method_setBlob_58 = (((RMICallableStatementServer_Stub.remotePreparedStatementClass != null) ? RMICallableStatementServer_Stub.remotePreparedStatementClass : (RMICallableStatementServer_Stub.remotePreparedStatementClass = loadClass("com.valsalia.sql.rmi.RemotePreparedStatement"))).getMethod("setBlob", new Class[] { Integer.TYPE, ((RMICallableStatementServer_Stub.blobClass != null) ? RMICallableStatementServer_Stub.blobClass : (RMICallableStatementServer_Stub.blobClass = loadClass("java.sql.Blob"))) }));
        	// Boolean.TYPE is the primitive boolean class, so this resolves a setBoolean taking
        	// (int, boolean), not one taking a Boolean object.
        	$method_setBoolean_59 = (((RMICallableStatementServer_Stub.remotePreparedStatementClass != null) ? RMICallableStatementServer_Stub.remotePreparedStatementClass : (RMICallableStatementServer_Stub.remotePreparedStatementClass = loadClass("com.valsalia.sql.rmi.RemotePreparedStatement"))).getMethod("setBoolean", new Class[] { Integer.TYPE, Boolean.TYPE }));
        	$method_setByte_60 = (((RMICallableStatementServer_Stub.remotePreparedStatementClass != null) ? RMICallableStatementServer_Stub.remotePreparedStatementClass : (RMICallableStatementServer_Stub.remotePreparedStatementClass = loadClass("com.valsalia.sql.rmi.RemotePreparedStatement"))).getMethod("setByte", new Class[] { Integer.TYPE, Byte.TYPE }));
        	$method_setBytes_61 = (((RMICallableStatementServer_Stub.remotePreparedStatementClass != null) ? RMICallableStatementServer_Stub.remotePreparedStatementClass : (RMICallableStatementServer_Stub.remotePreparedStatementClass = loadClass("com.valsalia.sql.rmi.RemotePreparedStatement"))).getMethod("setBytes", new Class[] { Integer.TYPE, ((RMICallableStatementServer_Stub.byteArrayClass != null) ? RMICallableStatementServer_Stub.byteArrayClass : (RMICallableStatementServer_Stub.byteArrayClass = loadClass("[B"))) }));
        	// "[C" is the binary name of char[]; only setCharacterStream needs it.
        	$method_setCharacterStream_62 = (((RMICallableStatementServer_Stub.remotePreparedStatementClass != null) ? RMICallableStatementServer_Stub.remotePreparedStatementClass : (RMICallableStatementServer_Stub.remotePreparedStatementClass = loadClass("com.valsalia.sql.rmi.RemotePreparedStatement"))).getMethod("setCharacterStream", new Class[] { Integer.TYPE, ((RMICallableStatementServer_Stub.charArrayClass != null) ? RMICallableStatementServer_Stub.charArrayClass : (RMICallableStatementServer_Stub.charArrayClass = loadClass("[C"))), Integer.TYPE }));
        	$method_setClob_63 = (((RMICallableStatementServer_Stub.remotePreparedStatementClass != null) ? RMICallableStatementServer_Stub.remotePreparedStatementClass : (RMICallableStatementServer_Stub.remotePreparedStatementClass = loadClass("com.valsalia.sql.rmi.RemotePreparedStatement"))).getMethod("setClob", new Class[] { Integer.TYPE, ((RMICallableStatementServer_Stub.clobClass != null) ? RMICallableStatementServer_Stub.clobClass : (RMICallableStatementServer_Stub.clobClass = loadClass("java.sql.Clob"))) }));
        	// The one String-taking lookup among the RemoteStatement setters; it has no index
        	// parameter.
        	$method_setCursorName_64 = (((RMICallableStatementServer_Stub.remoteStatementClass != null) ? RMICallableStatementServer_Stub.remoteStatementClass : (RMICallableStatementServer_Stub.remoteStatementClass = loadClass("com.valsalia.sql.rmi.RemoteStatement"))).getMethod("setCursorName", new Class[] { ((RMICallableStatementServer_Stub.stringClass != null) ? RMICallableStatementServer_Stub.stringClass : (RMICallableStatementServer_Stub.stringClass = loadClass("java.lang.String"))) }));
        	$method_setDate_65 = (((RMICallableStatementServer_Stub.remotePreparedStatementClass != null) ? RMICallableStatementServer_Stub.remotePreparedStatementClass : (RMICallableStatementServer_Stub.remotePreparedStatementClass = loadClass("com.valsalia.sql.rmi.RemotePreparedStatement"))).getMethod("setDate", new Class[] { Integer.TYPE, ((RMICallableStatementServer_Stub.dateClass != null) ? RMICallableStatementServer_Stub.dateClass : (RMICallableStatementServer_Stub.dateClass = loadClass("java.sql.Date"))) }));
        	$method_setDate_66 = (((RMICallableStatementServer_Stub.remotePreparedStatementClass != null) ? RMICallableStatementServer_Stub.remotePreparedStatementClass : (RMICallableStatementServer_Stub.remotePreparedStatementClass = loadClass("com.valsalia.sql.rmi.RemotePreparedStatement"))).getMethod("setDate", new Class[] { Integer.TYPE, ((RMICallableStatementServer_Stub.dateClass != null) ? RMICallableStatementServer_Stub.dateClass : (RMICallableStatementServer_Stub.dateClass = loadClass("java.sql.Date"))), ((RMICallableStatementServer_Stub.calendarClass != null) ? RMICallableStatementServer_Stub.calendarClass : (RMICallableStatementServer_Stub.calendarClass = loadClass("java.util.Calendar"))) }));
        	$method_setDouble_67 = (((RMICallableStatementServer_Stub.remotePreparedStatementClass != null) ? RMICallableStatementServer_Stub.remotePreparedStatementClass : (RMICallableStatementServer_Stub.remotePreparedStatementClass = loadClass("com.valsalia.sql.rmi.RemotePreparedStatement"))).getMethod("setDouble", new Class[] { Integer.TYPE, Double.TYPE }));
        	$method_setEscapeProcessing_68 = (((RMICallableStatementServer_Stub.remoteStatementClass != null) ? RMICallableStatementServer_Stub.remoteStatementClass : (RMICallableStatementServer_Stub.remoteStatementClass = loadClass("com.valsalia.sql.rmi.RemoteStatement"))).getMethod("setEscapeProcessing", new Class[] { Boolean.TYPE }));
        	$method_setFetchDirection_69 = (((RMICallableStatementServer_Stub.remoteStatementClass != null) ? RMICallableStatementServer_Stub.remoteStatementClass : (RMICallableStatementServer_Stub.remoteStatementClass = loadClass("com.valsalia.sql.rmi.RemoteStatement"))).getMethod("setFetchDirection", new Class[] { Integer.TYPE }));
        	$method_setFetchSize_70 = (((RMICallableStatementServer_Stub.remoteStatementClass != null) ? RMICallableStatementServer_Stub.remoteStatementClass : (RMICallableStatementServer_Stub.remoteStatementClass = loadClass("com.valsalia.sql.rmi.RemoteStatement"))).getMethod("setFetchSize", new Class[] { Integer.TYPE }));
        	$method_setFloat_71 = (((RMICallableStatementServer_Stub.remotePreparedStatementClass != null) ? RMICallableStatementServer_Stub.remotePreparedStatementClass : (RMICallableStatementServer_Stub.remotePreparedStatementClass = loadClass("com.valsalia.sql.rmi.RemotePreparedStatement"))).getMethod("setFloat", new Class[] { Integer.TYPE, Float.TYPE }));
        	$method_setInt_72 = (((RMICallableStatementServer_Stub.remotePreparedStatementClass != null) ? RMICallableStatementServer_Stub.remotePreparedStatementClass : (RMICallableStatementServer_Stub.remotePreparedStatementClass = loadClass("com.valsalia.sql.rmi.RemotePreparedStatement"))).getMethod("setInt", new Class[] { Integer.TYPE, Integer.TYPE }));
        	$method_setLong_73 = (((RMICallableStatementServer_Stub.remotePreparedStatementClass != null) ? RMICallableStatementServer_Stub.remotePreparedStatementClass : (RMICallableStatementServer_Stub.remotePreparedStatementClass = loadClass("com.valsalia.sql.rmi.RemotePreparedStatement"))).getMethod("setLong", new Class[] { Integer.TYPE, Long.TYPE }));
        	$method_setMaxFieldSize_74 = (((RMICallableStatementServer_Stub.remoteStatementClass != null) ? RMICallableStatementServer_Stub.remoteStatementClass : (RMICallableStatementServer_Stub.remoteStatementClass = loadClass("com.valsalia.sql.rmi.RemoteStatement"))).getMethod("setMaxFieldSize", new Class[] { Integer.TYPE }));
        	$method_setMaxRows_75 = (((RMICallableStatementServer_Stub.remoteStatementClass != null) ? RMICallableStatementServer_Stub.remoteStatementClass : (RMICallableStatementServer_Stub.remoteStatementClass = loadClass("com.valsalia.sql.rmi.RemoteStatement"))).getMethod("setMaxRows", new Class[] { Integer.TYPE }));
        	// The two setNull lookups share their first two int types and differ by the trailing
        	// String.
        	$method_setNull_76 = (((RMICallableStatementServer_Stub.remotePreparedStatementClass != null) ? RMICallableStatementServer_Stub.remotePreparedStatementClass : (RMICallableStatementServer_Stub.remotePreparedStatementClass = loadClass("com.valsalia.sql.rmi.RemotePreparedStatement"))).getMethod("setNull", new Class[] { Integer.TYPE, Integer.TYPE }));
        	$method_setNull_77 = (((RMICallableStatementServer_Stub.remotePreparedStatementClass != null) ? RMICallableStatementServer_Stub.remotePreparedStatementClass : (RMICallableStatementServer_Stub.remotePreparedStatementClass = loadClass("com.valsalia.sql.rmi.RemotePreparedStatement"))).getMethod("setNull", new Class[] { Integer.TYPE, Integer.TYPE, ((RMICallableStatementServer_Stub.stringClass != null) ? RMICallableStatementServer_Stub.stringClass : (RMICallableStatementServer_Stub.stringClass = loadClass("java.lang.String"))) }));
        	// java.lang.Object as the second type matches setObject(int, Object). The two
        	// following lookups add one and then two int parameters.
        	$method_setObject_78 = (((RMICallableStatementServer_Stub.remotePreparedStatementClass != null) ? RMICallableStatementServer_Stub.remotePreparedStatementClass : (RMICallableStatementServer_Stub.remotePreparedStatementClass = loadClass("com.valsalia.sql.rmi.RemotePreparedStatement"))).getMethod("setObject", new Class[] { Integer.TYPE, ((RMICallableStatementServer_Stub.objectClass != null) ? RMICallableStatementServer_Stub.objectClass : (RMICallableStatementServer_Stub.objectClass = loadClass("java.lang.Object"))) }));
        	$method_setObject_79 = (((RMICallableStatementServer_Stub.remotePreparedStatementClass != null) ? RMICallableStatementServer_Stub.remotePreparedStatementClass : (RMICallableStatementServer_Stub.remotePreparedStatementClass = loadClass("com.valsalia.sql.rmi.RemotePreparedStatement"))).getMethod("setObject", new Class[] { Integer.TYPE, ((RMICallableStatementServer_Stub.objectClass != null) ? RMICallableStatementServer_Stub.objectClass : (RMICallableStatementServer_Stub.objectClass = loadClass("java.lang.Object"))), Integer.TYPE }));
        	$method_setObject_80 = (((RMICallableStatementServer_Stub.remotePreparedStatementClass != null) ? RMICallableStatementServer_Stub.remotePreparedStatementClass : (RMICallableStatementServer_Stub.remotePreparedStatementClass = loadClass("com.valsalia.sql.rmi.RemotePreparedStatement"))).getMethod("setObject", new Class[] { Integer.TYPE, ((RMICallableStatementServer_Stub.objectClass != null) ? RMICallableStatementServer_Stub.objectClass : (RMICallableStatementServer_Stub.objectClass = loadClass("java.lang.Object"))), Integer.TYPE, Integer.TYPE }));
        	$method_setQueryTimeout_81 = (((RMICallableStatementServer_Stub.remoteStatementClass != null) ? RMICallableStatementServer_Stub.remoteStatementClass : (RMICallableStatementServer_Stub.remoteStatementClass = loadClass("com.valsalia.sql.rmi.RemoteStatement"))).getMethod("setQueryTimeout", new Class[] { Integer.TYPE }));
        	$method_setRef_82 = (((RMICallableStatementServer_Stub.remotePreparedStatementClass != null) ? RMICallableStatementServer_Stub.remotePreparedStatementClass : (RMICallableStatementServer_Stub.remotePreparedStatementClass = loadClass("com.valsalia.sql.rmi.RemotePreparedStatement"))).getMethod("setRef", new Class[] { Integer.TYPE, ((RMICallableStatementServer_Stub.refClass != null) ? RMICallableStatementServer_Stub.refClass : (RMICallableStatementServer_Stub.refClass = loadClass("java.sql.Ref"))) }));
        	$method_setShort_83 = (((RMICallableStatementServer_Stub.remotePreparedStatementClass != null) ? RMICallableStatementServer_Stub.remotePreparedStatementClass : (RMICallableStatementServer_Stub.remotePreparedStatementClass = loadClass("com.valsalia.sql.rmi.RemotePreparedStatement"))).getMethod("setShort", new Class[] { Integer.TYPE, Short.TYPE }));
        	$method_setString_84 = (((RMICallableStatementServer_Stub.remotePreparedStatementClass != null) ? RMICallableStatementServer_Stub.remotePreparedStatementClass : (RMICallableStatementServer_Stub.remotePreparedStatementClass = loadClass("com.valsalia.sql.rmi.RemotePreparedStatement"))).getMethod("setString", new Class[] { Integer.TYPE, ((RMICallableStatementServer_Stub.stringClass != null) ? RMICallableStatementServer_Stub.stringClass : (RMICallableStatementServer_Stub.stringClass = loadClass("java.lang.String"))) }));
        	$method_setTime_85 = (((RMICallableStatementServer_Stub.remotePreparedStatementClass != null) ? RMICallableStatementServer_Stub.remotePreparedStatementClass : (RMICallableStatementServer_Stub.remotePreparedStatementClass = loadClass("com.valsalia.sql.rmi.RemotePreparedStatement"))).getMethod("setTime", new Class[] { Integer.TYPE, ((RMICallableStatementServer_Stub.timeClass != null) ? RMICallableStatementServer_Stub.timeClass : (RMICallableStatementServer_Stub.timeClass = loadClass("java.sql.Time"))) }));
        	$method_setTime_86 = (((RMICallableStatementServer_Stub.remotePreparedStatementClass != null) ? RMICallableStatementServer_Stub.remotePreparedStatementClass : (RMICallableStatementServer_Stub.remotePreparedStatementClass = loadClass("com.valsalia.sql.rmi.RemotePreparedStatement"))).getMethod("setTime", new Class[] { Integer.TYPE, ((RMICallableStatementServer_Stub.timeClass != null) ? RMICallableStatementServer_Stub.timeClass : (RMICallableStatementServer_Stub.timeClass = loadClass("java.sql.Time"))), ((RMICallableStatementServer_Stub.calendarClass != null) ? RMICallableStatementServer_Stub.calendarClass : (RMICallableStatementServer_Stub.calendarClass = loadClass("java.util.Calendar"))) }));
        	$method_setTimestamp_87 = (((RMICallableStatementServer_Stub.remotePreparedStatementClass != null) ? RMICallableStatementServer_Stub.remotePreparedStatementClass : (RMICallableStatementServer_Stub.remotePreparedStatementClass = loadClass("com.valsalia.sql.rmi.RemotePreparedStatement"))).getMethod("setTimestamp", new Class[] { Integer.TYPE, ((RMICallableStatementServer_Stub.timestampClass != null) ? RMICallableStatementServer_Stub.timestampClass : (RMICallableStatementServer_Stub.timestampClass = loadClass("java.sql.Timestamp"))) }));
        	$method_setTimestamp_88 = (((RMICallableStatementServer_Stub.remotePreparedStatementClass != null) ? RMICallableStatementServer_Stub.remotePreparedStatementClass : (RMICallableStatementServer_Stub.remotePreparedStatementClass = loadClass("com.valsalia.sql.rmi.RemotePreparedStatement"))).getMethod("setTimestamp", new Class[] { Integer.TYPE, ((RMICallableStatementServer_Stub.timestampClass != null) ? RMICallableStatementServer_Stub.timestampClass : (RMICallableStatementServer_Stub.timestampClass = loadClass("java.sql.Timestamp"))), ((RMICallableStatementServer_Stub.calendarClass != null) ? RMICallableStatementServer_Stub.calendarClass : (RMICallableStatementServer_Stub.calendarClass = loadClass("java.util.Calendar"))) }));
        	// The last lookup; once it returns, every Method field is set, and the catch below
        	// runs only if some lookup failed to match.
        	$method_wasNull_89 = (((RMICallableStatementServer_Stub.remoteCallableStatementClass != null) ? RMICallableStatementServer_Stub.remoteCallableStatementClass : (RMICallableStatementServer_Stub.remoteCallableStatementClass = loadClass("com.valsalia.sql.rmi.RemoteCallableStatement"))).getMethod("wasNull", new Class[] {}));
        } catch (NoSuchMethodException no_such_method_exception) {
        	// An Error thrown from a static initializer propagates unchanged rather than being
        	// wrapped in ExceptionInInitializerError, and after it any further use of this class
        	// in the same loader fails with NoClassDefFoundError. A SecurityException from
        	// getMethod is not caught here and would arrive wrapped in
        	// ExceptionInInitializerError.
        	throw new NoSuchMethodError("stub class initialization failed");
        }
    }
    
    // The RemoteRef identifies the exported server object and how to reach it; every forwarding
    // method calls invoke on it. RemoteObject, a superclass of RemoteStub, bases equals and
    // hashCode on this ref, so two stubs holding equal refs compare equal.
    public RMICallableStatementServer_Stub(RemoteRef ref) {
    	// super(ref) stores the reference in the inherited protected field ref, which is the
    	// stub's only instance state.
    	super(ref);
    }
    
    // Bound to RemotePreparedStatement's addBatch(). The void result of invoke is ignored, but the call still waits for
    // the server's reply, so a server-side SQLException surfaces here.
    @Override
	public void addBatch()
        throws RemoteException, SQLException {
        // The try covers only the invoke call, so every exception handled below comes from
        // marshalling, transport, the server method or unmarshalling.
        try {
        	// A null argument array stands for no arguments, so only the method identity goes out;
        	// invoke returns null for a void method, and that value is dropped.
        	this.ref.invoke(this, $method_addBatch_0, null, 2935608626219641755L);
        } catch (RuntimeException runtime_exception) {

// RuntimeException is caught first so the final Exception clause never wraps it. In the other
// methods, a ClassCastException or NullPointerException from casting or unboxing the reply also
// takes this path and reaches the caller unchanged.
throw runtime_exception;
        } catch (RemoteException remote_exception) {

// RemoteException covers failures to connect, marshal or unmarshal. Rethrowing it unchanged lets
// callers handle transport problems apart from SQL errors.
throw remote_exception;
        } catch (SQLException sql_exception) {

// An SQLException thrown by the server method comes back in the reply and is rethrown by invoke;
// passing it on lets the caller treat it as if this method had thrown it.
throw sql_exception;


        } catch (Exception exception) {

// RemoteRef.invoke is declared to throw Exception, so this clause is needed for the method to
// compile with only its two declared exceptions. UnexpectedException extends RemoteException, so
// callers catching RemoteException see these too. The clauses must keep this order, because Java
// rejects a catch of a subclass placed after its superclass.
throw new UnexpectedException("undeclared checked exception", exception);
        }
    }
    
    // Unlike the no-argument form, this overload is looked up on RemoteStatement. The SQL string is the single
    // array element, and a null string is sent as a null element.
    @Override
	public void addBatch(String string)
        throws RemoteException, SQLException {
        try {
        	// Example: addBatch("DELETE FROM t") sends a one-element array holding that string,
        	// marshalled against the String parameter type of the RemoteStatement overload.
        	this.ref.invoke(this, $method_addBatch_1, new Object[] { string }, 7619638431406324265L);
        } catch (RuntimeException runtime_exception) {

throw runtime_exception;
        } catch (RemoteException remote_exception) {

throw remote_exception;
        } catch (SQLException sql_exception) {

throw sql_exception;


        } catch (Exception exception) {

// An Error is not an Exception, so none of these clauses catch it, and it leaves the method
// unchanged.
throw new UnexpectedException("undeclared checked exception", exception);
        }
    }
    
    // Bound to RemoteStatement's cancel(). It is a separate remote call with its own round trip, so nothing here
    // interrupts a call already in progress on this stub.
    @Override
	public void cancel()
        throws RemoteException, SQLException {
        try {
        	// The call blocks until the server replies, so cancel returns only after the remote
        	// cancel has completed or failed.
        	this.ref.invoke(this, $method_cancel_2, null, -5791435866744698102L);
        } catch (RuntimeException runtime_exception) {

throw runtime_exception;
        } catch (RemoteException remote_exception) {

throw remote_exception;
        } catch (SQLException sql_exception) {

throw sql_exception;


        } catch (Exception exception) {

throw new UnexpectedException("undeclared checked exception", exception);
        }
    }
    
    // This turns the checked ClassNotFoundException into an Error, so the lookups in the static
    // block can call it inside expressions without catching that exception. A class that cannot be
    // found therefore aborts class initialization. Class.forName(String) resolves through the
    // loader that defined this stub, so the three interfaces must be visible to that loader.
    static Class loadClass(String string) {
    	try {
    		// For array classes the name must be in binary form, as with "[B"; a source-style name
    		// such as "byte[]" is not found and would end in NoClassDefFoundError.
    		return Class.forName(string);
    	} catch (ClassNotFoundException classnotfoundexception) {
    		// Only the message of the ClassNotFoundException carries over, not the exception
    		// object itself.
    		throw new NoClassDefFoundError(classnotfoundexception.getMessage());
    	}
    }
    
    // Bound to RemoteStatement's clearBatch(). It carries no arguments, so only the Method and hash pair decides
    // which remote method runs.
    @Override
	public void clearBatch()
        throws RemoteException, SQLException {
        try {
        	// Nothing local is reset. Any batch built by earlier addBatch calls exists only on the
        	// server, so the effect of this call rests entirely with the remote object.
        	this.ref.invoke(this, $method_clearBatch_3, null, 7498885413679809968L);
        } catch (RuntimeException runtime_exception) {

throw runtime_exception;
        } catch (RemoteException remote_exception) {

throw remote_exception;
        } catch (SQLException sql_exception) {

throw sql_exception;


        } catch (Exception exception) {

throw new UnexpectedException("undeclared checked exception", exception);
        }
    }
    
    // Looked up on RemotePreparedStatement, not RemoteStatement, unlike clearBatch and clearWarnings. Keep the lookup on the interface
    // that declares it.
    @Override
	public void clearParameters()
        throws RemoteException, SQLException {
        try {
        	// Values given to the setters below are not kept in this stub, so there is no local
        	// copy to clear, and only the server's parameters are affected.
        	this.ref.invoke(this, $method_clearParameters_4, null, -263608659435997163L);
        } catch (RuntimeException runtime_exception) {

throw runtime_exception;
        } catch (RemoteException remote_exception) {

throw remote_exception;
        } catch (SQLException sql_exception) {

throw sql_exception;


        } catch (Exception exception) {

throw new UnexpectedException("undeclared checked exception", exception);
        }
    }
    
    // Bound to RemoteStatement's clearWarnings(). It has no return value, and failures arrive only as the
    // declared exceptions.
    @Override
	public void clearWarnings()
        throws RemoteException, SQLException {
        try {
        	// No warning is cached here, so a later getWarnings call always goes back to the
        	// server.
        	this.ref.invoke(this, $method_clearWarnings_5, null, 2259553930934852316L);
        } catch (RuntimeException runtime_exception) {

throw runtime_exception;
        } catch (RemoteException remote_exception) {

throw remote_exception;
        } catch (SQLException sql_exception) {

throw sql_exception;


        } catch (Exception exception) {

throw new UnexpectedException("undeclared checked exception", exception);
        }
    }
    
    // Bound to RemoteStatement's close(). A RemoteException here leaves open whether the server closed its
    // object, since the request may or may not have reached it.
    @Override
	public void close()
        throws RemoteException, SQLException {
        try {
        	// Nothing here marks the stub as closed. Later calls are still sent, and how they
        	// behave is up to the server.
        	this.ref.invoke(this, $method_close_6, null, -4742752445160157748L);
        } catch (RuntimeException runtime_exception) {

throw runtime_exception;
        } catch (RemoteException remote_exception) {

throw remote_exception;
        } catch (SQLException sql_exception) {

// A failure to close that arrives as SQLException means the server did receive the request, unlike
// the RemoteException case.
throw sql_exception;


        } catch (Exception exception) {

throw new UnexpectedException("undeclared checked exception", exception);
        }
    }
    
    // RemotePreparedStatement's no-argument execute(). The reply comes back as a Boolean and is unboxed. The cast must
    // name the wrapper of the declared return type, or the call fails with ClassCastException.
    @Override
	public boolean execute()
        throws RemoteException, SQLException {
        try {
        	// Example: a reply of Boolean.TRUE returns true. A null reply would fail the unboxing
        	// with NullPointerException, which the RuntimeException clause rethrows unchanged.
        	return (Boolean)this.ref.invoke(this, $method_execute_7, null, 3463223940847454971L);
        } catch (RuntimeException runtime_exception) {

// A reply that is not a Boolean fails the cast with ClassCastException, and this clause passes it
// on unwrapped.
throw runtime_exception;
        } catch (RemoteException remote_exception) {

throw remote_exception;
        } catch (SQLException sql_exception) {

throw sql_exception;


        } catch (Exception exception) {

throw new UnexpectedException("undeclared checked exception", exception);
        }
    }
    
    // RemoteStatement's execute(String). It shares a name with the no-argument form; the two are told apart only
    // by their Method field and hash.
    @Override
	public boolean execute(String string)
        throws RemoteException, SQLException {
        try {
        	// The SQL text is the only element; the Boolean reply is unboxed as in the no-argument
        	// form, with the same failure on null.
        	return (Boolean)this.ref.invoke(this, $method_execute_8, new Object[] { string }, 5532388664782861499L);
        } catch (RuntimeException runtime_exception) {

throw runtime_exception;
        } catch (RemoteException remote_exception) {

throw remote_exception;
        } catch (SQLException sql_exception) {

throw sql_exception;


        } catch (Exception exception) {

throw new UnexpectedException("undeclared checked exception", exception);
        }
    }
    
    // RemoteStatement's executeBatch(). The reply is cast to int[]; a null reply returns null, and
    // a reply of any other type fails the cast with ClassCastException. The array holds whatever
    // the server put in it; this stub neither checks its length against the number of addBatch
    // calls nor reads its values.
    @Override
	public int[] executeBatch()
        throws RemoteException, SQLException {
        try {
        	// No arguments go out, and the whole int array comes back in a single reply, however
        	// many commands were batched.
        	return (int[])this.ref.invoke(this, $method_executeBatch_9, null, -9084742821887616118L);
        } catch (RuntimeException runtime_exception) {

throw runtime_exception;
        } catch (RemoteException remote_exception) {

throw remote_exception;
        } catch (SQLException sql_exception) {

throw sql_exception;


        } catch (Exception exception) {

throw new UnexpectedException("undeclared checked exception", exception);
        }
    }
    
    // RemotePreparedStatement's no-argument executeQuery(). The reply is cast to RemoteResultSet, so the server must
    // return something that deserializes to that type, such as a stub of an exported result set.
    @Override
	public RemoteResultSet executeQuery()
        throws RemoteException, SQLException {
        try {
        	// A null reply passes the cast and is returned as null, so callers must check before
        	// using the result set.
        	return (RemoteResultSet)this.ref.invoke(this, $method_executeQuery_10, null, 8451020523179502138L);
        } catch (RuntimeException runtime_exception) {

throw runtime_exception;
        } catch (RemoteException remote_exception) {

throw remote_exception;
        } catch (SQLException sql_exception) {

throw sql_exception;


        } catch (Exception exception) {

throw new UnexpectedException("undeclared checked exception", exception);
        }
    }
    
    // RemoteStatement's executeQuery(String), with the SQL text as the only argument. The result cast is the
    // same as for the no-argument form.
    @Override
	public RemoteResultSet executeQuery(String string)
        throws RemoteException, SQLException {
        try {
        	// Example: executeQuery("SELECT 1") sends {"SELECT 1"} and returns the RemoteResultSet
        	// from the reply.
        	return (RemoteResultSet)this.ref.invoke(this, $method_executeQuery_11, new Object[] { string }, 5818576943676558048L);
        } catch (RuntimeException runtime_exception) {

throw runtime_exception;
        } catch (RemoteException remote_exception) {

throw remote_exception;
        } catch (SQLException sql_exception) {

throw sql_exception;


        } catch (Exception exception) {

throw new UnexpectedException("undeclared checked exception", exception);
        }
    }
    
    // RemotePreparedStatement's executeUpdate(). The count comes back as an Integer and is unboxed into the int return.
    @Override
	public int executeUpdate()
        throws RemoteException, SQLException {
        try {
        	// A reply that is not an Integer, for example a Long, fails the cast with
        	// ClassCastException instead of being converted.
        	return (Integer)this.ref.invoke(this, $method_executeUpdate_12, null, -5391660131987615760L);
        } catch (RuntimeException runtime_exception) {

throw runtime_exception;
        } catch (RemoteException remote_exception) {

throw remote_exception;
        } catch (SQLException sql_exception) {

throw sql_exception;


        } catch (Exception exception) {

throw new UnexpectedException("undeclared checked exception", exception);
        }
    }
    
    // RemoteStatement's executeUpdate(String). Its hash differs from the no-argument overload, and mixing them
    // up would run the wrong remote method.
    @Override
	public int executeUpdate(String string)
        throws RemoteException, SQLException {
        try {
        	// Example: executeUpdate("UPDATE t SET a = 1") with a reply of Integer 3 returns 3.
        	return (Integer)this.ref.invoke(this, $method_executeUpdate_13, new Object[] { string }, 803751811537573849L);
        } catch (RuntimeException runtime_exception) {

throw runtime_exception;
        } catch (RemoteException remote_exception) {

throw remote_exception;
        } catch (SQLException sql_exception) {

throw sql_exception;


        } catch (Exception exception) {

throw new UnexpectedException("undeclared checked exception", exception);
        }
    }
    
    
    // RemoteCallableStatement's findParameter(String). The returned int is passed through unchanged; no range check
    // happens here.
    @Override
	public int findParameter(String string)
            throws RemoteException, SQLException {
        try {
        	// The name travels as a String element. A null name is sent as a null element, and no
        	// check on it happens in this stub.
        	return (Integer)this.ref.invoke(this, $method_findParameter_14, new Object[] { string }, 5663969283117331602L);
        } catch (RuntimeException runtime_exception) {

throw runtime_exception;
        } catch (RemoteException remote_exception) {

throw remote_exception;
        } catch (SQLException sql_exception) {

throw sql_exception;


        } catch (Exception exception) {

throw new UnexpectedException("undeclared checked exception", exception);
        }
    }
    
    
    // RemoteCallableStatement's getArray(int). The index is boxed to ride in the Object[] and unboxed by the ref against
    // the int parameter type.
    @Override
	public Array getArray(int parameterIndex)
            throws RemoteException, SQLException {
        try {
        	// The reply must deserialize here as a java.sql.Array to pass the cast; a null reply
        	// returns null.
        	return (Array)this.ref.invoke(this, $method_getArray_15, new Object[] { new Integer(parameterIndex) }, -7792963042823488397L);
        } catch (RuntimeException runtime_exception) {

throw runtime_exception;
        } catch (RemoteException remote_exception) {

throw remote_exception;
        } catch (SQLException sql_exception) {

throw sql_exception;


        } catch (Exception exception) {

throw new UnexpectedException("undeclared checked exception", exception);
        }
    }
    
    
    // RemoteCallableStatement's single-argument getBigDecimal. The BigDecimal arrives by value; a null reply passes
    // through the cast as null.
    @Override
	public BigDecimal getBigDecimal(int parameterIndex)
            throws RemoteException, SQLException {
        try {
        	// Example: getBigDecimal(1) sends {Integer 1}, and a reply of BigDecimal 12.50 is
        	// returned as that object, scale included.
        	return (BigDecimal)this.ref.invoke(this, $method_getBigDecimal_16, new Object[] { new Integer(parameterIndex) }, -5154625133273116701L);
        } catch (RuntimeException runtime_exception) {

throw runtime_exception;
        } catch (RemoteException remote_exception) {

throw remote_exception;
        } catch (SQLException sql_exception) {

throw sql_exception;


        } catch (Exception exception) {

throw new UnexpectedException("undeclared checked exception", exception);
        }
    }
    
    
    // RemoteCallableStatement's getBigDecimal with a scale. The two ints are boxed in the order
    // index, scale, so getBigDecimal(3, 2) sends {Integer 3, Integer 2}. No rounding happens in
    // this stub; the returned BigDecimal is whatever the reply holds, and a null reply returns
    // null.
    @Override
	public BigDecimal getBigDecimal(int parameterIndex, int scale)
            throws RemoteException, SQLException {
        try {
        	return (BigDecimal)this.ref.invoke(this, $method_getBigDecimal_17, new Object[] { new Integer(parameterIndex), new Integer(scale) }, -5626884581796122666L);
        } catch (RuntimeException runtime_exception) {

throw runtime_exception;
        } catch (RemoteException remote_exception) {

throw remote_exception;
        } catch (SQLException sql_exception) {

throw sql_exception;


        } catch (Exception exception) {

throw new UnexpectedException("undeclared checked exception", exception);
        }
    }
    
    
    // RemoteCallableStatement's getBlob(int). The returned object must deserialize on this side as a Blob, or the cast
    // fails with ClassCastException.
    @Override
	public Blob getBlob(int parameterIndex)
            throws RemoteException, SQLException {
        try {
        	// A null reply passes the cast as null; only a non-null object of another type fails.
        	return (Blob)this.ref.invoke(this, $method_getBlob_18, new Object[] { new Integer(parameterIndex) }, 5574161282095129302L);
        } catch (RuntimeException runtime_exception) {

throw runtime_exception;
        } catch (RemoteException remote_exception) {

throw remote_exception;
        } catch (SQLException sql_exception) {

throw sql_exception;


        } catch (Exception exception) {

throw new UnexpectedException("undeclared checked exception", exception);
        }
    }
    
    
    // RemoteCallableStatement's getBoolean(int). The cast is to Boolean, matching the primitive boolean return.
    @Override
	public boolean getBoolean(int parameterIndex)
            throws RemoteException, SQLException {
        try {
        	// With a null reply, unboxing throws NullPointerException, which leaves through the
        	// RuntimeException clause unchanged.
        	return (Boolean)this.ref.invoke(this, $method_getBoolean_19, new Object[] { new Integer(parameterIndex) }, -4412255921050944242L);
        } catch (RuntimeException runtime_exception) {

throw runtime_exception;
        } catch (RemoteException remote_exception) {

throw remote_exception;
        } catch (SQLException sql_exception) {

throw sql_exception;


        } catch (Exception exception) {

throw new UnexpectedException("undeclared checked exception", exception);
        }
    }
    
    
    // RemoteCallableStatement's getByte(int). The reply must be a Byte exactly; an Integer holding
    // a small number still fails the cast with ClassCastException. Example: getByte(4) with a
    // reply of Byte -1 returns -1.
    @Override
	public byte getByte(int parameterIndex)
                      throws RemoteException, SQLException {
        try {
        	return (Byte)this.ref.invoke(this, $method_getByte_20, new Object[] { new Integer(parameterIndex) }, -1772303693069577240L);
        } catch (RuntimeException runtime_exception) {

throw runtime_exception;
        } catch (RemoteException remote_exception) {

throw remote_exception;
        } catch (SQLException sql_exception) {

throw sql_exception;


        } catch (Exception exception) {

throw new UnexpectedException("undeclared checked exception", exception);
        }
    }
    
    
    // RemoteCallableStatement's getBytes(int). The array arrives as a fresh deserialized copy owned by the caller.
    @Override
	public byte[] getBytes(int parameterIndex)
                              throws RemoteException, SQLException {
        try {
        	// Arrays need no unboxing, so a null reply is returned as null.
        	return (byte[])this.ref.invoke(this, $method_getBytes_21, new Object[] { new Integer(parameterIndex) }, 8960337841029353676L);
        } catch (RuntimeException runtime_exception) {

throw runtime_exception;
        } catch (RemoteException remote_exception) {

throw remote_exception;
        } catch (SQLException sql_exception) {

throw sql_exception;


        } catch (Exception exception) {

throw new UnexpectedException("undeclared checked exception", exception);
        }
    }
    
    
    // RemoteCallableStatement's getClob(int). Like getBlob, it relies on the reply deserializing as the declared
    // interface type.
    @Override
	public Clob getClob(int parameterIndex)
            throws RemoteException, SQLException {
        try {
        	// Example: getClob(2) sends {Integer 2}, and a null reply is returned as null.
        	return (Clob)this.ref.invoke(this, $method_getClob_22, new Object[] { new Integer(parameterIndex) }, 754673962981092252L);
        } catch (RuntimeException runtime_exception) {

throw runtime_exception;
        } catch (RemoteException remote_exception) {

throw remote_exception;
        } catch (SQLException sql_exception) {

throw sql_exception;


        } catch (Exception exception) {

throw new UnexpectedException("undeclared checked exception", exception);
        }
    }
    
    
    // RemoteStatement's getConnection(). The reply is cast to RemoteConnection, so the server must send an
    // object of that type, such as a stub.
    @Override
	public RemoteConnection getConnection()
                               throws RemoteException, SQLException {
        try {
        	// A null reply returns null. No connection reference is kept between calls, so each
        	// call asks the server again.
        	return (RemoteConnection)this.ref.invoke(this, $method_getConnection_23, null, 2740252120041270324L);
        } catch (RuntimeException runtime_exception) {

throw runtime_exception;
        } catch (RemoteException remote_exception) {

throw remote_exception;
        } catch (SQLException sql_exception) {

throw sql_exception;


        } catch (Exception exception) {

throw new UnexpectedException("undeclared checked exception", exception);
        }
    }
    
    
    // RemoteCallableStatement's getDate(int). It is a distinct overload from the Calendar form below, with its own
    // Method and hash.
    @Override
	public Date getDate(int parameterIndex)
                        throws RemoteException, SQLException {
        try {
        	// The cast is to java.sql.Date, so a reply that is only a java.util.Date fails with
        	// ClassCastException.
        	return (Date)this.ref.invoke(this, $method_getDate_24, new Object[] { new Integer(parameterIndex) }, 1190259894752840637L);
        } catch (RuntimeException runtime_exception) {

throw runtime_exception;
        } catch (RemoteException remote_exception) {

throw remote_exception;
        } catch (SQLException sql_exception) {

throw sql_exception;


        } catch (Exception exception) {

throw new UnexpectedException("undeclared checked exception", exception);
        }
    }
    
    
    // RemoteCallableStatement's getDate with a Calendar. The Calendar goes out as the second
    // element after the boxed index, so it must be serializable. It is not a remote object, so the
    // server works on its own deserialized copy, and any change it makes is not seen in the
    // caller's Calendar. A null Calendar is sent as a null element.
    @Override
	public Date getDate(int parameterIndex, Calendar calendar)
	
            throws RemoteException, SQLException {
        try {
        	// Example: getDate(1, cal) sends {Integer 1, cal} and returns the java.sql.Date from
        	// the reply, or null.
        	return (Date)this.ref.invoke(this, $method_getDate_25, new Object[] { new Integer(parameterIndex), calendar }, 3667682814855678794L);
        } catch (RuntimeException runtime_exception) {

throw runtime_exception;
        } catch (RemoteException remote_exception) {

throw remote_exception;
        } catch (SQLException sql_exception) {

throw sql_exception;


        } catch (Exception exception) {

throw new UnexpectedException("undeclared checked exception", exception);
        }
    }
    
    
    // RemoteCallableStatement's getDouble(int). The reply is cast to Double and unboxed.
    @Override
	public double getDouble(int parameterIndex)
                        throws RemoteException, SQLException {
        try {
        	// Example: a reply of Double 2.5 returns 2.5; a null reply throws NullPointerException
        	// on unboxing.
        	return (Double)this.ref.invoke(this, $method_getDouble_26, new Object[] { new Integer(parameterIndex) }, 1654380363545533473L);
        } catch (RuntimeException runtime_exception) {

throw runtime_exception;
        } catch (RemoteException remote_exception) {

throw remote_exception;
        } catch (SQLException sql_exception) {

throw sql_exception;


        } catch (Exception exception) {

throw new UnexpectedException("undeclared checked exception", exception);
        }
    }
    
    
    // RemoteStatement's getFetchDirection(). The Integer reply becomes the int return.
    @Override
	public int getFetchDirection()
                          throws RemoteException, SQLException {
        try {
        	// The value is returned as the server sends it, with no mapping to or check against
        	// the ResultSet fetch-direction constants.
        	return (Integer)this.ref.invoke(this, $method_getFetchDirection_27, null, -3078175118119056800L);
        } catch (RuntimeException runtime_exception) {

throw runtime_exception;
        } catch (RemoteException remote_exception) {

throw remote_exception;
        } catch (SQLException sql_exception) {

throw sql_exception;


        } catch (Exception exception) {

throw new UnexpectedException("undeclared checked exception", exception);
        }
    }
    
    
    // RemoteStatement's getFetchSize(). Same reply handling as getFetchDirection, with its own hash.
    @Override
	public int getFetchSize()
                     throws RemoteException, SQLException {
        try {
        	// The row count comes back as sent; zero or negative values are not treated specially
        	// here.
        	return (Integer)this.ref.invoke(this, $method_getFetchSize_28, null, -5194896717524842417L);
        } catch (RuntimeException runtime_exception) {

throw runtime_exception;
        } catch (RemoteException remote_exception) {

throw remote_exception;
        } catch (SQLException sql_exception) {

throw sql_exception;


        } catch (Exception exception) {

throw new UnexpectedException("undeclared checked exception", exception);
        }
    }
    
    
    // RemoteCallableStatement's getFloat(int). It casts to Float, not Double; the reply must already be a Float.
    @Override
	public float getFloat(int parameterIndex)
                      throws RemoteException, SQLException {
        try {
        	// Example: a Float 1.5 reply returns 1.5f, while a Double 1.5 reply throws
        	// ClassCastException.
        	return (Float)this.ref.invoke(this, $method_getFloat_29, new Object[] { new Integer(parameterIndex) }, -8219364703771114119L);
        } catch (RuntimeException runtime_exception) {

throw runtime_exception;
        } catch (RemoteException remote_exception) {

throw remote_exception;
        } catch (SQLException sql_exception) {

throw sql_exception;


        } catch (Exception exception) {

throw new UnexpectedException("undeclared checked exception", exception);
        }
    }
    
    
    // RemoteCallableStatement's getInt(int). Example: getInt(2) sends {Integer 2}, and an Integer 7 reply returns 7.
    @Override
	public int getInt(int parameterIndex)
            throws RemoteException, SQLException {
        try {
        	// Whether the value read was SQL NULL is not part of this reply; callers learn it
        	// through a separate wasNull call.
        	return (Integer)this.ref.invoke(this, $method_getInt_30, new Object[] { new Integer(parameterIndex) }, 5407447468572015483L);
        } catch (RuntimeException runtime_exception) {

throw runtime_exception;
        } catch (RemoteException remote_exception) {

throw remote_exception;
        } catch (SQLException sql_exception) {

throw sql_exception;


        } catch (Exception exception) {

throw new UnexpectedException("undeclared checked exception", exception);
        }
    }
    
    
    // RemoteCallableStatement's getLong(int). The index still travels as an Integer while the
    // reply is cast to Long, and an Integer reply would fail that cast. Example: getLong(1) with a
    // reply of Long 9000000000 returns 9000000000, a value that would not fit in an int.
    @Override
	public long getLong(int parameterIndex)
            throws RemoteException, SQLException {
        try {
        	return (Long)this.ref.invoke(this, $method_getLong_31, new Object[] { new Integer(parameterIndex) }, -1629083319047967793L);
        } catch (RuntimeException runtime_exception) {

throw runtime_exception;
        } catch (RemoteException remote_exception) {

throw remote_exception;
        } catch (SQLException sql_exception) {

throw sql_exception;


        } catch (Exception exception) {

throw new UnexpectedException("undeclared checked exception", exception);
        }
    }
    
    
    // RemoteStatement's getMaxFieldSize(). It has no arguments, so null goes in the argument slot.
    @Override
	public int getMaxFieldSize()
                                    throws RemoteException, SQLException {
        try {
        	// The Integer reply is unboxed, and a zero value passes through as sent.
        	return (Integer)this.ref.invoke(this, $method_getMaxFieldSize_32, null, -2168767763294312415L);
        } catch (RuntimeException runtime_exception) {

throw runtime_exception;
        } catch (RemoteException remote_exception) {

throw remote_exception;
        } catch (SQLException sql_exception) {

throw sql_exception;


        } catch (Exception exception) {

throw new UnexpectedException("undeclared checked exception", exception);
        }
    }
    
    
    // RemoteStatement's getMaxRows(). The Integer reply is unboxed into the int return.
    @Override
	public int getMaxRows()
                           throws RemoteException, SQLException {
        try {
        	// A reply of Integer 0 returns 0; this stub gives zero no special meaning.
        	return (Integer)this.ref.invoke(this, $method_getMaxRows_33, null, 5635466899228813792L);
        } catch (RuntimeException runtime_exception) {

throw runtime_exception;
        } catch (RemoteException remote_exception) {

throw remote_exception;
        } catch (SQLException sql_exception) {

throw sql_exception;


        } catch (Exception exception) {

throw new UnexpectedException("undeclared checked exception", exception);
        }
    }
    
    
    // Looked up on RemotePreparedStatement. The reply is cast to RemoteResultSetMetaData.
    @Override
	public RemoteResultSetMetaData getMetaData()
                                throws RemoteException, SQLException {
        try {
        	// A null reply returns null; any other object must be a RemoteResultSetMetaData to
        	// pass the cast.
        	return (RemoteResultSetMetaData)this.ref.invoke(this, $method_getMetaData_34, null, 3585619626107918396L);
        } catch (RuntimeException runtime_exception) {

throw runtime_exception;
        } catch (RemoteException remote_exception) {

throw remote_exception;
        } catch (SQLException sql_exception) {

throw sql_exception;


        } catch (Exception exception) {

throw new UnexpectedException("undeclared checked exception", exception);
        }
    }
    
    
    // RemoteStatement's getMoreResults(). The Boolean reply is unboxed into the boolean return.
    @Override
	public boolean getMoreResults()
        throws RemoteException, SQLException {
        try {
        	// The stub keeps no result state, so whatever this call changes on the server, a
        	// following getResultSet or getUpdateCount asks the server again.
        	return (Boolean)this.ref.invoke(this, $method_getMoreResults_35, null, 1134324667818227001L);
        } catch (RuntimeException runtime_exception) {

throw runtime_exception;
        } catch (RemoteException remote_exception) {

throw remote_exception;
        } catch (SQLException sql_exception) {

throw sql_exception;


        } catch (Exception exception) {

throw new UnexpectedException("undeclared checked exception", exception);
        }
    }
    
    
    // RemoteCallableStatement's getObject(int). The reply is returned without a cast, so any
    // deserialized object, or null, reaches the caller. The reply's class must be loadable on this
    // side, or unmarshalling fails with a RemoteException.
    @Override
	public Object getObject(int parameterIndex)
            throws RemoteException, SQLException {
        try {
        	// Example: getObject(5) sends {Integer 5} and returns the deserialized reply as a
        	// plain Object.
        	return this.ref.invoke(this, $method_getObject_36, new Object[] { new Integer(parameterIndex) }, -3758744563710569865L);
        } catch (RuntimeException runtime_exception) {

throw runtime_exception;
        } catch (RemoteException remote_exception) {

throw remote_exception;
        } catch (SQLException sql_exception) {

throw sql_exception;


        } catch (Exception exception) {

throw new UnexpectedException("undeclared checked exception", exception);
        }
    }
    
    
    // RemoteCallableStatement's getObject with a type map. The raw Map goes out as the second
    // element after the boxed index, so the map and its contents must be serializable, and the
    // server receives its own copy. As in the one-argument form, the reply is returned uncast.
    @Override
	public Object getObject(int parameterIndex, Map typeMap)
            throws RemoteException, SQLException {
        try {
        	// A null typeMap is sent as a null element; no check happens here.
        	return this.ref.invoke(this, $method_getObject_37, new Object[] { new Integer(parameterIndex), typeMap }, 7327199046149765838L);
        } catch (RuntimeException runtime_exception) {

throw runtime_exception;
        } catch (RemoteException remote_exception) {

throw remote_exception;
        } catch (SQLException sql_exception) {

throw sql_exception;


        } catch (Exception exception) {

throw new UnexpectedException("undeclared checked exception", exception);
        }
    }
    
    
    // RemoteStatement's getQueryTimeout(). The Integer reply is unboxed into the int return.
    @Override
	public int getQueryTimeout()
                                    throws RemoteException, SQLException {
        try {
        	// Example: a reply of Integer 30 returns 30.
        	return (Integer)this.ref.invoke(this, $method_getQueryTimeout_38, null, -5292570273248889913L);
        } catch (RuntimeException runtime_exception) {

throw runtime_exception;
        } catch (RemoteException remote_exception) {

throw remote_exception;
        } catch (SQLException sql_exception) {

throw sql_exception;


        } catch (Exception exception) {

throw new UnexpectedException("undeclared checked exception", exception);
        }
    }
    
    
    // RemoteCallableStatement's getRef(int). The reply must deserialize as a java.sql.Ref to pass the cast.
    @Override
	public Ref getRef(int parameterIndex)
                      throws RemoteException, SQLException {
        try {
        	// A null reply returns null; only a non-null reply of another type fails the cast.
        	return (Ref)this.ref.invoke(this, $method_getRef_39, new Object[] { new Integer(parameterIndex) }, 9110741791615466032L);
        } catch (RuntimeException runtime_exception) {

throw runtime_exception;
        } catch (RemoteException remote_exception) {

throw remote_exception;
        } catch (SQLException sql_exception) {

throw sql_exception;


        } catch (Exception exception) {

throw new UnexpectedException("undeclared checked exception", exception);
        }
    }
    
    
    // RemoteStatement's getResultSet(). The reply has the same RemoteResultSet cast as executeQuery.
    @Override
	public RemoteResultSet getResultSet()
                             throws RemoteException, SQLException {
        try {
        	// A null reply is returned as null, which callers must handle before using the result
        	// set.
        	return (RemoteResultSet)this.ref.invoke(this, $method_getResultSet_40, null, 3327553810953102251L);
        } catch (RuntimeException runtime_exception) {

throw runtime_exception;
        } catch (RemoteException remote_exception) {

throw remote_exception;
        } catch (SQLException sql_exception) {

throw sql_exception;


        } catch (Exception exception) {

throw new UnexpectedException("undeclared checked exception", exception);
        }
    }
    
    
    // RemoteStatement's getResultSetConcurrency(). The Integer reply is unboxed into the int return.
    @Override
	public int getResultSetConcurrency()
                                throws RemoteException, SQLException {
        try {
        	// The int is returned as sent, with no check against the ResultSet concurrency
        	// constants.
        	return (Integer)this.ref.invoke(this, $method_getResultSetConcurrency_41, null, -4049153649832076392L);
        } catch (RuntimeException runtime_exception) {

throw runtime_exception;
        } catch (RemoteException remote_exception) {

throw remote_exception;
        } catch (SQLException sql_exception) {

throw sql_exception;


        } catch (Exception exception) {

throw new UnexpectedException("undeclared checked exception", exception);
        }
    }
    
    
    // RemoteStatement's getResultSetType(). It has its own hash even though it shares a shape with the
    // neighbouring int getters.
    @Override
	public int getResultSetType()
                         throws RemoteException, SQLException {
        try {
        	// The int is returned as sent, with no check against the ResultSet type constants.
        	return (Integer)this.ref.invoke(this, $method_getResultSetType_42, null, -6921553211959228000L);
        } catch (RuntimeException runtime_exception) {

throw runtime_exception;
        } catch (RemoteException remote_exception) {

throw remote_exception;
        } catch (SQLException sql_exception) {

throw sql_exception;


        } catch (Exception exception) {

throw new UnexpectedException("undeclared checked exception", exception);
        }
    }
    
    
    // RemoteCallableStatement's getShort(int). It casts to Short; the reply wrapper type must match exactly.
    @Override
	public short getShort(int parameterIndex)
                      throws RemoteException, SQLException {
        try {
        	// Example: getShort(2) with a reply of Short 300 returns 300.
        	return (Short)this.ref.invoke(this, $method_getShort_43, new Object[] { new Integer(parameterIndex) }, -1863147783098317618L);
        } catch (RuntimeException runtime_exception) {

throw runtime_exception;
        } catch (RemoteException remote_exception) {

throw remote_exception;
        } catch (SQLException sql_exception) {

throw sql_exception;


        } catch (Exception exception) {

throw new UnexpectedException("undeclared checked exception", exception);
        }
    }
    
    
    // RemoteCallableStatement's getString(int). A null reply is returned as null, since String needs no unboxing.
    @Override
	public String getString(int parameterIndex)
            throws RemoteException, SQLException {
        try {
        	// Example: getString(1) sends {Integer 1}, and a reply of "abc" returns "abc".
        	return (String)this.ref.invoke(this, $method_getString_44, new Object[] { new Integer(parameterIndex) }, -4434556081578011009L);
        } catch (RuntimeException runtime_exception) {

throw runtime_exception;
        } catch (RemoteException remote_exception) {

throw remote_exception;
        } catch (SQLException sql_exception) {

throw sql_exception;


        } catch (Exception exception) {

throw new UnexpectedException("undeclared checked exception", exception);
        }
    }
    
    
    // RemoteCallableStatement's getTime(int). It is separate from the Calendar overload that follows.
    @Override
	public Time getTime(int parameterIndex)
                        throws RemoteException, SQLException {
        try {
        	// The reply must be a java.sql.Time; a null reply returns null.
        	return (Time)this.ref.invoke(this, $method_getTime_45, new Object[] { new Integer(parameterIndex) }, 528775739811492159L);
        } catch (RuntimeException runtime_exception) {

throw runtime_exception;
        } catch (RemoteException remote_exception) {

throw remote_exception;
        } catch (SQLException sql_exception) {

throw sql_exception;


        } catch (Exception exception) {

throw new UnexpectedException("undeclared checked exception", exception);
        }
    }
    
    
    // RemoteCallableStatement's getTime with a Calendar. The index and the Calendar go out in that
    // order, matching the {int, Calendar} types resolved in the static block. The Calendar must be
    // serializable to marshal, and a null one is sent as a null element.
    @Override
	public Time getTime(int parameterIndex, Calendar calendar)
                                         throws RemoteException, SQLException {
        try {
        	// Example: getTime(2, cal) sends {Integer 2, cal} and returns the Time from the reply,
        	// or null.
        	return (Time)this.ref.invoke(this, $method_getTime_46, new Object[] { new Integer(parameterIndex), calendar }, -1212845872071587933L);
        } catch (RuntimeException runtime_exception) {

throw runtime_exception;
        } catch (RemoteException remote_exception) {

throw remote_exception;
        } catch (SQLException sql_exception) {

throw sql_exception;


        } catch (Exception exception) {

throw new UnexpectedException("undeclared checked exception", exception);
        }
    }
    
    
    // RemoteCallableStatement's getTimestamp(int). The reply is cast to java.sql.Timestamp.
    @Override
	public Timestamp getTimestamp(int parameterIndex)
                              throws RemoteException, SQLException {
        try {
        	// A null reply returns null; a java.util.Date that is not a Timestamp would fail the
        	// cast.
        	return (Timestamp)this.ref.invoke(this, $method_getTimestamp_47, new Object[] { new Integer(parameterIndex) }, 430588490300014049L);
        } catch (RuntimeException runtime_exception) {

throw runtime_exception;
        } catch (RemoteException remote_exception) {

throw remote_exception;
        } catch (SQLException sql_exception) {

throw sql_exception;


        } catch (Exception exception) {

throw new UnexpectedException("undeclared checked exception", exception);
        }
    }
    
    
    // RemoteCallableStatement's getTimestamp with a Calendar. It has its own Method and hash,
    // distinct from the one-argument form, and sends {boxed index, Calendar}. The reply is cast to
    // java.sql.Timestamp, and null passes through.
    @Override
	public Timestamp getTimestamp(int parameterIndex, Calendar calendar)
                                        throws RemoteException, SQLException {
        try {
        	return (Timestamp)this.ref.invoke(this, $method_getTimestamp_48, new Object[] { new Integer(parameterIndex), calendar }, 4663340503151994137L);
        } catch (RuntimeException runtime_exception) {

throw runtime_exception;
        } catch (RemoteException remote_exception) {

throw remote_exception;
        } catch (SQLException sql_exception) {

throw sql_exception;


        } catch (Exception exception) {

throw new UnexpectedException("undeclared checked exception", exception);
        }
    }
    
    
    // RemoteStatement's getUpdateCount(). The Integer reply is unboxed into the int return.
    @Override
	public int getUpdateCount()
                                 throws RemoteException, SQLException {
        try {
        	// Example: a reply of Integer -1 returns -1, unchanged by this stub.
        	return (Integer)this.ref.invoke(this, $method_getUpdateCount_49, null, -3543275723129294490L);
        } catch (RuntimeException runtime_exception) {

throw runtime_exception;
        } catch (RemoteException remote_exception) {

throw remote_exception;
        } catch (SQLException sql_exception) {

throw sql_exception;


        } catch (Exception exception) {

throw new UnexpectedException("undeclared checked exception", exception);
        }
    }
    
    
    // RemoteStatement's getWarnings(). Although SQLWarning extends SQLException, here it is a
    // return value, not a thrown exception, so none of the catch clauses see it. A null reply
    // returns null.
    @Override
	public SQLWarning getWarnings()
                            throws RemoteException, SQLException {
        try {
        	// The reply is cast to SQLWarning, so a plain SQLException in the reply would fail
        	// with ClassCastException.
        	return (SQLWarning)this.ref.invoke(this, $method_getWarnings_50, null, -5833290953717806512L);
        } catch (RuntimeException runtime_exception) {

throw runtime_exception;
        } catch (RemoteException remote_exception) {

throw remote_exception;
        } catch (SQLException sql_exception) {

throw sql_exception;


        } catch (Exception exception) {

throw new UnexpectedException("undeclared checked exception", exception);
        }
    }
    
    
    // RemoteCallableStatement's two-int registerOutParameter. The order is index, then sqlType; both are int, so a swap
    // would not be caught by the types.
    @Override
	public void registerOutParameter(int parameterIndex, int sqlType)
            throws RemoteException, SQLException { try {
    	// Example: registerOutParameter(2, sqlType) sends {Integer 2, boxed sqlType}, and the ref
    	// writes both back as ints according to the resolved parameter types.
    	this.ref.invoke(this, $method_registerOutParameter_51, new Object[] { new Integer(parameterIndex), new Integer(sqlType) }, 2111261760301515371L);
    } catch (RuntimeException runtime_exception) { throw runtime_exception; } catch (RemoteException remote_exception) { throw remote_exception; } catch (SQLException sql_exception) { throw sql_exception; } catch (Exception exception) { throw new UnexpectedException("undeclared checked exception",exception); }
}
    
    
    // RemoteCallableStatement's registerOutParameter with a scale. Three ints go out in the order
    // index, sqlType, scale, matching the {int, int, int} lookup. For example, (3, sqlType, 2)
    // sends {Integer 3, boxed sqlType, Integer 2}.
    @Override
	public void registerOutParameter(int parameterIndex, int sqlType, int scale)
                                         throws RemoteException, SQLException { try {
    	this.ref.invoke(this, $method_registerOutParameter_52, new Object[] { new Integer(parameterIndex), new Integer(sqlType), new Integer(scale) }, 1499045283736576572L);
    } catch (RuntimeException runtime_exception) { throw runtime_exception; } catch (RemoteException remote_exception) { throw remote_exception; } catch (SQLException sql_exception) { throw sql_exception; } catch (Exception exception) { throw new UnexpectedException("undeclared checked exception",exception); }
}
    
    
    // RemoteCallableStatement's registerOutParameter with a type name. The first int takes the
    // same position as in the other two overloads, and the String goes last; a null String is sent
    // as a null element.
    @Override
	public void registerOutParameter
    					(int i, int sqlType, String string) throws RemoteException, SQLException { try {
    	this.ref.invoke(this, $method_registerOutParameter_53, new Object[] { new Integer(i), new Integer(sqlType), string }, -1572450688956410223L);
    } catch (RuntimeException runtime_exception) { throw runtime_exception; } catch (RemoteException remote_exception) { throw remote_exception; } catch (SQLException sql_exception) { throw sql_exception; } catch (Exception exception) { throw new UnexpectedException("undeclared checked exception",exception); }
}
    
    
    // Looked up on RemotePreparedStatement. The Array must be serializable or remote; otherwise marshalling fails with a
    // RemoteException and the server never sees the call.
    @Override
	public void setArray(int parameterIndex, Array x)
                  throws RemoteException, SQLException { try {
    	// Example: setArray(1, arr) sends {Integer 1, arr}; a null Array is sent as a null
    	// element.
    	this.ref.invoke(this, $method_setArray_54, new Object[] { new Integer(parameterIndex), x }, -2042776626379691127L);
    } catch (RuntimeException runtime_exception) { throw runtime_exception; } catch (RemoteException remote_exception) { throw remote_exception; } catch (SQLException sql_exception) { throw sql_exception; } catch (Exception exception) { throw new UnexpectedException("undeclared checked exception",exception); }
}
    
    
    // RemotePreparedStatement's setAsciiStream, taking the data as a byte array plus a length. The
    // whole array is serialized whatever len says, and len travels as a separate Integer. For
    // example, a 10-byte array with len 4 sends {boxed index, all 10 bytes, Integer 4}. Nothing
    // here checks len against the array size.
    @Override
	public void setAsciiStream(int parameterIndex, byte[] x, int len)
		throws RemoteException, SQLException { try {
    	// The order index, bytes, length must match the {int, byte[], int} lookup; both ints are
    	// boxed, while the array is passed as is.
    	this.ref.invoke(this, $method_setAsciiStream_55, new Object[] { new Integer(parameterIndex), x, new Integer(len) }, -4906861015302062036L);
    } catch (RuntimeException runtime_exception) { throw runtime_exception; } catch (RemoteException remote_exception) { throw remote_exception; } catch (SQLException sql_exception) { throw sql_exception; } catch (Exception exception) { throw new UnexpectedException("undeclared checked exception",exception); }
}
    
    
    // RemotePreparedStatement's setBigDecimal. A null value is sent as a null element.
    @Override
	public void setBigDecimal(int parameterIndex, BigDecimal x)
                       throws RemoteException, SQLException { try {
    	// Example: setBigDecimal(2, new BigDecimal("1.25")) sends {Integer 2, 1.25}, and the
    	// server receives its own deserialized BigDecimal.
    	this.ref.invoke(this, $method_setBigDecimal_56, new Object[] { new Integer(parameterIndex), x }, -2846217185094030403L);
    } catch (RuntimeException runtime_exception) { throw runtime_exception; } catch (RemoteException remote_exception) { throw remote_exception; } catch (SQLException sql_exception) { throw sql_exception; } catch (Exception exception) { throw new UnexpectedException("undeclared checked exception",exception); }
}
    
    
    // RemotePreparedStatement's setBinaryStream, with the same shape as setAsciiStream but its own
    // Method and hash. The byte array goes out as one serialized object, so a large value costs
    // its full size in a single request.
    @Override
	public void setBinaryStream(int parameterIndex, byte[] x, int len)
                          throws RemoteException, SQLException { try {
    	// A null array is sent as a null element; the length is still boxed and sent.
    	this.ref.invoke(this, $method_setBinaryStream_57, new Object[] { new Integer(parameterIndex), x, new Integer(len) }, 1962696619295250397L);
    } catch (RuntimeException runtime_exception) { throw runtime_exception; } catch (RemoteException remote_exception) { throw remote_exception; } catch (SQLException sql_exception) { throw sql_exception; } catch (Exception exception) { throw new UnexpectedException("undeclared checked exception",exception); }
}
    
    
    // RemotePreparedStatement's setBlob. The Blob must be serializable or remote to marshal.
    @Override
	public void setBlob(int parameterIndex, Blob x)
                 throws RemoteException, SQLException { try {
    	// Example: setBlob(1, b) sends {Integer 1, b}; a null Blob is sent as a null element.
    	this.ref.invoke(this, $method_setBlob_58, new Object[] { new Integer(parameterIndex), x }, -5824188079335701345L);
    } catch (RuntimeException runtime_exception) { throw runtime_exception; } catch (RemoteException remote_exception) { throw remote_exception; } catch (SQLException sql_exception) { throw sql_exception; } catch (Exception exception) { throw new UnexpectedException("undeclared checked exception",exception); }
}
    
    
    // RemotePreparedStatement's setBoolean. The value is boxed with new Boolean, and the ref
    // writes it as a primitive according to the boolean parameter type of the resolved Method.
    // Example: setBoolean(1, true) sends {Integer 1, Boolean true}.
    @Override
	public void setBoolean(int parameterIndex, boolean x)
                   throws RemoteException, SQLException { try {
    	this.ref.invoke(this, $method_setBoolean_59, new Object[] { new Integer(parameterIndex), new Boolean(x) }, 5440659775362843923L);
    } catch (RuntimeException runtime_exception) { throw runtime_exception; } catch (RemoteException remote_exception) { throw remote_exception; } catch (SQLException sql_exception) { throw sql_exception; } catch (Exception exception) { throw new UnexpectedException("undeclared checked exception",exception); }
}
    
    
    // RemotePreparedStatement's setByte. The value is boxed as a Byte, matching the byte parameter
    // type, not widened to Integer. Example: setByte(2, (byte) -5) sends {Integer 2, Byte -5}.
    @Override
	public void setByte(int parameterIndex, byte x)
                 throws RemoteException, SQLException { try {
    	this.ref.invoke(this, $method_setByte_60, new Object[] { new Integer(parameterIndex), new Byte(x) }, 7902529955179421745L);
    } catch (RuntimeException runtime_exception) { throw runtime_exception; } catch (RemoteException remote_exception) { throw remote_exception; } catch (SQLException sql_exception) { throw sql_exception; } catch (Exception exception) { throw new UnexpectedException("undeclared checked exception",exception); }
}
    
    
    // RemotePreparedStatement's setBytes. The array is the second element, passed without boxing,
    // and a null array is sent as a null element. It is serialized during the call, so changes the
    // caller makes to it after the call returns do not alter what the server received.
    @Override
	public void setBytes(int parameterIndex, byte[] x)
                  throws RemoteException, SQLException { try {
    	this.ref.invoke(this, $method_setBytes_61, new Object[] { new Integer(parameterIndex), x }, -2701269109390828654L);
    } catch (RuntimeException runtime_exception) { throw runtime_exception; } catch (RemoteException remote_exception) { throw remote_exception; } catch (SQLException sql_exception) { throw sql_exception; } catch (Exception exception) { throw new UnexpectedException("undeclared checked exception",exception); }
}
    
    
    // RemotePreparedStatement's setCharacterStream, taking a char array plus a length instead of a
    // reader. As with the byte-array setters, the full array is sent and len goes separately as an
    // Integer, with no check here that it fits the array.
    @Override
	public void setCharacterStream(int parameterIndex, char[] x, int len)
                          throws RemoteException, SQLException { try {
    	this.ref.invoke(this, $method_setCharacterStream_62, new Object[] { new Integer(parameterIndex), x, new Integer(len) }, 6090483137021695745L);
    } catch (RuntimeException runtime_exception) { throw runtime_exception; } catch (RemoteException remote_exception) { throw remote_exception; } catch (SQLException sql_exception) { throw sql_exception; } catch (Exception exception) { throw new UnexpectedException("undeclared checked exception",exception); }
}
    
    
    // RemotePreparedStatement's setClob. Same marshalling rule as setBlob.
    @Override
	public void setClob(int parameterIndex, Clob x)
                 throws RemoteException, SQLException { try {
    	// Example: setClob(3, c) sends {Integer 3, c}; a null Clob is sent as a null element.
    	this.ref.invoke(this, $method_setClob_63, new Object[] { new Integer(parameterIndex), x }, 2555432409882068199L);
    } catch (RuntimeException runtime_exception) { throw runtime_exception; } catch (RemoteException remote_exception) { throw remote_exception; } catch (SQLException sql_exception) { throw sql_exception; } catch (Exception exception) { throw new UnexpectedException("undeclared checked exception",exception); }
}
    
    
    // Looked up on RemoteStatement, not RemotePreparedStatement like the other setters.
    @Override
	public void setCursorName(String name)
                   throws RemoteException, SQLException { try {
    	// Example: setCursorName("c1") sends {"c1"}; the single element is the name, with no index
    	// before it.
    	this.ref.invoke(this, $method_setCursorName_64, new Object[] { name }, 83962109329458467L);
    } catch (RuntimeException runtime_exception) { throw runtime_exception; } catch (RemoteException remote_exception) { throw remote_exception; } catch (SQLException sql_exception) { throw sql_exception; } catch (Exception exception) { throw new UnexpectedException("undeclared checked exception",exception); }
}
    
    
    // RemotePreparedStatement's setDate with two arguments. Its hash is distinct from the Calendar form.
    @Override
	public void setDate(int parameterIndex, Date x)
                 throws RemoteException, SQLException { try {
    	// Example: setDate(1, d) sends {Integer 1, d}; a null date is sent as a null element.
    	this.ref.invoke(this, $method_setDate_65, new Object[] { new Integer(parameterIndex), x }, 5616452370774689450L);
    } catch (RuntimeException runtime_exception) { throw runtime_exception; } catch (RemoteException remote_exception) { throw remote_exception; } catch (SQLException sql_exception) { throw sql_exception; } catch (Exception exception) { throw new UnexpectedException("undeclared checked exception",exception); }
}
    
    
    // RemotePreparedStatement's setDate with a Calendar. Three elements go out in the order index,
    // date, Calendar, matching the {int, java.sql.Date, Calendar} lookup. Either object may be
    // null and is then sent as a null element.
    @Override
	public void setDate(int parameterIndex, Date x, Calendar cal)
                         
                          throws RemoteException, SQLException { try {
    	this.ref.invoke(this, $method_setDate_66, new Object[] { new Integer(parameterIndex), x, cal }, 416598721101576129L);
    } catch (RuntimeException runtime_exception) { throw runtime_exception; } catch (RemoteException remote_exception) { throw remote_exception; } catch (SQLException sql_exception) { throw sql_exception; } catch (Exception exception) { throw new UnexpectedException("undeclared checked exception",exception); }
}
    
    
    // RemotePreparedStatement's setDouble. The value is boxed as a Double, matching the double
    // parameter type. Example: setDouble(1, 0.1) sends {Integer 1, Double 0.1}.
    @Override
	public void setDouble(int parameterIndex, double x)
                   throws RemoteException, SQLException { try {
    	this.ref.invoke(this, $method_setDouble_67, new Object[] { new Integer(parameterIndex), new Double(x) }, 848306165035893574L);
    } catch (RuntimeException runtime_exception) { throw runtime_exception; } catch (RemoteException remote_exception) { throw remote_exception; } catch (SQLException sql_exception) { throw sql_exception; } catch (Exception exception) { throw new UnexpectedException("undeclared checked exception",exception); }
}
    
    
    // RemoteStatement's setEscapeProcessing. The flag is boxed to Boolean.
    @Override
	public void setEscapeProcessing(boolean enable)
                         throws RemoteException, SQLException { try {
    	// Example: setEscapeProcessing(false) sends {Boolean false}, with no index element before
    	// it.
    	this.ref.invoke(this, $method_setEscapeProcessing_68, new Object[] { new Boolean(enable) }, 6726159292182129509L);
    } catch (RuntimeException runtime_exception) { throw runtime_exception; } catch (RemoteException remote_exception) { throw remote_exception; } catch (SQLException sql_exception) { throw sql_exception; } catch (Exception exception) { throw new UnexpectedException("undeclared checked exception",exception); }
}
    
    
    // RemoteStatement's setFetchDirection. The int is passed without a range check here.
    @Override
	public void setFetchDirection(int direction)
                           throws RemoteException, SQLException { try {
    	// Example: setFetchDirection(d) sends {Integer d}; any meaning given to d is applied on
    	// the server.
    	this.ref.invoke(this, $method_setFetchDirection_69, new Object[] { new Integer(direction) }, -6479048970646691135L);
    } catch (RuntimeException runtime_exception) { throw runtime_exception; } catch (RemoteException remote_exception) { throw remote_exception; } catch (SQLException sql_exception) { throw sql_exception; } catch (Exception exception) { throw new UnexpectedException("undeclared checked exception",exception); }
}
    
    
    // RemoteStatement's setFetchSize. Any int, including a negative one, is forwarded unchanged.
    @Override
	public void setFetchSize(int rows)
                  throws RemoteException, SQLException { try {
    	// Example: setFetchSize(50) sends {Integer 50}, and the stub records nothing, so
    	// getFetchSize later asks the server.
    	this.ref.invoke(this, $method_setFetchSize_70, new Object[] { new Integer(rows) }, -5456843570850740908L);
    } catch (RuntimeException runtime_exception) { throw runtime_exception; } catch (RemoteException remote_exception) { throw remote_exception; } catch (SQLException sql_exception) { throw sql_exception; } catch (Exception exception) { throw new UnexpectedException("undeclared checked exception",exception); }
}
    
    
    // RemotePreparedStatement's setFloat. The value is boxed as a Float, matching the float
    // parameter type resolved in the static block. Example: setFloat(3, 1.5f) sends {Integer 3,
    // Float 1.5}.
    @Override
	public void setFloat(int parameterIndex, float x)
                  throws RemoteException, SQLException { try {
    	this.ref.invoke(this, $method_setFloat_71, new Object[] { new Integer(parameterIndex), new Float(x) }, 8936522409159656758L);
    } catch (RuntimeException runtime_exception) { throw runtime_exception; } catch (RemoteException remote_exception) { throw remote_exception; } catch (SQLException sql_exception) { throw sql_exception; } catch (Exception exception) { throw new UnexpectedException("undeclared checked exception",exception); }
}
    
    
    // RemotePreparedStatement's setInt. Index and value are both boxed as Integer, so only their
    // order in the array tells them apart. Example: setInt(2, 40) sends {Integer 2, Integer 40},
    // and swapping the arguments would set parameter 40 to 2.
    @Override
	public void setInt(int parameterIndex, int x)
                throws RemoteException, SQLException { try {
    	this.ref.invoke(this, $method_setInt_72, new Object[] { new Integer(parameterIndex), new Integer(x) }, -8613430194833757816L);
    } catch (RuntimeException runtime_exception) { throw runtime_exception; } catch (RemoteException remote_exception) { throw remote_exception; } catch (SQLException sql_exception) { throw sql_exception; } catch (Exception exception) { throw new UnexpectedException("undeclared checked exception",exception); }
}
    
    
    // RemotePreparedStatement's setLong. The index stays an int even though the value is a long.
    // Example: setLong(1, 5000000000L) sends {Integer 1, Long 5000000000}.
    @Override
	public void setLong(int parameterIndex, long x)
                 throws RemoteException, SQLException { try {
    	this.ref.invoke(this, $method_setLong_73, new Object[] { new Integer(parameterIndex), new Long(x) }, -476347454338133775L);
    } catch (RuntimeException runtime_exception) { throw runtime_exception; } catch (RemoteException remote_exception) { throw remote_exception; } catch (SQLException sql_exception) { throw sql_exception; } catch (Exception exception) { throw new UnexpectedException("undeclared checked exception",exception); }
}
    
    
    // RemoteStatement's setMaxFieldSize. The value is forwarded as is.
    @Override
	public void setMaxFieldSize(int max)
                     throws RemoteException, SQLException { try {
    	// Example: setMaxFieldSize(0) sends {Integer 0}; zero has no special handling here.
    	this.ref.invoke(this, $method_setMaxFieldSize_74, new Object[] { new Integer(max) }, -3270821403985956312L);
    } catch (RuntimeException runtime_exception) { throw runtime_exception; } catch (RemoteException remote_exception) { throw remote_exception; } catch (SQLException sql_exception) { throw sql_exception; } catch (Exception exception) { throw new UnexpectedException("undeclared checked exception",exception); }
}
    
    
    // RemoteStatement's setMaxRows. The value is forwarded without checks.
    @Override
	public void setMaxRows(int max)
                throws RemoteException, SQLException { try {
    	// Example: setMaxRows(100) sends {Integer 100}, and the stub keeps no copy of it.
    	this.ref.invoke(this, $method_setMaxRows_75, new Object[] { new Integer(max) }, -6133013557093563493L);
    } catch (RuntimeException runtime_exception) { throw runtime_exception; } catch (RemoteException remote_exception) { throw remote_exception; } catch (SQLException sql_exception) { throw sql_exception; } catch (Exception exception) { throw new UnexpectedException("undeclared checked exception",exception); }
}
    
    
    // RemotePreparedStatement's two-argument setNull. It is distinct from the typeName overload below.
    @Override
	public void setNull(int parameterIndex, int sqlType)
                 throws RemoteException, SQLException { try {
    	// Example: setNull(4, sqlType) sends {Integer 4, boxed sqlType}, with both as ints in that
    	// order.
    	this.ref.invoke(this, $method_setNull_76, new Object[] { new Integer(parameterIndex), new Integer(sqlType) }, 2847204193854846365L);
    } catch (RuntimeException runtime_exception) { throw runtime_exception; } catch (RemoteException remote_exception) { throw remote_exception; } catch (SQLException sql_exception) { throw sql_exception; } catch (Exception exception) { throw new UnexpectedException("undeclared checked exception",exception); }
}
    
    
    // RemotePreparedStatement's setNull with a type name. Three elements go out: the boxed index,
    // the boxed sqlType and the type name String, which may itself be null.
    @Override
	public void setNull(int parameterIndex, int sqlType, String typeName)
                 throws RemoteException, SQLException { try {
    	this.ref.invoke(this, $method_setNull_77, new Object[] { new Integer(parameterIndex), new Integer(sqlType), typeName }, -2167346635854138859L);
    } catch (RuntimeException runtime_exception) { throw runtime_exception; } catch (RemoteException remote_exception) { throw remote_exception; } catch (SQLException sql_exception) { throw sql_exception; } catch (Exception exception) { throw new UnexpectedException("undeclared checked exception",exception); }
}
    
    
    // RemotePreparedStatement's setObject(int, Object). The value is sent as is, so it must be
    // serializable or remote, and its class must be loadable by the server when the call is
    // unmarshalled there. A null value is sent as a null element.
    @Override
	public void setObject(int parameterIndex, Object x)
                   throws RemoteException, SQLException { try {
    	this.ref.invoke(this, $method_setObject_78, new Object[] { new Integer(parameterIndex), x }, 6120519977431246094L);
    } catch (RuntimeException runtime_exception) { throw runtime_exception; } catch (RemoteException remote_exception) { throw remote_exception; } catch (SQLException sql_exception) { throw sql_exception; } catch (Exception exception) { throw new UnexpectedException("undeclared checked exception",exception); }
}
    
    
    // RemotePreparedStatement's setObject with a target type. The target type is boxed as an
    // Integer after the value; for example, setObject(1, "42", t) sends {Integer 1, "42", Integer
    // t}. No conversion to the target type happens in this stub.
    @Override
	public void setObject(int parameterIndex, Object x, int targetSqlType)
                          throws RemoteException, SQLException { try {
    	this.ref.invoke(this, $method_setObject_79, new Object[] { new Integer(parameterIndex), x, new Integer(targetSqlType) }, -6206265085672273754L);
    } catch (RuntimeException runtime_exception) { throw runtime_exception; } catch (RemoteException remote_exception) { throw remote_exception; } catch (SQLException sql_exception) { throw sql_exception; } catch (Exception exception) { throw new UnexpectedException("undeclared checked exception",exception); }
}
    
    
    // RemotePreparedStatement's setObject with a target type and scale. Four elements go out in
    // the order index, value, targetSqlType, scale, matching the {int, Object, int, int} lookup;
    // the two trailing ints share a type, so swapping them compiles without complaint.
    @Override
	public void setObject(int parameterIndex, Object x, int targetSqlType, int scale)
		
                          throws RemoteException, SQLException { try {
    	this.ref.invoke(this, $method_setObject_80, new Object[] { new Integer(parameterIndex), x, new Integer(targetSqlType), new Integer(scale) }, 7719569643235183545L);
    } catch (RuntimeException runtime_exception) { throw runtime_exception; } catch (RemoteException remote_exception) { throw remote_exception; } catch (SQLException sql_exception) { throw sql_exception; } catch (Exception exception) { throw new UnexpectedException("undeclared checked exception",exception); }
}
    
    
    // RemoteStatement's setQueryTimeout. The seconds value is forwarded unchanged.
    @Override
	public void setQueryTimeout(int seconds)
                       throws RemoteException, SQLException { try {
    	// Example: setQueryTimeout(30) sends {Integer 30}; the stub sets no local timer of its
    	// own.
    	this.ref.invoke(this, $method_setQueryTimeout_81, new Object[] { new Integer(seconds) }, -6751336869551275110L);
    } catch (RuntimeException runtime_exception) { throw runtime_exception; } catch (RemoteException remote_exception) { throw remote_exception; } catch (SQLException sql_exception) { throw sql_exception; } catch (Exception exception) { throw new UnexpectedException("undeclared checked exception",exception); }
}
    
    
    // RemotePreparedStatement's setRef. The Ref must marshal like any other argument.
    @Override
	public void setRef(int parameterIndex, Ref x)
                throws RemoteException, SQLException { try {
    	// Example: setRef(2, r) sends {Integer 2, r}; a null Ref is sent as a null element.
    	this.ref.invoke(this, $method_setRef_82, new Object[] { new Integer(parameterIndex), x }, -6644030061306933234L);
    } catch (RuntimeException runtime_exception) { throw runtime_exception; } catch (RemoteException remote_exception) { throw remote_exception; } catch (SQLException sql_exception) { throw sql_exception; } catch (Exception exception) { throw new UnexpectedException("undeclared checked exception",exception); }
}
    
    
    // RemotePreparedStatement's setShort. The value is boxed as a Short, matching the short
    // parameter type. Example: setShort(1, (short) 7) sends {Integer 1, Short 7}.
    @Override
	public void setShort(int parameterIndex, short x)
                  throws RemoteException, SQLException { try {
    	this.ref.invoke(this, $method_setShort_83, new Object[] { new Integer(parameterIndex), new Short(x) }, 816494959323015564L);
    } catch (RuntimeException runtime_exception) { throw runtime_exception; } catch (RemoteException remote_exception) { throw remote_exception; } catch (SQLException sql_exception) { throw sql_exception; } catch (Exception exception) { throw new UnexpectedException("undeclared checked exception",exception); }
}
    
    
    // RemotePreparedStatement's setString. A null string is sent as a null element.
    @Override
	public void setString(int parameterIndex, String x)
                   throws RemoteException, SQLException { try {
    	// Example: setString(1, "abc") sends {Integer 1, "abc"}.
    	this.ref.invoke(this, $method_setString_84, new Object[] { new Integer(parameterIndex), x }, -1169317951674270423L);
    } catch (RuntimeException runtime_exception) { throw runtime_exception; } catch (RemoteException remote_exception) { throw remote_exception; } catch (SQLException sql_exception) { throw sql_exception; } catch (Exception exception) { throw new UnexpectedException("undeclared checked exception",exception); }
}
    
    
    // RemotePreparedStatement's setTime. It is separate from the Calendar overload.
    @Override
	public void setTime(int parameterIndex, Time x)
                 throws RemoteException, SQLException { try {
    	// Example: setTime(2, t) sends {Integer 2, t}; the Time must be serializable to marshal.
    	this.ref.invoke(this, $method_setTime_85, new Object[] { new Integer(parameterIndex), x }, -8173800765763783185L);
    } catch (RuntimeException runtime_exception) { throw runtime_exception; } catch (RemoteException remote_exception) { throw remote_exception; } catch (SQLException sql_exception) { throw sql_exception; } catch (Exception exception) { throw new UnexpectedException("undeclared checked exception",exception); }
}
    
    
    // RemotePreparedStatement's setTime with a Calendar. It sends {boxed index, Time, Calendar} in
    // the order of the {int, java.sql.Time, Calendar} lookup, and the server gets its own copy of
    // the Calendar.
    @Override
	public void setTime(int parameterIndex, Time x, Calendar cal)
                          throws RemoteException, SQLException { try {
    	this.ref.invoke(this, $method_setTime_86, new Object[] { new Integer(parameterIndex), x, cal }, -2888143160072823813L);
    } catch (RuntimeException runtime_exception) { throw runtime_exception; } catch (RemoteException remote_exception) { throw remote_exception; } catch (SQLException sql_exception) { throw sql_exception; } catch (Exception exception) { throw new UnexpectedException("undeclared checked exception",exception); }
}
    
    
    // RemotePreparedStatement's setTimestamp. Its hash is distinct from the Calendar form.
    @Override
	public void setTimestamp(int parameterIndex, Timestamp x)
                      throws RemoteException, SQLException { try {
    	// Example: setTimestamp(1, ts) sends {Integer 1, ts}; a null Timestamp is sent as a null
    	// element.
    	this.ref.invoke(this, $method_setTimestamp_87, new Object[] { new Integer(parameterIndex), x }, -5202673311455095631L);
    } catch (RuntimeException runtime_exception) { throw runtime_exception; } catch (RemoteException remote_exception) { throw remote_exception; } catch (SQLException sql_exception) { throw sql_exception; } catch (Exception exception) { throw new UnexpectedException("undeclared checked exception",exception); }
}
    
    
    // RemotePreparedStatement's setTimestamp with a Calendar. Three elements go out: the boxed
    // index, the Timestamp and the Calendar, matching the {int, java.sql.Timestamp, Calendar}
    // lookup. Either object may be null.
    @Override
	public void setTimestamp(int parameterIndex, Timestamp x, Calendar cal)
                               throws RemoteException, SQLException { try {
    	this.ref.invoke(this, $method_setTimestamp_88, new Object[] { new Integer(parameterIndex), x, cal }, 2826297524077819833L);
    } catch (RuntimeException runtime_exception) { throw runtime_exception; } catch (RemoteException remote_exception) { throw remote_exception; } catch (SQLException sql_exception) { throw sql_exception; } catch (Exception exception) { throw new UnexpectedException("undeclared checked exception",exception); }
}
    
    
    // Looked up on RemoteCallableStatement. Each call is its own round trip, and no state is kept locally between a
    // getter and this check.
    @Override
	public boolean wasNull()
       
                throws RemoteException, SQLException {
        try {
        	// The Boolean reply is unboxed, so a null reply would throw NullPointerException and
        	// leave through the RuntimeException clause.
        	return (Boolean)this.ref.invoke(this, $method_wasNull_89, null, -7446505872734854689L);
        } catch (RuntimeException runtime_exception) {

throw runtime_exception;
        } catch (RemoteException remote_exception) {

throw remote_exception;
        } catch (SQLException sql_exception) {

throw sql_exception;


        } catch (Exception exception) {

throw new UnexpectedException("undeclared checked exception", exception);
        }
    }
    
    // These Class caches start as null and are filled on first use by the static block. They have
    // no initializers, which matters: they are declared after that block, and an initializer here,
    // even = null, would run after it and reset the stored value. This one holds
    // RemotePreparedStatement and serves thirty-four lookups.
    static Class remotePreparedStatementClass;
    
    // Holds RemoteStatement, shared by the twenty-eight lookups resolved on that interface.
    static Class remoteStatementClass;
    
    // Holds java.lang.String, shared by nine lookups: the String forms of addBatch, execute,
    // executeQuery and executeUpdate, plus findParameter, the type-name registerOutParameter,
    // setCursorName, the type-name setNull and setString.
    static Class stringClass;
    
    // Holds RemoteCallableStatement, shared by the twenty-eight lookups resolved on that
    // interface.
    static Class remoteCallableStatementClass;
    
    // Holds java.util.Calendar, used by the six lookups whose last parameter is a Calendar.
    static Class calendarClass;
    
    // Holds java.util.Map; only the two-argument getObject lookup needs it.
    static Class mapClass;
    
    // Holds java.sql.Array; only the setArray lookup needs it, since getArray takes just an int.
    static Class arrayClass;
    
    // Holds byte[].class, loaded through its binary name and shared by the setAsciiStream,
    // setBinaryStream and setBytes lookups.
    static Class byteArrayClass;
    
    // Holds java.math.BigDecimal; only the setBigDecimal lookup needs it.
    static Class bigDecimalClass;
    
    // Holds java.sql.Blob; only the setBlob lookup needs it.
    static Class blobClass;
    
    // Holds char[].class; only the setCharacterStream lookup needs it.
    static Class charArrayClass;
    
    // Holds java.sql.Clob; only the setClob lookup needs it.
    static Class clobClass;
    
    // Holds java.sql.Date, used by both setDate lookups; the getDate lookups take only int and
    // Calendar, so they do not touch it.
    static Class dateClass;
    
    // Holds java.lang.Object, used by the three setObject lookups.
    static Class objectClass;
    
    // Holds java.sql.Ref; only the setRef lookup needs it.
    static Class refClass;
    
    // Holds java.sql.Time, used by both setTime lookups.
    static Class timeClass;
    
    // Holds java.sql.Timestamp, used by both setTimestamp lookups.
    static Class timestampClass;
}
