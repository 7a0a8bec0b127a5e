/*
 * Gives clients a local object that implements RemoteConnection2 and turns each of its connection
 * calls into a Java RMI call on a server object. A static initializer looks up one reflective
 * Method per interface method, caching the Class objects it needs in static fields through the
 * class$ helper. The constructor stores the RemoteRef that every call goes through. Each instance
 * method packs its arguments into an Object array, boxing primitives, and hands that array, the
 * matching Method and a fixed operation hash to RemoteRef.invoke. It then casts the result back to
 * the declared type and sorts any thrown exception into runtime, remote, SQL or unexpected. The
 * Method and Class fields are static and shared by every instance, which differ only in their
 * RemoteRef.
 */
package com.valsalia.sql.server;

import com.valsalia.sql.remote.RemoteCallableStatement;
import com.valsalia.sql.remote.RemoteDatabaseMetaData;
import com.valsalia.sql.remote.RemotePreparedStatement;
import com.valsalia.sql.remote.RemoteStatement;

import java.lang.reflect.Method;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.UnexpectedException;
import java.rmi.server.RemoteRef;
import java.rmi.server.RemoteStub;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Savepoint;
import java.util.Map;

/**
 * Every public method implements a RemoteConnection2 method by forwarding through the ref field
 * inherited from RemoteStub. The base class RemoteObject bases equals and hashCode on that ref, so
 * two stubs holding references to the same server object compare equal. No connection state is
 * kept here beyond the ref, so every answer comes from the server on each call.
 */
