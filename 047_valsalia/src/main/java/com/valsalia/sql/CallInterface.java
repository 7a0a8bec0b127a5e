/*
 * Serves remote calls by dispatching on an integer call code, reading arguments from a ByteBuilder
 * with a single readObject, and invoking the matching method on a connection, statement or result
 * set. Most failures come back as exception objects instead of being thrown, so callers must check
 * whether the returned value is an SQLException. Integer and boolean arguments arrive as arrays
 * with the value at index 0, and boolean results are returned as Boolean. A NullPointerException
 * during a call becomes a closed-object error or a wrapped call error. An unrecognised code falls
 * through to an inner-error exception that names the code. connect validates a client's target
 * service and credentials before opening a connection.
 */
package com.valsalia.sql;

import com.valsalia.global.ByteBuilder;
import com.valsalia.global.ConversionErrors;
import com.valsalia.msg.RemoteService;
import com.valsalia.msg.server.ServiceManager;
import com.valsalia.sql.common.ResultSetBase;
import com.valsalia.sql.common.SavepointImpl;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.ShardingKey;
import java.util.Properties;

public class CallInterface
{
/**
 * Without a target object no code is served, so this always returns an inner-error exception
 * naming the code.
 */
public static Object response(int i, ByteBuilder bytebuilder)
 throws SQLException
 {
 return ConversionErrors.createException((new StringBuilder()).append("Inner Error for call function ").append(i).toString(), 393216);
 }
/**
 * The argument is an Object array of URL string and Properties; without a subprotocol property the
 * result is a "no suitable driver" exception.
 */
public static Object connect(int i, ByteBuilder bytebuilder, ServiceManager f1, boolean flag)
 throws SQLException
 {
 Object aobj[] = (Object[])bytebuilder.readObject();
 String s = (String)aobj[0];
 Properties properties = (Properties)aobj[1];
 String s1 = null;
 if (properties != null)
 s1 = properties.getProperty("hxtt.jdbc.subprotocol");
 if (s1 != null) {
  String s2 = properties.getProperty("hxtt.jdbc.url");
  RemoteService f2 = f1.findByUrl(s2);
  int j = ConversionErrors.getSubprotocolType(s1);
  // The database lookup runs only when the URL lookup failed and the client supplied a host; if
  // that service is running, its host, port and URL overwrite the client's properties.
  if (f2 == null && properties.getProperty("host") != null) {
   f2 = f1.findByDatabase(j, properties.getProperty("hxtt.jdbc.databse"));
   if (f2 != null) try {
    if (f2.isRunning()) {
     properties.put("host", f2.getConfig().host);
     properties.put("port", f2.getConfig().port);
     properties.put("hxtt.jdbc.url", f2.getConfig().url);
     }
 }catch (SQLException sqlexception) {
 return sqlexception;
 }
 }
 if (f2 == null)
 return ConversionErrors.createException((new StringBuilder()).append("No suitable remote service for ").append(s2).toString(), 393216);
 // A service with a configured host must be running; one without a host is embedded and is
 // reachable only when flag is true.
 if (f2.getConfig().host != null) try {
 if (!f2.isRunning())
 return ConversionErrors.createException((new StringBuilder())
 .append("Remote service for ")
 .append(s2)
 .append(" hasn't been started. You should click Start Server button or use Auto Run parameter.")
 .toString(), 393216);
 }catch (SQLException sqlexception) {
 return sqlexception;
 }
 else
 if (!flag)
 return ConversionErrors.createException("Embedded service can only be visited by remote control client", 393216);
 // Credentials are checked only when the service configures a user: the user name matches
 // case-insensitively, and the password must match exactly only if one is configured; a failure
 // returns code 163840.
 if (f2.getConfig().user != null) {
 if (f2.getConfig().user.equalsIgnoreCase(properties.getProperty("user"))) {
 if (f2.getConfig().password != null)
 if (!f2.getConfig().password.equals(properties.getProperty("password")))
 f2 = null;
 } else {
 f2 = null;
 }
 if (f2 == null)
 return ConversionErrors.createException((new StringBuilder()).append("Invalid user/password for ").append(s2).toString(), 163840);
 }
 // A lockType from the service configuration replaces any value the client sent.
 if (f2.getConfig().properties != null) {
 String s3 = f2.getConfig().properties.getProperty("lockType");
 if (s3 != null)
 properties.put("lockType", s3);
 }
 return ConversionErrors.connect(j, s, properties);
 } else {
 return ConversionErrors.createException((new StringBuilder()).append("No suitable remote access driver for ").append(s).toString(), 393216);
 }
 }
/**
 * Codes 4098, 4099 and 65537 mean clear warnings, close and get warnings in all three target
 * overloads.
 */
public static Object response(int i, ByteBuilder bytebuilder, AbstractConnection abstractconnection)
 throws SQLException
 {
 try {
	 switch (i)
	 {
		case 4098: {
 abstractconnection.clearWarnings();
 return null;
  }
		case 4099: {
 abstractconnection.close();
 return null;
  }
		case 4100: {
 return abstractconnection.isClosed()
     ? Boolean.TRUE : Boolean.FALSE;
 }
		// The int array supplies the three createStatement arguments in order.
		case 8193: {
 int ai3[] = (int[])bytebuilder.readObject();
 return abstractconnection.createStatement(
     ai3[0], ai3[1], ai3[2]);
  }
		// The layout is SQL string, an int array of three options, and one extra object passed
		// through unchanged.
		case 8194: {
 Object aobj3[] = (Object[])bytebuilder.readObject();
 String s6 = (String)aobj3[0];
 int ai4[] = (int[])aobj3[1];
 return abstractconnection.newPreparedStatement(s6,
 ai4[0], ai4[1], ai4[2], aobj3[2]);
  }
		case 8195: {
 abstractconnection.setAutoCommit(((boolean[])bytebuilder
     .readObject())[0]);
 return null;
  }
		case 8196: {
 abstractconnection.setCatalog((String)bytebuilder.readObject());
 return null;
  }
		case 8197: {
 abstractconnection.setHoldability(((int[])bytebuilder
     .readObject())[0]);
 return null;
  }
		case 8198: {
 abstractconnection.setReadOnly(((boolean[])bytebuilder
     .readObject())[0]);
 return null;
  }
		case 8199: {
 abstractconnection.setTransactionIsolation(((int[])bytebuilder
     .readObject())[0]);
 return null;
 }
		case 8200: {
 return abstractconnection.getLimitMessage();
 }
		case 8201: {
 return abstractconnection.getDriverDescription();
 }
		case 8208: {
 Object aobj4[] = (Object[])bytebuilder.readObject();
 return abstractconnection.getTables((String)
     aobj4[0], (String) aobj4[1],
     (String) aobj4[2], (String[]) aobj4[3]);
  }
		case 8209: {
 Object aobj5[] = (Object[])bytebuilder.readObject();
 return abstractconnection.getColumns((String)
     aobj5[0], (String) aobj5[1],
     (String) aobj5[2], (String) aobj5[3]);
  }
		case 8210: {
 Object aobj6[] = (Object[])bytebuilder.readObject();
 return abstractconnection.getPrimaryKeys((String)
     aobj6[0], (String) aobj6[1],
     (String) aobj6[2], (String) aobj6[3]);
  }
		case 8211: {
 Object aobj7[] = (Object[])bytebuilder.readObject();
 return abstractconnection.getSchemas((String) aobj7[0],
     (String) aobj7[1]);
  }
		case 8212: {
 return abstractconnection.getCatalogs();
 }
		case 8213: {
 return abstractconnection.getTableTypes();
 }
		case 8214: {
 return abstractconnection.getTypeInfo();
 }
		case 8215: {
 Object aobj8[] = (Object[])bytebuilder.readObject();
 // Two flags are packed into one boolean array at index 3.
 boolean aflag1[] = (boolean[])aobj8[3];
 return abstractconnection.getIndexInfo((String)
     aobj8[0], (String) aobj8[1],
     (String) aobj8[2], aflag1[0], aflag1[1]);
  }
		case 8216: {
 Object aobj9[] = (Object[])bytebuilder.readObject();
 return abstractconnection.getTablePrivileges((String)
     aobj9[0], (String) aobj9[1],
     (String) aobj9[2]);
  }
		case 8217: {
 Object aobj10[] = (Object[])bytebuilder.readObject();
 return abstractconnection.getBestRowIdentifier((String)
     aobj10[0], (String) aobj10[1],
     (String) aobj10[2], ((int[]) aobj10[3])[0],
 ((boolean[]) aobj10[4])[0]);
  }
		case 8224: {
 Object aobj11[] = (Object[])bytebuilder.readObject();
 return abstractconnection.getEmptyForeignKeys((String)
     aobj11[0], (String) aobj11[1],
     (String) aobj11[2]);
  }
		case 8225: {
 Object aobj12[] = (Object[])bytebuilder.readObject();
 return abstractconnection.getPrimaryKeys((String)
     aobj12[0], (String) aobj12[1],
     (String) aobj12[2]);
  }
		case 8226: {
 Object aobj13[] = (Object[])bytebuilder.readObject();
 return abstractconnection.getImportedKeys((String)
     aobj13[0], (String) aobj13[1],
     (String) aobj13[2]);
  }
		case 8227: {
 Object aobj14[] = (Object[])bytebuilder.readObject();
 return abstractconnection.getExportedKeys((String)
     aobj14[0], (String) aobj14[1],
     (String) aobj14[2]);
  }
		case 8228: {
 Object aobj15[] = (Object[])bytebuilder.readObject();
 // Index 3 of the argument array is not read; the six strings come from indices 0 to 2 and 4 to 6.
 return abstractconnection.getCrossReference((String)
     aobj15[0], (String) aobj15[1],
     (String) aobj15[2], (String) aobj15[4],
     (String) aobj15[5], (String) aobj15[6]);
  }
		case 8229: {
 Object aobj16[] = (Object[])bytebuilder.readObject();
 return abstractconnection.getUserDefinedTypes((String)
     aobj16[0], (String) aobj16[1],
     (String) aobj16[2], (int[]) aobj16[3]);
  }
		case 8230: {
 Object aobj17[] = (Object[])bytebuilder.readObject();
 return abstractconnection.getProcedures((String)
     aobj17[0], (String) aobj17[1],
     (String) aobj17[2]);
  }
		case 8231: {
 Object aobj18[] = (Object[])bytebuilder.readObject();
 return abstractconnection.getProcedureParams((String)
     aobj18[0], (String) aobj18[1],
     (String) aobj18[2], (String) aobj18[3]);
  }
		case 8232: {
 Object aobj19[] = (Object[])bytebuilder.readObject();
 return abstractconnection.getColumnPrivileges((String)
     aobj19[0], (String) aobj19[1],
     (String) aobj19[2]);
  }
		case 8233: {
 Object aobj20[] = (Object[])bytebuilder.readObject();
 return abstractconnection.getClientInfo((String)
     aobj20[0], (String) aobj20[1],
     (String) aobj20[2], (String) aobj20[3]);
  }
		case 8272: {
 Object aobj21[] = (Object[])bytebuilder.readObject();
 return abstractconnection.getPseudoColumns((String)
     aobj21[0], (String) aobj21[1],
     (String) aobj21[2], (String) aobj21[3]);
  }
		case 8256: {
 // A savepoint is returned as a pair of an int array holding its id and its name.
 SavepointImpl savepoint = abstractconnection.createSavepoint();
 int ai2[] = {
 savepoint.getId()
 };
 return new Object[] {
 ai2, savepoint.getName()
 };
  }
		case 8257: {
 SavepointImpl savepoint1 = abstractconnection
 .createNamedSavepoint((String)bytebuilder
 .readObject());
 int ai5[] = {
 savepoint1.getId()
 };
 return new Object[] {
 ai5, savepoint1.getName()
 };
  }
		case 8258: {
 Object aobj22[] = (Object[])bytebuilder.readObject();
 // A null argument means a full rollback; otherwise only the name at index 1 is used.
 if (aobj22 == null) {
 abstractconnection.rollback();
 } else {
 abstractconnection.rollbackTo((String) aobj22[1]);
 }
 return null;
  }
		case 8259: {
 Object aobj23[] = (Object[])bytebuilder.readObject();
 abstractconnection.releaseTo((String) aobj23[1]);
 return null;
  }
		case 8260: {
 abstractconnection.commit();
 return null;
  }
		case 8261: {
 Object aobj24[] = (Object[])bytebuilder.readObject();
 String s7 = (String)aobj24[0];
 int ai6[] = (int[])aobj24[1];
 return abstractconnection.prepareCall(s7, ai6[0],
     ai6[1], ai6[2]);
  }
		case 8288: {
 abstractconnection.beginRequest();
 return null;
  }
		case 8289: {
 abstractconnection.endRequest();
 return null;
  }
		case 8290: {
 Object aobj25[] = (Object[])bytebuilder.readObject();
 // Three elements select the two-key form with the timeout at index 2; any other length uses one
 // key with the timeout at index 1, read as any Number.
 return aobj25.length != 3 ? abstractconnection
     .setShardingKeyIfValid(
     (ShardingKey) aobj25[0],
     ((Number) aobj25[1]).intValue()) ? Boolean.TRUE
     : Boolean.FALSE : abstractconnection
     .setShardingKeyIfValid(
     (ShardingKey) aobj25[0],
     (ShardingKey) aobj25[1],
     ((Number) aobj25[2]).intValue()) ? Boolean.TRUE
     : Boolean.FALSE;
 }
		case 8291: {
 Object aobj26[] = (Object[])bytebuilder.readObject();
 // Exactly two elements set both keys; any other length sets only the first.
 if (aobj26.length != 2)
 abstractconnection.setShardingKey(
 (ShardingKey) aobj26[0]);
 else
 abstractconnection.setShardingKey(
 (ShardingKey) aobj26[0],
 (ShardingKey) aobj26[1]);
 return null;
 }
		case 65537: {
 return abstractconnection.getWarnings();
 }
 }
 }catch (NullPointerException nullpointerexception) {
 // Checking isClosed tells a closed connection (code 32771) apart from other null dereferences,
 // which are wrapped with code 393216.
 if (abstractconnection.isClosed())
 return ConversionErrors.createException((new StringBuilder()).append("Failed to use a closed connection object ").append(abstractconnection).toString(), 32771);
 else
 return ConversionErrors.createSQLException((new StringBuilder()).append("Failed to call connection function ").append(i).toString(), nullpointerexception, 393216);
 }
 // Reached for any code not matched by the switch.
 return ConversionErrors.createException((new StringBuilder()).append("Inner Error for call connection function ").append(i).toString(), 393216);
 }
public static Object response(int i, ByteBuilder bytebuilder, BaseStatement basestatement)
 throws SQLException
 {
 try {
	 switch (i)
	 {
		case 4098: {
 basestatement.clearWarnings();
 return null;
 }
		case 4099: {
 basestatement.close();
 return null;
 }
		case 16392: {
 basestatement.setQueryTimeout(((int[])bytebuilder
     .readObject())[0]);
 return null;
  }
		case 16393: {
 basestatement.setMaxRows(((int[])bytebuilder.readObject())[0]);
 return null;
  }
		case 16419: {
 String s = basestatement.enquoteNCharLiteral((String)bytebuilder.readObject());
 return s;
 }
		case 16416: {
 return basestatement.enquoteLiteral((String)bytebuilder
     .readObject());
 }
		case 16417: {
 Object aobj2[] = (Object[])bytebuilder.readObject();
 return basestatement.enquoteIdentifier((String)
     aobj2[0], (Boolean) aobj2[1]);
  }
		case 16418: {
 return basestatement.isSimpleIdentifier((String)
     bytebuilder.readObject()) ? Boolean.TRUE
     : Boolean.FALSE;
  }
		case 16385: {
 Object aobj3[] = (Object[])bytebuilder.readObject();
 return basestatement.executeAndCollect(
     ((int[]) aobj3[0])[0], (String) aobj3[1],
     aobj3[2]);
  }
		case 16386: {
 Object aobj4[] = (Object[])bytebuilder.readObject();
 // This branch casts the target to PreparedStatementImpl, and the argument layout is an int array
 // plus an Object array of parameters.
 return ((PreparedStatementImpl) basestatement)
     .executeWith(((int[]) aobj4[0])[0],
     (Object[]) aobj4[1]);
  }
		case 12289: {
 return ((PreparedStatement) basestatement).getMetaData();
  }
		case 16388: {
 basestatement.setPoolable(
     ((boolean[]) bytebuilder.readObject())[0]);
 return null;
  }
		case 16389: {
 return basestatement.isPoolable() ? Boolean.TRUE
     : Boolean.FALSE;
 }
		case 16390: {
 basestatement.closeOnCompletion();
 return null;
  }
		case 16391: {
 return basestatement.isCloseOnCompletion() ? Boolean.TRUE
     : Boolean.FALSE;
 }
		case 16400: {
 basestatement.setLargeMaxRows(
     ((long[]) bytebuilder.readObject())[0]);
 return null;
  }
		case 16387: {
 basestatement
     .setEscapeProcessing(((boolean[]) bytebuilder
     .readObject())[0]);
 return null;
  }
		case 65537: {
 return basestatement.getWarnings();
 }
		// Codes 28673 and 28674 cast the target to CallableStatementImpl.
		case 28673: {
 int ai1[] = (int[])bytebuilder.readObject();
 return ((CallableStatementImpl) basestatement).getCurrentColumn(ai1[0]);
  }
		case 28674: {
 String s1 = (String)bytebuilder.readObject();
 // The resolved parameter index is boxed into an Integer for the reply.
 return new Integer(((CallableStatementImpl) basestatement).resolveParameterIndex(s1));
 }
 }
 }catch (NullPointerException nullpointerexception) {
 // A closed statement reports code 270339; other null dereferences are wrapped.
 if (basestatement.isClosed())
 return ConversionErrors.createException((new StringBuilder()).append("Failed to use a closed statement object ").append(basestatement).toString(), 270339);
 else
 return ConversionErrors.createSQLException((new StringBuilder()).append("Failed to call statement function ").append(i).toString(), nullpointerexception, 393216);
 }
 return ConversionErrors.createException((new StringBuilder()).append("Inner Error for call statement function ").append(i).toString(), 393216);
 }
public static Object response(int i, ByteBuilder bytebuilder, ResultSetBase e1)
 throws SQLException
 {
 try {
	 switch (i)
	 {
		case 4098: {
 e1.clearWarnings();
 return null;
	 }
		case 4099: {
 e1.close();
 return null;
	 }
	 case 65537: {
 return e1.getWarnings();
 }
	 case 20482: {
 return fetchRow(e1);
}
	 // The int array holds the cursor offset and the maximum number of rows.
	 case 20483: {
 int ai[] = (int[])bytebuilder.readObject();
 return fetchRows(e1, ai[0], ai[1]);
 }
	 case 20484: {
 e1.deleteRow();
 return null;
	  }
	 case 20485: {
 Object aobj[] = (Object[])bytebuilder.readObject();
 e1.updateValues((boolean[]) aobj[0],
     (Object[]) aobj[1]);
 return null;
	  }
	 case 20486: {
 e1.insertValues((Object[])bytebuilder.readObject());
 return null;
	 }
	 case 20487: {
 return e1.rowDeleted() ? Boolean.TRUE : Boolean.FALSE;
 }
	 case 20488: {
 return e1.rowInserted() ? Boolean.TRUE
     : Boolean.FALSE;
 }
	 case 20489: {
 return e1.rowUpdated() ? Boolean.TRUE : Boolean.FALSE;
 }
	 case 20496: {
 return e1.absolute(((int[])bytebuilder.readObject())[0])
     ? Boolean.TRUE : Boolean.FALSE;
 }
	 case 20497: {
 return new Integer(e1.getRow());
	 }
	 case 20498: {
 e1.beforeFirst();
 return null;
	 }
	 case 20499: {
 return e1.isLast() ? Boolean.TRUE : Boolean.FALSE;
 }
	 case 20500: {
 return e1.isFirst() ? Boolean.TRUE : Boolean.FALSE;
 }
	 case 20501: {
 return e1.isAfterLast() ? Boolean.TRUE
     : Boolean.FALSE;
 }
	 case 20502: {
 return e1.isBeforeFirst() ? Boolean.TRUE
     : Boolean.FALSE;
 }
	 }
	 }catch (NullPointerException nullpointerexception) {
 // A closed result set reports code 147456; other null dereferences are wrapped.
 if (e1.isClosed())
 return ConversionErrors.createException((new StringBuilder()).append("Failed to use a closed ResultSet object ").append(e1).toString(), 147456);
 else
 return ConversionErrors.createSQLException((new StringBuilder()).append("Failed to call resultSet function ").append(i).toString(), nullpointerexception, 393216);
 }
	  return ConversionErrors.createException((new StringBuilder()).append("Inner Error for call resultSet function ").append(i).toString(), 393216);
	 }
	/**
	 * Returns at most j rows, each an array of all column values, after moving the cursor by
	 * offset i.
	 */
	private static Object[][] fetchRows(ResultSetBase resultset, int i, int j)
	 throws SQLException
	 {
	 int k = resultset.getColumnCount();
	 Object aobj[][] = new Object[j][];
	 for (int l = 0; l < j; l++)
	 aobj[l] = new Object[k];
	 // move the cursor by the requested offset before reading up to j rows
	 boolean flag = true;
	 // An offset of 1 is one next; a larger offset uses repeated next when the fetch direction is
	 // 1003, otherwise relative; a negative offset uses relative; zero reads from the current row
	 // without moving.
	 if (i == 1)
	 flag = resultset.next();
	 else
	 if (i > 1) {
	 if (resultset.getFetchDirection() == 1003) {
	 // Example: i = 3 calls next three times, and flag holds only the result of the last call.
	 do
	 flag = resultset.next();
	 while (--i > 0);
	 } else {
	 flag = resultset.relative(i);
	 } }
	 else
	 if (i != 0)
	 flag = resultset.relative(i);
	 int i1 = 0;
	 // After each row i1 grows and next is called only while i1 < j, so the cursor never moves
	 // past the last row read.
	 for (; flag; flag = ++i1 < j && resultset.next())
	 for (int j1 = 0; j1 < k; j1++)
	 aobj[i1][j1] = resultset.getObject(j1 + 1);

	 // If fewer rows than j were read, the filled rows are copied into an array of exactly that
	 // length.
	 Object obj[][] = i1 == aobj.length ? aobj : new Object[i1][];
	 if (i1 != aobj.length) {
	 for (int k1 = 0; k1 < i1; k1++)
	 obj[k1] = aobj[k1];

	 }
	 return obj;
	 }
	/**
	 * Reads only the row the cursor is on, with column indexes starting at 1.
	 */
	private static Object[] fetchRow(ResultSetBase resultset)
	 throws SQLException
	 {
	 int i = resultset.getColumnCount();
	 Object aobj[] = new Object[i];
	 for (int j = 0; j < i; j++)
	 aobj[j] = resultset.getObject(j + 1);

	 return aobj;
	 }
	}