final public class RMIConnectionServer_Stub extends RemoteStub implements
		com.valsalia.sql.remote.RemoteConnection2, Remote {
	/**
	 * Stubs move between JVMs by serialization, so this value has to agree on the writing and
	 * reading sides. If it changes on one side only, reading a stub serialized by the other side
	 * fails with InvalidClassException.
	 */
	private static final long serialVersionUID = 2;

	/**
	 * Like every $method_ field, this is a reflective handle set once in the static initializer
	 * and passed with the operation hash to RemoteRef.invoke. The trailing number is only a
	 * running index across these fields and plays no part in the call.
	 */
	private static Method $method_clearWarnings_0;

	private static Method $method_close_1;

	private static Method $method_commit_2;

	/**
	 * The three createStatement overloads differ only in the parameter list given to getMethod: _3
	 * has no parameters, _4 takes (int, int) and _5 takes (int, int, int). Each method body must
	 * pass its own field together with its own hash.
	 */
	private static Method $method_createStatement_3;

	private static Method $method_createStatement_4;

	private static Method $method_createStatement_5;

	private static Method $method_getAutoCommit_6;

	private static Method $method_getCatalog_7;

	private static Method $method_getHoldability_8;

	private static Method $method_getMetaData_9;

	private static Method $method_getTransactionIsolation_10;

	private static Method $method_getTypeMap_11;

	private static Method $method_getWarnings_12;

	private static Method $method_isClosed_13;

	private static Method $method_isReadOnly_14;

	private static Method $method_nativeSQL_15;

	/**
	 * The prepareCall overloads are kept apart in the same way: _16 takes (String), _17 takes
	 * (String, int, int) and _18 takes (String, int, int, int).
	 */
	private static Method $method_prepareCall_16;

	private static Method $method_prepareCall_17;

	private static Method $method_prepareCall_18;

	/**
	 * The six prepareStatement overloads are _19 (String), _20 (String, int), _21 (String, int,
	 * int), _22 (String, int, int, int), _23 (String, int[]) and _24 (String, String[]). _20 and
	 * _21 both begin with String and int and are told apart only by their length.
	 */
	private static Method $method_prepareStatement_19;

	private static Method $method_prepareStatement_20;

	private static Method $method_prepareStatement_21;

	private static Method $method_prepareStatement_22;

	private static Method $method_prepareStatement_23;

	private static Method $method_prepareStatement_24;

	private static Method $method_releaseSavepoint_25;

	/**
	 * The no-argument rollback is _26, and the rollback that takes a Savepoint is _27.
	 */
	private static Method $method_rollback_26;

	private static Method $method_rollback_27;

	private static Method $method_setAutoCommit_28;

	private static Method $method_setCatalog_29;

	private static Method $method_setHoldability_30;

	private static Method $method_setReadOnly_31;

	/**
	 * setSavepoint has a no-argument form here and a form taking a String name in _33.
	 */
	private static Method $method_setSavepoint_32;

	private static Method $method_setSavepoint_33;

	private static Method $method_setTransactionIsolation_34;

	/**
	 * The setTypeMap handle is looked up with the raw Map type.
	 */
	private static Method $method_setTypeMap_35;

	/**
	 * Cache for the RemoteConnection2 Class object. Every getMethod call in the static initializer
	 * reads this cache, and only the first one finds it null and fills it through class$, so the
	 * interface is resolved by name just once.
	 */
	static Class class$com$hxtt$sql$remote$k;

	/**
	 * Cache for String's Class object. The nativeSQL lookup is the first to need it and fills it;
	 * every later String parameter reuses the cached value.
	 */
	static Class class$java$lang$String;

	/**
	 * Cache for the int[] class, resolved by its binary name "[I". Only the
	 * prepareStatement(String, int[]) lookup uses it.
	 */
	static Class array$I;

	/**
	 * Cache for the String[] class, resolved by the binary name "[Ljava.lang.String;". Only the
	 * prepareStatement(String, String[]) lookup reads it.
	 */
	static Class array$Ljava$lang$String;

	/**
	 * Cache for the Savepoint interface. It is shared by the releaseSavepoint lookup and the
	 * rollback(Savepoint) lookup.
	 */
	static Class class$java$sql$Savepoint;

	/**
	 * Cache for the Map interface. Only the setTypeMap lookup reads it.
	 */
	static Class class$java$util$Map;

	static {
		// Resolves all 36 Method handles in field order while the class is initialized. The class
		// cannot finish initializing unless every lookup succeeds, so the instance methods can
		// rely on each $method_ field being non-null when they run.
		try {
			// Each assignment first tests the interface cache for null, so only the first one
			// calls class$. A Class array of length zero selects the overload that takes no
			// parameters.
			RMIConnectionServer_Stub.$method_clearWarnings_0 = (((com.valsalia.sql.server.RMIConnectionServer_Stub.class$com$hxtt$sql$remote$k == null) ? (com.valsalia.sql.server.RMIConnectionServer_Stub.class$com$hxtt$sql$remote$k = RMIConnectionServer_Stub
					.class$("com.valsalia.sql.remote.RemoteConnection2"))
					: com.valsalia.sql.server.RMIConnectionServer_Stub.class$com$hxtt$sql$remote$k)
					.getMethod("clearWarnings", new Class[0]));
			RMIConnectionServer_Stub.$method_close_1 = (((com.valsalia.sql.server.RMIConnectionServer_Stub.class$com$hxtt$sql$remote$k == null) ? (com.valsalia.sql.server.RMIConnectionServer_Stub.class$com$hxtt$sql$remote$k = RMIConnectionServer_Stub
					.class$("com.valsalia.sql.remote.RemoteConnection2"))
					: com.valsalia.sql.server.RMIConnectionServer_Stub.class$com$hxtt$sql$remote$k)
					.getMethod("close", new Class[0]));
			RMIConnectionServer_Stub.$method_commit_2 = (((com.valsalia.sql.server.RMIConnectionServer_Stub.class$com$hxtt$sql$remote$k == null) ? (com.valsalia.sql.server.RMIConnectionServer_Stub.class$com$hxtt$sql$remote$k = RMIConnectionServer_Stub
					.class$("com.valsalia.sql.remote.RemoteConnection2"))
					: com.valsalia.sql.server.RMIConnectionServer_Stub.class$com$hxtt$sql$remote$k)
					.getMethod("commit", new Class[0]));
			RMIConnectionServer_Stub.$method_createStatement_3 = (((com.valsalia.sql.server.RMIConnectionServer_Stub.class$com$hxtt$sql$remote$k == null) ? (com.valsalia.sql.server.RMIConnectionServer_Stub.class$com$hxtt$sql$remote$k = RMIConnectionServer_Stub
					.class$("com.valsalia.sql.remote.RemoteConnection2"))
					: com.valsalia.sql.server.RMIConnectionServer_Stub.class$com$hxtt$sql$remote$k)
					.getMethod("createStatement", new Class[0]));
			// Integer.TYPE is the Class object for primitive int. This lookup therefore matches
			// createStatement(int, int) and would not match an overload taking Integer objects.
			RMIConnectionServer_Stub.$method_createStatement_4 = (((com.valsalia.sql.server.RMIConnectionServer_Stub.class$com$hxtt$sql$remote$k == null) ? (com.valsalia.sql.server.RMIConnectionServer_Stub.class$com$hxtt$sql$remote$k = RMIConnectionServer_Stub
					.class$("com.valsalia.sql.remote.RemoteConnection2"))
					: com.valsalia.sql.server.RMIConnectionServer_Stub.class$com$hxtt$sql$remote$k)
					.getMethod("createStatement", new Class[] { Integer.TYPE,
							Integer.TYPE }));
			// This three-int signature matches the createStatement method that passes holdability
			// as the third boxed argument. The order here has to follow the interface's
			// declaration.
			RMIConnectionServer_Stub.$method_createStatement_5 = (((com.valsalia.sql.server.RMIConnectionServer_Stub.class$com$hxtt$sql$remote$k == null) ? (com.valsalia.sql.server.RMIConnectionServer_Stub.class$com$hxtt$sql$remote$k = RMIConnectionServer_Stub
					.class$("com.valsalia.sql.remote.RemoteConnection2"))
					: com.valsalia.sql.server.RMIConnectionServer_Stub.class$com$hxtt$sql$remote$k)
					.getMethod("createStatement", new Class[] { Integer.TYPE,
							Integer.TYPE, Integer.TYPE }));
			RMIConnectionServer_Stub.$method_getAutoCommit_6 = (((com.valsalia.sql.server.RMIConnectionServer_Stub.class$com$hxtt$sql$remote$k == null) ? (com.valsalia.sql.server.RMIConnectionServer_Stub.class$com$hxtt$sql$remote$k = RMIConnectionServer_Stub
					.class$("com.valsalia.sql.remote.RemoteConnection2"))
					: com.valsalia.sql.server.RMIConnectionServer_Stub.class$com$hxtt$sql$remote$k)
					.getMethod("getAutoCommit", new Class[0]));
			RMIConnectionServer_Stub.$method_getCatalog_7 = (((com.valsalia.sql.server.RMIConnectionServer_Stub.class$com$hxtt$sql$remote$k == null) ? (com.valsalia.sql.server.RMIConnectionServer_Stub.class$com$hxtt$sql$remote$k = RMIConnectionServer_Stub
					.class$("com.valsalia.sql.remote.RemoteConnection2"))
					: com.valsalia.sql.server.RMIConnectionServer_Stub.class$com$hxtt$sql$remote$k)
					.getMethod("getCatalog", new Class[0]));
			RMIConnectionServer_Stub.$method_getHoldability_8 = (((com.valsalia.sql.server.RMIConnectionServer_Stub.class$com$hxtt$sql$remote$k == null) ? (com.valsalia.sql.server.RMIConnectionServer_Stub.class$com$hxtt$sql$remote$k = RMIConnectionServer_Stub
					.class$("com.valsalia.sql.remote.RemoteConnection2"))
					: com.valsalia.sql.server.RMIConnectionServer_Stub.class$com$hxtt$sql$remote$k)
					.getMethod("getHoldability", new Class[0]));
			RMIConnectionServer_Stub.$method_getMetaData_9 = (((com.valsalia.sql.server.RMIConnectionServer_Stub.class$com$hxtt$sql$remote$k == null) ? (com.valsalia.sql.server.RMIConnectionServer_Stub.class$com$hxtt$sql$remote$k = RMIConnectionServer_Stub
					.class$("com.valsalia.sql.remote.RemoteConnection2"))
					: com.valsalia.sql.server.RMIConnectionServer_Stub.class$com$hxtt$sql$remote$k)
					.getMethod("getMetaData", new Class[0]));
			RMIConnectionServer_Stub.$method_getTransactionIsolation_10 = (((com.valsalia.sql.server.RMIConnectionServer_Stub.class$com$hxtt$sql$remote$k == null) ? (com.valsalia.sql.server.RMIConnectionServer_Stub.class$com$hxtt$sql$remote$k = RMIConnectionServer_Stub
					.class$("com.valsalia.sql.remote.RemoteConnection2"))
					: com.valsalia.sql.server.RMIConnectionServer_Stub.class$com$hxtt$sql$remote$k)
					.getMethod("getTransactionIsolation", new Class[0]));
			RMIConnectionServer_Stub.$method_getTypeMap_11 = (((com.valsalia.sql.server.RMIConnectionServer_Stub.class$com$hxtt$sql$remote$k == null) ? (com.valsalia.sql.server.RMIConnectionServer_Stub.class$com$hxtt$sql$remote$k = RMIConnectionServer_Stub
					.class$("com.valsalia.sql.remote.RemoteConnection2"))
					: com.valsalia.sql.server.RMIConnectionServer_Stub.class$com$hxtt$sql$remote$k)
					.getMethod("getTypeMap", new Class[0]));
			RMIConnectionServer_Stub.$method_getWarnings_12 = (((com.valsalia.sql.server.RMIConnectionServer_Stub.class$com$hxtt$sql$remote$k == null) ? (com.valsalia.sql.server.RMIConnectionServer_Stub.class$com$hxtt$sql$remote$k = RMIConnectionServer_Stub
					.class$("com.valsalia.sql.remote.RemoteConnection2"))
					: com.valsalia.sql.server.RMIConnectionServer_Stub.class$com$hxtt$sql$remote$k)
					.getMethod("getWarnings", new Class[0]));
			RMIConnectionServer_Stub.$method_isClosed_13 = (((com.valsalia.sql.server.RMIConnectionServer_Stub.class$com$hxtt$sql$remote$k == null) ? (com.valsalia.sql.server.RMIConnectionServer_Stub.class$com$hxtt$sql$remote$k = RMIConnectionServer_Stub
					.class$("com.valsalia.sql.remote.RemoteConnection2"))
					: com.valsalia.sql.server.RMIConnectionServer_Stub.class$com$hxtt$sql$remote$k)
					.getMethod("isClosed", new Class[0]));
			RMIConnectionServer_Stub.$method_isReadOnly_14 = (((com.valsalia.sql.server.RMIConnectionServer_Stub.class$com$hxtt$sql$remote$k == null) ? (com.valsalia.sql.server.RMIConnectionServer_Stub.class$com$hxtt$sql$remote$k = RMIConnectionServer_Stub
					.class$("com.valsalia.sql.remote.RemoteConnection2"))
					: com.valsalia.sql.server.RMIConnectionServer_Stub.class$com$hxtt$sql$remote$k)
					.getMethod("isReadOnly", new Class[0]));
			// The parameter type uses the same test-then-fill pattern on the String cache. This
			// lookup finds it null and stores String's Class object for the lookups that follow.
			RMIConnectionServer_Stub.$method_nativeSQL_15 = (((com.valsalia.sql.server.RMIConnectionServer_Stub.class$com$hxtt$sql$remote$k == null) ? (com.valsalia.sql.server.RMIConnectionServer_Stub.class$com$hxtt$sql$remote$k = RMIConnectionServer_Stub
					.class$("com.valsalia.sql.remote.RemoteConnection2"))
					: com.valsalia.sql.server.RMIConnectionServer_Stub.class$com$hxtt$sql$remote$k)
					.getMethod(
							"nativeSQL",
							new Class[] { (com.valsalia.sql.server.RMIConnectionServer_Stub.class$java$lang$String == null) ? (com.valsalia.sql.server.RMIConnectionServer_Stub.class$java$lang$String = RMIConnectionServer_Stub
									.class$("java.lang.String"))
									: com.valsalia.sql.server.RMIConnectionServer_Stub.class$java$lang$String }));
			RMIConnectionServer_Stub.$method_prepareCall_16 = (((com.valsalia.sql.server.RMIConnectionServer_Stub.class$com$hxtt$sql$remote$k == null) ? (com.valsalia.sql.server.RMIConnectionServer_Stub.class$com$hxtt$sql$remote$k = RMIConnectionServer_Stub
					.class$("com.valsalia.sql.remote.RemoteConnection2"))
					: com.valsalia.sql.server.RMIConnectionServer_Stub.class$com$hxtt$sql$remote$k)
					.getMethod(
							"prepareCall",
							new Class[] { (com.valsalia.sql.server.RMIConnectionServer_Stub.class$java$lang$String == null) ? (com.valsalia.sql.server.RMIConnectionServer_Stub.class$java$lang$String = RMIConnectionServer_Stub
									.class$("java.lang.String"))
									: com.valsalia.sql.server.RMIConnectionServer_Stub.class$java$lang$String }));
			// getMethod matches parameter types exactly and in order. This array must therefore
			// list String first and then the two ints, as the interface declares
			// prepareCall(String, int, int).
			RMIConnectionServer_Stub.$method_prepareCall_17 = (((com.valsalia.sql.server.RMIConnectionServer_Stub.class$com$hxtt$sql$remote$k == null) ? (com.valsalia.sql.server.RMIConnectionServer_Stub.class$com$hxtt$sql$remote$k = RMIConnectionServer_Stub
					.class$("com.valsalia.sql.remote.RemoteConnection2"))
					: com.valsalia.sql.server.RMIConnectionServer_Stub.class$com$hxtt$sql$remote$k)
					.getMethod(
							"prepareCall",
							new Class[] {
									(com.valsalia.sql.server.RMIConnectionServer_Stub.class$java$lang$String == null) ? (com.valsalia.sql.server.RMIConnectionServer_Stub.class$java$lang$String = RMIConnectionServer_Stub
											.class$("java.lang.String"))
											: com.valsalia.sql.server.RMIConnectionServer_Stub.class$java$lang$String,
									Integer.TYPE, Integer.TYPE }));
			RMIConnectionServer_Stub.$method_prepareCall_18 = (((com.valsalia.sql.server.RMIConnectionServer_Stub.class$com$hxtt$sql$remote$k == null) ? (com.valsalia.sql.server.RMIConnectionServer_Stub.class$com$hxtt$sql$remote$k = RMIConnectionServer_Stub
					.class$("com.valsalia.sql.remote.RemoteConnection2"))
					: com.valsalia.sql.server.RMIConnectionServer_Stub.class$com$hxtt$sql$remote$k)
					.getMethod(
							"prepareCall",
							new Class[] {
									(com.valsalia.sql.server.RMIConnectionServer_Stub.class$java$lang$String == null) ? (com.valsalia.sql.server.RMIConnectionServer_Stub.class$java$lang$String = RMIConnectionServer_Stub
											.class$("java.lang.String"))
											: com.valsalia.sql.server.RMIConnectionServer_Stub.class$java$lang$String,
									Integer.TYPE, Integer.TYPE, Integer.TYPE }));
			RMIConnectionServer_Stub.$method_prepareStatement_19 = (((com.valsalia.sql.server.RMIConnectionServer_Stub.class$com$hxtt$sql$remote$k == null) ? (com.valsalia.sql.server.RMIConnectionServer_Stub.class$com$hxtt$sql$remote$k = RMIConnectionServer_Stub
					.class$("com.valsalia.sql.remote.RemoteConnection2"))
					: com.valsalia.sql.server.RMIConnectionServer_Stub.class$com$hxtt$sql$remote$k)
					.getMethod(
							"prepareStatement",
							new Class[] { (com.valsalia.sql.server.RMIConnectionServer_Stub.class$java$lang$String == null) ? (com.valsalia.sql.server.RMIConnectionServer_Stub.class$java$lang$String = RMIConnectionServer_Stub
									.class$("java.lang.String"))
									: com.valsalia.sql.server.RMIConnectionServer_Stub.class$java$lang$String }));
			RMIConnectionServer_Stub.$method_prepareStatement_20 = (((com.valsalia.sql.server.RMIConnectionServer_Stub.class$com$hxtt$sql$remote$k == null) ? (com.valsalia.sql.server.RMIConnectionServer_Stub.class$com$hxtt$sql$remote$k = RMIConnectionServer_Stub
					.class$("com.valsalia.sql.remote.RemoteConnection2"))
					: com.valsalia.sql.server.RMIConnectionServer_Stub.class$com$hxtt$sql$remote$k)
					.getMethod(
							"prepareStatement",
							new Class[] {
									(com.valsalia.sql.server.RMIConnectionServer_Stub.class$java$lang$String == null) ? (com.valsalia.sql.server.RMIConnectionServer_Stub.class$java$lang$String = RMIConnectionServer_Stub
											.class$("java.lang.String"))
											: com.valsalia.sql.server.RMIConnectionServer_Stub.class$java$lang$String,
									Integer.TYPE }));
			RMIConnectionServer_Stub.$method_prepareStatement_21 = (((com.valsalia.sql.server.RMIConnectionServer_Stub.class$com$hxtt$sql$remote$k == null) ? (com.valsalia.sql.server.RMIConnectionServer_Stub.class$com$hxtt$sql$remote$k = RMIConnectionServer_Stub
					.class$("com.valsalia.sql.remote.RemoteConnection2"))
					: com.valsalia.sql.server.RMIConnectionServer_Stub.class$com$hxtt$sql$remote$k)
					.getMethod(
							"prepareStatement",
							new Class[] {
									(com.valsalia.sql.server.RMIConnectionServer_Stub.class$java$lang$String == null) ? (com.valsalia.sql.server.RMIConnectionServer_Stub.class$java$lang$String = RMIConnectionServer_Stub
											.class$("java.lang.String"))
											: com.valsalia.sql.server.RMIConnectionServer_Stub.class$java$lang$String,
									Integer.TYPE, Integer.TYPE }));
			RMIConnectionServer_Stub.$method_prepareStatement_22 = (((com.valsalia.sql.server.RMIConnectionServer_Stub.class$com$hxtt$sql$remote$k == null) ? (com.valsalia.sql.server.RMIConnectionServer_Stub.class$com$hxtt$sql$remote$k = RMIConnectionServer_Stub
					.class$("com.valsalia.sql.remote.RemoteConnection2"))
					: com.valsalia.sql.server.RMIConnectionServer_Stub.class$com$hxtt$sql$remote$k)
					.getMethod(
							"prepareStatement",
							new Class[] {
									(com.valsalia.sql.server.RMIConnectionServer_Stub.class$java$lang$String == null) ? (com.valsalia.sql.server.RMIConnectionServer_Stub.class$java$lang$String = RMIConnectionServer_Stub
											.class$("java.lang.String"))
											: com.valsalia.sql.server.RMIConnectionServer_Stub.class$java$lang$String,
									Integer.TYPE, Integer.TYPE, Integer.TYPE }));
			// The int[] parameter is looked up through its array class. An Integer[] here would
			// select no method and end in the NoSuchMethodError below.
			RMIConnectionServer_Stub.$method_prepareStatement_23 = (((com.valsalia.sql.server.RMIConnectionServer_Stub.class$com$hxtt$sql$remote$k == null) ? (com.valsalia.sql.server.RMIConnectionServer_Stub.class$com$hxtt$sql$remote$k = RMIConnectionServer_Stub
					.class$("com.valsalia.sql.remote.RemoteConnection2"))
					: com.valsalia.sql.server.RMIConnectionServer_Stub.class$com$hxtt$sql$remote$k)
					.getMethod(
							"prepareStatement",
							new Class[] {
									(com.valsalia.sql.server.RMIConnectionServer_Stub.class$java$lang$String == null) ? (com.valsalia.sql.server.RMIConnectionServer_Stub.class$java$lang$String = RMIConnectionServer_Stub
											.class$("java.lang.String"))
											: com.valsalia.sql.server.RMIConnectionServer_Stub.class$java$lang$String,
									(RMIConnectionServer_Stub.array$I == null) ? (RMIConnectionServer_Stub.array$I = RMIConnectionServer_Stub
											.class$("[I")) : RMIConnectionServer_Stub.array$I }));
			// The second parameter is String[], which separates this overload from the int[] one
			// above even though both take two arguments.
			RMIConnectionServer_Stub.$method_prepareStatement_24 = (((com.valsalia.sql.server.RMIConnectionServer_Stub.class$com$hxtt$sql$remote$k == null) ? (com.valsalia.sql.server.RMIConnectionServer_Stub.class$com$hxtt$sql$remote$k = RMIConnectionServer_Stub
					.class$("com.valsalia.sql.remote.RemoteConnection2"))
					: com.valsalia.sql.server.RMIConnectionServer_Stub.class$com$hxtt$sql$remote$k)
					.getMethod(
							"prepareStatement",
							new Class[] {
									(com.valsalia.sql.server.RMIConnectionServer_Stub.class$java$lang$String == null) ? (com.valsalia.sql.server.RMIConnectionServer_Stub.class$java$lang$String = RMIConnectionServer_Stub
											.class$("java.lang.String"))
											: com.valsalia.sql.server.RMIConnectionServer_Stub.class$java$lang$String,
									(RMIConnectionServer_Stub.array$Ljava$lang$String == null) ? (RMIConnectionServer_Stub.array$Ljava$lang$String = RMIConnectionServer_Stub
											.class$("[Ljava.lang.String;"))
											: RMIConnectionServer_Stub.array$Ljava$lang$String }));
			// Savepoint is an interface, and getMethod matches the declared parameter type, so the
			// lookup works whatever Savepoint implementation is later passed at call time.
			RMIConnectionServer_Stub.$method_releaseSavepoint_25 = (((com.valsalia.sql.server.RMIConnectionServer_Stub.class$com$hxtt$sql$remote$k == null) ? (com.valsalia.sql.server.RMIConnectionServer_Stub.class$com$hxtt$sql$remote$k = RMIConnectionServer_Stub
					.class$("com.valsalia.sql.remote.RemoteConnection2"))
					: com.valsalia.sql.server.RMIConnectionServer_Stub.class$com$hxtt$sql$remote$k)
					.getMethod(
							"releaseSavepoint",
							new Class[] { (com.valsalia.sql.server.RMIConnectionServer_Stub.class$java$sql$Savepoint == null) ? (com.valsalia.sql.server.RMIConnectionServer_Stub.class$java$sql$Savepoint = RMIConnectionServer_Stub
									.class$("java.sql.Savepoint"))
									: com.valsalia.sql.server.RMIConnectionServer_Stub.class$java$sql$Savepoint }));
			RMIConnectionServer_Stub.$method_rollback_26 = (((com.valsalia.sql.server.RMIConnectionServer_Stub.class$com$hxtt$sql$remote$k == null) ? (com.valsalia.sql.server.RMIConnectionServer_Stub.class$com$hxtt$sql$remote$k = RMIConnectionServer_Stub
					.class$("com.valsalia.sql.remote.RemoteConnection2"))
					: com.valsalia.sql.server.RMIConnectionServer_Stub.class$com$hxtt$sql$remote$k)
					.getMethod("rollback", new Class[0]));
			RMIConnectionServer_Stub.$method_rollback_27 = (((com.valsalia.sql.server.RMIConnectionServer_Stub.class$com$hxtt$sql$remote$k == null) ? (com.valsalia.sql.server.RMIConnectionServer_Stub.class$com$hxtt$sql$remote$k = RMIConnectionServer_Stub
					.class$("com.valsalia.sql.remote.RemoteConnection2"))
					: com.valsalia.sql.server.RMIConnectionServer_Stub.class$com$hxtt$sql$remote$k)
					.getMethod(
							"rollback",
							new Class[] { (com.valsalia.sql.server.RMIConnectionServer_Stub.class$java$sql$Savepoint == null) ? (com.valsalia.sql.server.RMIConnectionServer_Stub.class$java$sql$Savepoint = RMIConnectionServer_Stub
									.class$("java.sql.Savepoint"))
									: com.valsalia.sql.server.RMIConnectionServer_Stub.class$java$sql$Savepoint }));
			// Boolean.TYPE stands for primitive boolean, which matches setAutoCommit(boolean). The
			// same type is used for setReadOnly below.
			RMIConnectionServer_Stub.$method_setAutoCommit_28 = (((com.valsalia.sql.server.RMIConnectionServer_Stub.class$com$hxtt$sql$remote$k == null) ? (com.valsalia.sql.server.RMIConnectionServer_Stub.class$com$hxtt$sql$remote$k = RMIConnectionServer_Stub
					.class$("com.valsalia.sql.remote.RemoteConnection2"))
					: com.valsalia.sql.server.RMIConnectionServer_Stub.class$com$hxtt$sql$remote$k)
					.getMethod("setAutoCommit", new Class[] { Boolean.TYPE }));
			RMIConnectionServer_Stub.$method_setCatalog_29 = (((com.valsalia.sql.server.RMIConnectionServer_Stub.class$com$hxtt$sql$remote$k == null) ? (com.valsalia.sql.server.RMIConnectionServer_Stub.class$com$hxtt$sql$remote$k = RMIConnectionServer_Stub
					.class$("com.valsalia.sql.remote.RemoteConnection2"))
					: com.valsalia.sql.server.RMIConnectionServer_Stub.class$com$hxtt$sql$remote$k)
					.getMethod(
							"setCatalog",
							new Class[] { (com.valsalia.sql.server.RMIConnectionServer_Stub.class$java$lang$String == null) ? (com.valsalia.sql.server.RMIConnectionServer_Stub.class$java$lang$String = RMIConnectionServer_Stub
									.class$("java.lang.String"))
									: com.valsalia.sql.server.RMIConnectionServer_Stub.class$java$lang$String }));
			RMIConnectionServer_Stub.$method_setHoldability_30 = (((com.valsalia.sql.server.RMIConnectionServer_Stub.class$com$hxtt$sql$remote$k == null) ? (com.valsalia.sql.server.RMIConnectionServer_Stub.class$com$hxtt$sql$remote$k = RMIConnectionServer_Stub
					.class$("com.valsalia.sql.remote.RemoteConnection2"))
					: com.valsalia.sql.server.RMIConnectionServer_Stub.class$com$hxtt$sql$remote$k)
					.getMethod("setHoldability", new Class[] { Integer.TYPE }));
			RMIConnectionServer_Stub.$method_setReadOnly_31 = (((com.valsalia.sql.server.RMIConnectionServer_Stub.class$com$hxtt$sql$remote$k == null) ? (com.valsalia.sql.server.RMIConnectionServer_Stub.class$com$hxtt$sql$remote$k = RMIConnectionServer_Stub
					.class$("com.valsalia.sql.remote.RemoteConnection2"))
					: com.valsalia.sql.server.RMIConnectionServer_Stub.class$com$hxtt$sql$remote$k)
					.getMethod("setReadOnly", new Class[] { Boolean.TYPE }));
			RMIConnectionServer_Stub.$method_setSavepoint_32 = (((com.valsalia.sql.server.RMIConnectionServer_Stub.class$com$hxtt$sql$remote$k == null) ? (com.valsalia.sql.server.RMIConnectionServer_Stub.class$com$hxtt$sql$remote$k = RMIConnectionServer_Stub
					.class$("com.valsalia.sql.remote.RemoteConnection2"))
					: com.valsalia.sql.server.RMIConnectionServer_Stub.class$com$hxtt$sql$remote$k)
					.getMethod("setSavepoint", new Class[0]));
			RMIConnectionServer_Stub.$method_setSavepoint_33 = (((com.valsalia.sql.server.RMIConnectionServer_Stub.class$com$hxtt$sql$remote$k == null) ? (com.valsalia.sql.server.RMIConnectionServer_Stub.class$com$hxtt$sql$remote$k = RMIConnectionServer_Stub
					.class$("com.valsalia.sql.remote.RemoteConnection2"))
					: com.valsalia.sql.server.RMIConnectionServer_Stub.class$com$hxtt$sql$remote$k)
					.getMethod(
							"setSavepoint",
							new Class[] { (com.valsalia.sql.server.RMIConnectionServer_Stub.class$java$lang$String == null) ? (com.valsalia.sql.server.RMIConnectionServer_Stub.class$java$lang$String = RMIConnectionServer_Stub
									.class$("java.lang.String"))
									: com.valsalia.sql.server.RMIConnectionServer_Stub.class$java$lang$String }));
			RMIConnectionServer_Stub.$method_setTransactionIsolation_34 = (((com.valsalia.sql.server.RMIConnectionServer_Stub.class$com$hxtt$sql$remote$k == null) ? (com.valsalia.sql.server.RMIConnectionServer_Stub.class$com$hxtt$sql$remote$k = RMIConnectionServer_Stub
					.class$("com.valsalia.sql.remote.RemoteConnection2"))
					: com.valsalia.sql.server.RMIConnectionServer_Stub.class$com$hxtt$sql$remote$k)
					.getMethod("setTransactionIsolation", new Class[] { Integer.TYPE }));
			// Generic type arguments are erased, so the raw Map class matches the setTypeMap
			// parameter whether the interface declares it as Map or with type arguments.
			RMIConnectionServer_Stub.$method_setTypeMap_35 = (((com.valsalia.sql.server.RMIConnectionServer_Stub.class$com$hxtt$sql$remote$k == null) ? (com.valsalia.sql.server.RMIConnectionServer_Stub.class$com$hxtt$sql$remote$k = RMIConnectionServer_Stub
					.class$("com.valsalia.sql.remote.RemoteConnection2"))
					: com.valsalia.sql.server.RMIConnectionServer_Stub.class$com$hxtt$sql$remote$k)
					.getMethod(
							"setTypeMap",
							new Class[] { (com.valsalia.sql.server.RMIConnectionServer_Stub.class$java$util$Map == null) ? (com.valsalia.sql.server.RMIConnectionServer_Stub.class$java$util$Map = RMIConnectionServer_Stub
									.class$("java.util.Map"))
									: com.valsalia.sql.server.RMIConnectionServer_Stub.class$java$util$Map }));
		} catch (NoSuchMethodException noSuchMethodException) {
			// A method missing from RemoteConnection2 ends up here. NoSuchMethodError is an Error,
			// so the static initializer throws it unchanged, class initialization fails, and later
			// uses of the class get NoClassDefFoundError. Only the fixed message is carried; the
			// name of the missing method from the caught exception is not passed on.
			throw new NoSuchMethodError(
					"stub class initialization failed");
		}
	}

	/**
	 * Looks a class up by binary name with Class.forName, which uses this class's own loader and
	 * initializes the class it finds. For example, "[I" yields int[].class. The checked
	 * ClassNotFoundException becomes a NoClassDefFoundError that keeps only the message, so the
	 * static initializer can call this helper inside expressions without its own try.
	 */
	static Class class$(final String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException ex) {
			throw new NoClassDefFoundError(ex.getMessage());
		}
	}

	/**
	 * RemoteStub keeps remoteRef in the inherited ref field that every method below dereferences.
	 * A null ref is not rejected here; it would only fail at the first call with a
	 * NullPointerException, which the RuntimeException clause rethrows.
	 */
	public RMIConnectionServer_Stub(final RemoteRef remoteRef) {
		super(remoteRef);
	}

	/**
	 * Sends no arguments, as a null array, and ignores invoke's return value. The catch chain
	 * keeps the declared exception types visible. RuntimeException comes first so unchecked
	 * exceptions pass through unchanged. RemoteException and SQLException are rethrown as
	 * declared. Any other checked exception, which this method cannot declare, is wrapped in
	 * UnexpectedException, itself a RemoteException. The order matters: a broader clause placed
	 * earlier would make the later ones unreachable and fail to compile.
	 */
	@Override
	public void clearWarnings() throws RemoteException, SQLException {
		try {
			this.ref.invoke(this,
					RMIConnectionServer_Stub.$method_clearWarnings_0, null,
					2259553930934852316L);
		} catch (RuntimeException runtimeException) {
			throw runtimeException;
		} catch (RemoteException remoteException) {
			throw remoteException;
		} catch (SQLException ex) {
			throw ex;
		} catch (Exception ex2) {
			// The original exception is kept as the cause of the UnexpectedException, so its stack
			// trace survives even though its type is changed to one the interface allows.
			throw new UnexpectedException("undeclared checked exception", ex2);
		}
	}

	/**
	 * Forwards close with no arguments, the same way clearWarnings does. The stub keeps no closed
	 * flag of its own, so it still holds its ref afterwards, and any later call is simply sent to
	 * the server, which gives whatever answer it gives.
	 */
	@Override
	public void close() throws RemoteException, SQLException {
		try {
			this.ref.invoke(this, RMIConnectionServer_Stub.$method_close_1,
					null, -4742752445160157748L);
		} catch (RuntimeException runtimeException) {
			throw runtimeException;
		} catch (RemoteException remoteException) {
			throw remoteException;
		} catch (SQLException ex) {
			throw ex;
		} catch (Exception ex2) {
			throw new UnexpectedException("undeclared checked exception", ex2);
		}
	}

	/**
	 * A commit failure thrown by the server method arrives as SQLException through its own clause.
	 * A transport failure arrives as RemoteException, so callers can tell a database error from a
	 * lost link.
	 */
	@Override
	public void commit() throws RemoteException, SQLException {
		try {
			this.ref.invoke(this, RMIConnectionServer_Stub.$method_commit_2,
					null, 8461082169793485964L);
		} catch (RuntimeException runtimeException) {
			throw runtimeException;
		} catch (RemoteException remoteException) {
			throw remoteException;
		} catch (SQLException ex) {
			throw ex;
		} catch (Exception ex2) {
			throw new UnexpectedException("undeclared checked exception", ex2);
		}
	}

	/**
	 * The cast to RemoteStatement sits inside the try. A result of another type throws
	 * ClassCastException, which the RuntimeException clause passes on unchanged. A null result
	 * passes the cast and is returned as null.
	 */
	@Override
	public RemoteStatement createStatement() throws RemoteException,
			SQLException {
		try {
			return (RemoteStatement) this.ref.invoke(this,
					RMIConnectionServer_Stub.$method_createStatement_3, null,
					2111895937875338692L);
		} catch (RuntimeException runtimeException) {
			throw runtimeException;
		} catch (RemoteException remoteException) {
			throw remoteException;
		} catch (SQLException ex) {
			throw ex;
		} catch (Exception ex2) {
			throw new UnexpectedException("undeclared checked exception", ex2);
		}
	}

	/**
	 * The ints are boxed into Integer because invoke takes Object[]. The order resultSetType,
	 * resultSetConcurrency is the order sent and must match the parameter order of the (int, int)
	 * overload.
	 */
	@Override
	public RemoteStatement createStatement(final int resultSetType, final int resultSetConcurrency)
			throws RemoteException, SQLException {
		// The createStatement_4 field and the hash that follows it belong to the (int, int)
		// overload and travel as a pair. If this call is retargeted, both must change together.
		try {
			return (RemoteStatement) this.ref.invoke(this,
					RMIConnectionServer_Stub.$method_createStatement_4,
					new Object[] { new Integer(resultSetType), new Integer(resultSetConcurrency) },
					6388894829630571142L);
		} catch (RuntimeException runtimeException) {
			throw runtimeException;
		} catch (RemoteException remoteException) {
			throw remoteException;
		} catch (SQLException ex) {
			throw ex;
		} catch (Exception ex2) {
			throw new UnexpectedException("undeclared checked exception", ex2);
		}
	}

	/**
	 * The holdability value goes third in the argument array. This matches the (int, int, int)
	 * Class array used to resolve createStatement_5, so for example (1, 2, 3) is sent as three
	 * Integers in that same order.
	 */
	@Override
	public RemoteStatement createStatement(final int resultSetType, final int resultSetConcurrency,
			final int resultSetHoldability) throws RemoteException, SQLException {
		try {
			return (RemoteStatement) this.ref.invoke(this,
					RMIConnectionServer_Stub.$method_createStatement_5,
					new Object[] { new Integer(resultSetType), new Integer(resultSetConcurrency),
							new Integer(resultSetHoldability) }, -1173153752816665595L);
		} catch (RuntimeException runtimeException) {
			throw runtimeException;
		} catch (RemoteException remoteException) {
			throw remoteException;
		} catch (SQLException ex) {
			throw ex;
		} catch (Exception ex2) {
			throw new UnexpectedException("undeclared checked exception", ex2);
		}
	}

	/**
	 * invoke returns an Object, which is cast to Boolean and then unboxed to boolean. A null
	 * result would throw NullPointerException during unboxing, and the RuntimeException clause
	 * passes it on.
	 */
	@Override
	public boolean getAutoCommit() throws RemoteException, SQLException {
		try {
			return (Boolean) this.ref.invoke(this,
					RMIConnectionServer_Stub.$method_getAutoCommit_6, null,
					2349124859947975107L);
		} catch (RuntimeException runtimeException) {
			throw runtimeException;
		} catch (RemoteException remoteException) {
			throw remoteException;
		} catch (SQLException ex) {
			throw ex;
		} catch (Exception ex2) {
			throw new UnexpectedException("undeclared checked exception", ex2);
		}
	}

	/**
	 * The catalog String is returned exactly as unmarshalled, including null. Nothing is cached,
	 * so every call asks the server again.
	 */
	@Override
	public String getCatalog() throws RemoteException, SQLException {
		try {
			return (String) this.ref.invoke(this,
					RMIConnectionServer_Stub.$method_getCatalog_7, null,
					5919203010799976762L);
		} catch (RuntimeException runtimeException) {
			throw runtimeException;
		} catch (RemoteException remoteException) {
			throw remoteException;
		} catch (SQLException ex) {
			throw ex;
		} catch (Exception ex2) {
			throw new UnexpectedException("undeclared checked exception", ex2);
		}
	}

	/**
	 * The boxed Integer result is unboxed to int. It needs a non-null result for the same reason
	 * as getAutoCommit.
	 */
	@Override
	public int getHoldability() throws RemoteException, SQLException {
		try {
			return (Integer) this.ref.invoke(this,
					RMIConnectionServer_Stub.$method_getHoldability_8, null,
					-1712507797786325877L);
		} catch (RuntimeException runtimeException) {
			throw runtimeException;
		} catch (RemoteException remoteException) {
			throw remoteException;
		} catch (SQLException ex) {
			throw ex;
		} catch (Exception ex2) {
			throw new UnexpectedException("undeclared checked exception", ex2);
		}
	}

	/**
	 * Returns the unmarshalled result cast to RemoteDatabaseMetaData. This stub does not check or
	 * wrap the object further.
	 */
	@Override
	public RemoteDatabaseMetaData getMetaData() throws RemoteException,
			SQLException {
		try {
			return (RemoteDatabaseMetaData) this.ref.invoke(this,
					RMIConnectionServer_Stub.$method_getMetaData_9, null,
					-8231902979968723945L);
		} catch (RuntimeException runtimeException) {
			throw runtimeException;
		} catch (RemoteException remoteException) {
			throw remoteException;
		} catch (SQLException ex) {
			throw ex;
		} catch (Exception ex2) {
			throw new UnexpectedException("undeclared checked exception", ex2);
		}
	}

	/**
	 * The isolation level comes back as an Integer and is unboxed. This method adds no check on
	 * the range of its value.
	 */
	@Override
	public int getTransactionIsolation() throws RemoteException, SQLException {
		try {
			return (Integer) this.ref.invoke(this,
					RMIConnectionServer_Stub.$method_getTransactionIsolation_10,
					null, 7314626621003548119L);
		} catch (RuntimeException runtimeException) {
			throw runtimeException;
		} catch (RemoteException remoteException) {
			throw remoteException;
		} catch (SQLException ex) {
			throw ex;
		} catch (Exception ex2) {
			throw new UnexpectedException("undeclared checked exception", ex2);
		}
	}

	/**
	 * The result is cast to a raw Map, so the types of its keys and values are not checked here. A
	 * wrongly typed entry only shows up as ClassCastException where the caller reads it.
	 */
	@Override
	public Map getTypeMap() throws RemoteException, SQLException {
		try {
			return (Map) this.ref.invoke(this,
					RMIConnectionServer_Stub.$method_getTypeMap_11, null,
					8253671837004124106L);
		} catch (RuntimeException runtimeException) {
			throw runtimeException;
		} catch (RemoteException remoteException) {
			throw remoteException;
		} catch (SQLException ex) {
			throw ex;
		} catch (Exception ex2) {
			throw new UnexpectedException("undeclared checked exception", ex2);
		}
	}

	/**
	 * SQLWarning extends SQLException, but here it is the returned value, not something thrown. It
	 * therefore never reaches the SQLException clause and is handed back, or null, like any other
	 * result.
	 */
	@Override
	public SQLWarning getWarnings() throws RemoteException, SQLException {
		try {
			return (SQLWarning) this.ref.invoke(this,
					RMIConnectionServer_Stub.$method_getWarnings_12, null,
					-5833290953717806512L);
		} catch (RuntimeException runtimeException) {
			throw runtimeException;
		} catch (RemoteException remoteException) {
			throw remoteException;
		} catch (SQLException ex) {
			throw ex;
		} catch (Exception ex2) {
			throw new UnexpectedException("undeclared checked exception", ex2);
		}
	}

	/**
	 * Each call asks the server. If the server cannot be reached, the caller gets RemoteException
	 * rather than a true result, so a broken link does not by itself mean isClosed reports true.
	 */
	@Override
	public boolean isClosed() throws RemoteException, SQLException {
		try {
			return (Boolean) this.ref.invoke(this,
					RMIConnectionServer_Stub.$method_isClosed_13, null,
					-5246290278107809943L);
		} catch (RuntimeException runtimeException) {
			throw runtimeException;
		} catch (RemoteException remoteException) {
			throw remoteException;
		} catch (SQLException ex) {
			throw ex;
		} catch (Exception ex2) {
			throw new UnexpectedException("undeclared checked exception", ex2);
		}
	}

	/**
	 * Uses the same Boolean cast and unboxing as getAutoCommit, so a null result from the server
	 * throws NullPointerException.
	 */
	@Override
	public boolean isReadOnly() throws RemoteException, SQLException {
		try {
			return (Boolean) this.ref.invoke(this,
					RMIConnectionServer_Stub.$method_isReadOnly_14, null,
					5137299548233823251L);
		} catch (RuntimeException runtimeException) {
			throw runtimeException;
		} catch (RemoteException remoteException) {
			throw remoteException;
		} catch (SQLException ex) {
			throw ex;
		} catch (Exception ex2) {
			throw new UnexpectedException("undeclared checked exception", ex2);
		}
	}

	/**
	 * The single String is wrapped in a one-element array. A null sql is sent as a null element
	 * rather than rejected locally, and the translated String comes back unchanged.
	 */
	@Override
	public String nativeSQL(final String sql) throws RemoteException,
			SQLException {
		try {
			return (String) this.ref.invoke(this,
					RMIConnectionServer_Stub.$method_nativeSQL_15,
					new Object[] { sql }, -6824163713979106576L);
		} catch (RuntimeException runtimeException) {
			throw runtimeException;
		} catch (RemoteException remoteException) {
			throw remoteException;
		} catch (SQLException ex) {
			throw ex;
		} catch (Exception ex2) {
			throw new UnexpectedException("undeclared checked exception", ex2);
		}
	}

	/**
	 * Sends the SQL text alone and casts the result to RemoteCallableStatement. A wrong type
	 * raises ClassCastException, which the RuntimeException clause rethrows.
	 */
	@Override
	public RemoteCallableStatement prepareCall(final String sql)
			throws RemoteException, SQLException {
		try {
			return (RemoteCallableStatement) this.ref.invoke(this,
					RMIConnectionServer_Stub.$method_prepareCall_16,
					new Object[] { sql }, -2326814306540470908L);
		} catch (RuntimeException runtimeException) {
			throw runtimeException;
		} catch (RemoteException remoteException) {
			throw remoteException;
		} catch (SQLException ex) {
			throw ex;
		} catch (Exception ex2) {
			throw new UnexpectedException("undeclared checked exception", ex2);
		}
	}

	/**
	 * The arguments go out in the order sql, resultSetType, resultSetConcurrency, matching the
	 * Class array for prepareCall_17. For example, ("{call p}", 5, 7) sends {"{call p}", Integer
	 * 5, Integer 7}.
	 */
	@Override
	public RemoteCallableStatement prepareCall(final String sql, final int resultSetType,
			final int resultSetConcurrency) throws RemoteException, SQLException {
		try {
			return (RemoteCallableStatement) this.ref.invoke(this,
					RMIConnectionServer_Stub.$method_prepareCall_17,
					new Object[] { sql, new Integer(resultSetType), new Integer(resultSetConcurrency) },
					8119287796298844115L);
		} catch (RuntimeException runtimeException) {
			throw runtimeException;
		} catch (RemoteException remoteException) {
			throw remoteException;
		} catch (SQLException ex) {
			throw ex;
		} catch (Exception ex2) {
			throw new UnexpectedException("undeclared checked exception", ex2);
		}
	}

	/**
	 * This is the four-argument form. Holdability is boxed and placed last, after the type and the
	 * concurrency, to line up with the (String, int, int, int) lookup.
	 */
	@Override
	public RemoteCallableStatement prepareCall(final String sql, final int resultSetType,
			final int resultSetConcurrency, final int resultSetHoldability) throws RemoteException, SQLException {
		try {
			return (RemoteCallableStatement) this.ref.invoke(this,
					RMIConnectionServer_Stub.$method_prepareCall_18,
					new Object[] { sql, new Integer(resultSetType), new Integer(resultSetConcurrency),
							new Integer(resultSetHoldability) }, -8413834261182921002L);
		} catch (RuntimeException runtimeException) {
			throw runtimeException;
		} catch (RemoteException remoteException) {
			throw remoteException;
		} catch (SQLException ex) {
			throw ex;
		} catch (Exception ex2) {
			throw new UnexpectedException("undeclared checked exception", ex2);
		}
	}

	/**
	 * Sends only the SQL text, using the prepareStatement_19 handle and its hash.
	 */
	@Override
	public RemotePreparedStatement prepareStatement(final String sql)
			throws RemoteException, SQLException {
		try {
			return (RemotePreparedStatement) this.ref.invoke(this,
					RMIConnectionServer_Stub.$method_prepareStatement_19,
					new Object[] { sql }, 3446142056148591718L);
		} catch (RuntimeException runtimeException) {
			throw runtimeException;
		} catch (RemoteException remoteException) {
			throw remoteException;
		} catch (SQLException ex) {
			throw ex;
		} catch (Exception ex2) {
			throw new UnexpectedException("undeclared checked exception", ex2);
		}
	}

	@Override
	public RemotePreparedStatement prepareStatement(final String sql,
			final int autoGeneratedKeys) throws RemoteException, SQLException {
		try {
			return (RemotePreparedStatement) this.ref.invoke(this,
					RMIConnectionServer_Stub.$method_prepareStatement_20,
					new Object[] { sql, new Integer(autoGeneratedKeys) }, -2672345726113043639L);
		} catch (RuntimeException runtimeException) {
			throw runtimeException;
		} catch (RemoteException remoteException) {
			throw remoteException;
		} catch (SQLException ex) {
			throw ex;
		} catch (Exception ex2) {
			throw new UnexpectedException("undeclared checked exception", ex2);
		}
	}

	/**
	 * This uses the same argument order as the (String, int, int) prepareCall. The result is cast
	 * to RemotePreparedStatement instead.
	 */
	@Override
	public RemotePreparedStatement prepareStatement(final String sql,
			final int resultSetType, final int resultSetConcurrency) throws RemoteException, SQLException {
		try {
			return (RemotePreparedStatement) this.ref.invoke(this,
					RMIConnectionServer_Stub.$method_prepareStatement_21,
					new Object[] { sql, new Integer(resultSetType), new Integer(resultSetConcurrency) },
					-983789626344012731L);
		} catch (RuntimeException runtimeException) {
			throw runtimeException;
		} catch (RemoteException remoteException) {
			throw remoteException;
		} catch (SQLException ex) {
			throw ex;
		} catch (Exception ex2) {
			throw new UnexpectedException("undeclared checked exception", ex2);
		}
	}

	/**
	 * All three int settings are boxed and sent in declaration order, after the SQL text.
	 */
	@Override
	public RemotePreparedStatement prepareStatement(final String sql,
			final int resultSetType, final int resultSetConcurrency, final int resultSetHoldability) throws RemoteException,
			SQLException {
		try {
			return (RemotePreparedStatement) this.ref.invoke(this,
					RMIConnectionServer_Stub.$method_prepareStatement_22,
					new Object[] { sql, new Integer(resultSetType), new Integer(resultSetConcurrency),
							new Integer(resultSetHoldability) }, 7339713138840909414L);
		} catch (RuntimeException runtimeException) {
			throw runtimeException;
		} catch (RemoteException remoteException) {
			throw remoteException;
		} catch (SQLException ex) {
			throw ex;
		} catch (Exception ex2) {
			throw new UnexpectedException("undeclared checked exception", ex2);
		}
	}

	/**
	 * The int[] is passed as one element of the argument array, not spread into it. RMI serializes
	 * it, so the server works on its own copy, and changes made to columnIndexes after the call
	 * are not seen there.
	 */
	@Override
	public RemotePreparedStatement prepareStatement(final String sql,
			final int[] columnIndexes) throws RemoteException, SQLException {
		try {
			return (RemotePreparedStatement) this.ref.invoke(this,
					RMIConnectionServer_Stub.$method_prepareStatement_23,
					new Object[] { sql, columnIndexes }, 7325356764413654829L);
		} catch (RuntimeException runtimeException) {
			throw runtimeException;
		} catch (RemoteException remoteException) {
			throw remoteException;
		} catch (SQLException ex) {
			throw ex;
		} catch (Exception ex2) {
			throw new UnexpectedException("undeclared checked exception", ex2);
		}
	}

	/**
	 * Like the int[] overload, the column-name array is one element of the argument array and is
	 * copied by serialization. A null array is sent as null.
	 */
	@Override
	public RemotePreparedStatement prepareStatement(final String sql,
			final String[] columnNames) throws RemoteException, SQLException {
		try {
			return (RemotePreparedStatement) this.ref.invoke(this,
					RMIConnectionServer_Stub.$method_prepareStatement_24,
					new Object[] { sql, columnNames }, 2590473126893787002L);
		} catch (RuntimeException runtimeException) {
			throw runtimeException;
		} catch (RemoteException remoteException) {
			throw remoteException;
		} catch (SQLException ex) {
			throw ex;
		} catch (Exception ex2) {
			throw new UnexpectedException("undeclared checked exception", ex2);
		}
	}

	/**
	 * The Savepoint is marshalled by RMI, so it must be serializable or a remote object. One that
	 * is neither fails while marshalling with a RemoteException before anything reaches the
	 * server.
	 */
	@Override
	public void releaseSavepoint(final Savepoint savepoint)
			throws RemoteException, SQLException {
		try {
			this.ref.invoke(this,
					RMIConnectionServer_Stub.$method_releaseSavepoint_25,
					new Object[] { savepoint }, -4328378744383552139L);
		} catch (RuntimeException runtimeException) {
			throw runtimeException;
		} catch (RemoteException remoteException) {
			throw remoteException;
		} catch (SQLException ex) {
			throw ex;
		} catch (Exception ex2) {
			throw new UnexpectedException("undeclared checked exception", ex2);
		}
	}

	/**
	 * This no-argument rollback has its own handle and hash, separate from rollback(Savepoint), so
	 * the server can tell the two overloads apart.
	 */
	@Override
	public void rollback() throws RemoteException, SQLException {
		try {
			this.ref.invoke(this, RMIConnectionServer_Stub.$method_rollback_26,
					null, -2202008398766919932L);
		} catch (RuntimeException runtimeException) {
			throw runtimeException;
		} catch (RemoteException remoteException) {
			throw remoteException;
		} catch (SQLException ex) {
			throw ex;
		} catch (Exception ex2) {
			throw new UnexpectedException("undeclared checked exception", ex2);
		}
	}

	/**
	 * Sends the Savepoint to the server in the same way as releaseSavepoint. The same rule
	 * applies: it must be serializable or remote.
	 */
	@Override
	public void rollback(final Savepoint savepoint) throws RemoteException,
			SQLException {
		try {
			this.ref.invoke(this,
					RMIConnectionServer_Stub.$method_rollback_27,
					new Object[] { savepoint }, -1345747289992819262L);
		} catch (RuntimeException runtimeException) {
			throw runtimeException;
		} catch (RemoteException remoteException) {
			throw remoteException;
		} catch (SQLException ex) {
			throw ex;
		} catch (Exception ex2) {
			throw new UnexpectedException("undeclared checked exception", ex2);
		}
	}

	/**
	 * The primitive is boxed with new Boolean because invoke takes Object[]. The value returned by
	 * invoke is discarded for this void method.
	 */
	@Override
	public void setAutoCommit(final boolean autoCommit) throws RemoteException,
			SQLException {
		try {
			this.ref.invoke(this,
					RMIConnectionServer_Stub.$method_setAutoCommit_28,
					new Object[] { new Boolean(autoCommit) }, 7468429141193947426L);
		} catch (RuntimeException runtimeException) {
			throw runtimeException;
		} catch (RemoteException remoteException) {
			throw remoteException;
		} catch (SQLException ex) {
			throw ex;
		} catch (Exception ex2) {
			throw new UnexpectedException("undeclared checked exception", ex2);
		}
	}

	/**
	 * The catalog name is forwarded as is, and a null name reaches the server as null.
	 */
	@Override
	public void setCatalog(final String catalog) throws RemoteException,
			SQLException {
		try {
			this.ref.invoke(this,
					RMIConnectionServer_Stub.$method_setCatalog_29,
					new Object[] { catalog }, 7454138400341496189L);
		} catch (RuntimeException runtimeException) {
			throw runtimeException;
		} catch (RemoteException remoteException) {
			throw remoteException;
		} catch (SQLException ex) {
			throw ex;
		} catch (Exception ex2) {
			throw new UnexpectedException("undeclared checked exception", ex2);
		}
	}

	/**
	 * The holdability is boxed and sent with no local check, so any int value reaches the server
	 * unchanged.
	 */
	@Override
	public void setHoldability(final int holdability) throws RemoteException,
			SQLException {
		try {
			this.ref.invoke(this,
					RMIConnectionServer_Stub.$method_setHoldability_30,
					new Object[] { new Integer(holdability) }, 2018939247276257701L);
		} catch (RuntimeException runtimeException) {
			throw runtimeException;
		} catch (RemoteException remoteException) {
			throw remoteException;
		} catch (SQLException ex) {
			throw ex;
		} catch (Exception ex2) {
			throw new UnexpectedException("undeclared checked exception", ex2);
		}
	}

	/**
	 * Boxes readOnly in the same way as setAutoCommit. Only the server decides whether the change
	 * is accepted.
	 */
	@Override
	public void setReadOnly(final boolean readOnly) throws RemoteException,
			SQLException {
		try {
			this.ref.invoke(this,
					RMIConnectionServer_Stub.$method_setReadOnly_31,
					new Object[] { new Boolean(readOnly) }, -1100007575909331365L);
		} catch (RuntimeException runtimeException) {
			throw runtimeException;
		} catch (RemoteException remoteException) {
			throw remoteException;
		} catch (SQLException ex) {
			throw ex;
		} catch (Exception ex2) {
			throw new UnexpectedException("undeclared checked exception", ex2);
		}
	}

	/**
	 * Returns the server's Savepoint as unmarshalled. That object is what callers pass back to
	 * releaseSavepoint or rollback(Savepoint) on this stub.
	 */
	@Override
	public Savepoint setSavepoint() throws RemoteException, SQLException {
		try {
			return (Savepoint) this.ref.invoke(this,
					RMIConnectionServer_Stub.$method_setSavepoint_32, null,
					5484536948155101283L);
		} catch (RuntimeException runtimeException) {
			throw runtimeException;
		} catch (RemoteException remoteException) {
			throw remoteException;
		} catch (SQLException ex) {
			throw ex;
		} catch (Exception ex2) {
			throw new UnexpectedException("undeclared checked exception", ex2);
		}
	}

	/**
	 * This named form sends the name as its only argument. It returns a Savepoint cast in the same
	 * way as the no-argument form.
	 */
	@Override
	public Savepoint setSavepoint(final String name) throws RemoteException,
			SQLException {
		try {
			return (Savepoint) this.ref.invoke(this,
					RMIConnectionServer_Stub.$method_setSavepoint_33,
					new Object[] { name }, -6638184808852481188L);
		} catch (RuntimeException runtimeException) {
			throw runtimeException;
		} catch (RemoteException remoteException) {
			throw remoteException;
		} catch (SQLException ex) {
			throw ex;
		} catch (Exception ex2) {
			throw new UnexpectedException("undeclared checked exception", ex2);
		}
	}

	/**
	 * The isolation level is boxed and sent without any range check here. Any rejection comes back
	 * from the server as SQLException.
	 */
	@Override
	public void setTransactionIsolation(final int level) throws RemoteException,
			SQLException {
		try {
			this.ref.invoke(this,
					RMIConnectionServer_Stub.$method_setTransactionIsolation_34,
					new Object[] { new Integer(level) }, 2075777822015477372L);
		} catch (RuntimeException runtimeException) {
			throw runtimeException;
		} catch (RemoteException remoteException) {
			throw remoteException;
		} catch (SQLException ex) {
			throw ex;
		} catch (Exception ex2) {
			throw new UnexpectedException("undeclared checked exception", ex2);
		}
	}

	/**
	 * The map is marshalled by serialization, so its keys and values must be serializable or the
	 * call fails with a RemoteException. A null map is sent as a null argument.
	 */
	@Override
	public void setTypeMap(final Map typeMap) throws RemoteException, SQLException {
		try {
			this.ref.invoke(this,
					RMIConnectionServer_Stub.$method_setTypeMap_35,
					new Object[] { typeMap }, 4242770119935652580L);
		} catch (RuntimeException runtimeException) {
			throw runtimeException;
		} catch (RemoteException remoteException) {
			throw remoteException;
		} catch (SQLException ex) {
			throw ex;
		} catch (Exception ex2) {
			throw new UnexpectedException("undeclared checked exception", ex2);
		}
	}
}
