/*
 * Serves remote calls on the server side: each response overload maps a numeric action code to one
 * call on a connection, statement context or remote result set, decoding its arguments with
 * ArgumentReader into the array shape that action expects. Results go back as plain objects, and
 * for an unknown action or a NullPointerException the SQLException is returned rather than thrown,
 * so the caller must treat a returned exception as the error reply. connect resolves a registered
 * service for a remote URL, checks that it is running and that the credentials match, then opens
 * the connection through SQLState.
 */
package com.valsalia.sql;

import com.valsalia.global.CallArgs;
import com.valsalia.global.SQLState;
import com.valsalia.sql.common.ArgumentReader;
import com.valsalia.sql.common.RemoteResultSet;
import com.valsalia.sql.common.ServiceInfo;
import com.valsalia.sql.server.ServiceRegistry;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Properties;

public class CallInterface {
	/**
	 * Fallback with no target object: it returns an error for every action.
	 */
	public static Object response(int action,CallArgs args) throws SQLException{
		return SQLState.SQLException("Inner Error for call function "+action,393216);
	}

	/**
	 * Expects args to decode as [url, Properties]; without the subprotocol property no driver is
	 * chosen and the final error is returned. Exceptions from the service's running check are
	 * returned, not thrown.
	 */
	public static Object connect(int action,CallArgs args,ServiceRegistry reg,boolean isRemote) throws SQLException{
		Object[] param_connect = (Object[]) ArgumentReader.read(args);
		String url = (String) param_connect[0];
		Properties properties = (Properties) param_connect[1];

		String act = null;
		if(properties!=null){
			act = properties.getProperty("hxtt.jdbc.subprotocol");
		}

		if(act!=null){
			String remotedb = properties.getProperty("hxtt.jdbc.url");
			ServiceInfo si = reg.findByUrl(remotedb);

			int driveroffsset = SQLState.getDriverOffsset(act);
			// When no service matches the URL property and the client gave a host, the service is
			// looked up by driver and database instead; if it is running, the client's host, port
			// and URL properties are rewritten to the service's configured ones before connecting.
			if(si==null&&properties.getProperty("host")!=null){
				si = reg.findByDriver(driveroffsset,properties.getProperty("hxtt.jdbc.databse"));
				if(si!=null){
					try{
						if(si.isRunning()){
							properties.put("host",si.getConfig().host);
							properties.put("port",""+si.getConfig().port);
							properties.put("hxtt.jdbc.url",si.getConfig().url);
						}
					}catch(SQLException ex){
						return ex;
					}
				}
			}

			if(si==null){
				return SQLState.SQLException("No suitable remote service for "+remotedb,393216);
			}

			// A service with a configured host must already be running; one without a host is
			// embedded and accepted only when isRemote is true.
			if(si.getConfig().host!=null){
				try{
					if(!si.isRunning()){
						return SQLState.SQLException("Remote service for "+remotedb+" hasn't been started. You should click Start Server button or use Auto Run parameter.",393216);
					}
				}catch(SQLException ex){
					return ex;
				}
			}else if(!isRemote){
				return SQLState.SQLException("Embedded service can only be visited by remote control client",393216);
			}

			// Credentials are checked only when the service configures a user: the user matches
			// case-insensitively, the password exactly, and a null configured password accepts any
			// password.
			if(si.getConfig().user!=null){
				if(si.getConfig().user.equalsIgnoreCase(properties.getProperty("user"))){
					if(si.getConfig().password!=null&&!si.getConfig().password.equals(properties.getProperty("password"))){
						si = null;
					}
				}else{
					si = null;
				}

				if(si==null){
					return SQLState.SQLException("Invalid user/password for "+remotedb,393216);
				}
			}

			// The service's lockType, when set, overrides whatever the client sent.
			if(si.getConfig().properties!=null){
				String lockType = si.getConfig().properties.getProperty("lockType");
				if(lockType!=null){
					properties.put("lockType",lockType);
				}
			}

			// The connection is opened with the client's URL and the possibly rewritten
			// properties, using the driver offset derived from the subprotocol.
			return SQLState.getConnection(driveroffsset,url,properties);
		}
		return SQLState.SQLException("No suitable remote access driver for "+url,393216);
	}

	public static Object response(int action,CallArgs args,BaseConnection conn) throws SQLException{
		try{
			// Argument shapes differ per action: single flags and numbers arrive as one-element
			// boolean[] or int[] arrays, and multi-argument calls as Object[] whose positions feed
			// the parameters in order.
			switch(action){
			case 4100:{
				// Boolean results are boxed so every action returns an Object; actions with no
				// result return null.
				return conn.isClosed()?Boolean.TRUE:Boolean.FALSE;
			}
			case 4099:{
				conn.close();
				return null;
			}
			case 65537:{
				return conn.getWarnings();
			}
			case 4098:{
				conn.clearWarnings();
				return null;
			}
			case 8193:{
				int[] args_ints = (int[]) ArgumentReader.read(args);
				// args_ints holds three ints passed in order to createStatement; 8194 and 8261
				// instead send [sql, int[3]].
				return conn.createStatement(args_ints[0],args_ints[1],args_ints[2]);
			}
			case 8194:{
				Object[] args_ints = (Object[]) ArgumentReader.read(args);
				return conn.prepareStatement((String)args_ints[0],((int[])args_ints[1])[0],((int[])args_ints[1])[1],((int[])args_ints[1])[2]);
			}
			case 8195:{
				conn.setAutoCommit(((boolean[])ArgumentReader.read(args))[0]);
				return null;
			}
			case 8196:{
				conn.setCatalog((String)ArgumentReader.read(args));
				return null;
			}
			case 8197:{
				conn.setHoldability(((int[])ArgumentReader.read(args))[0]);
				return null;
			}
			case 8198:{
				conn.setReadOnly(((boolean[])ArgumentReader.read(args))[0]);
				return null;
			}
			case 8199:{
				conn.setTransactionIsolation(((int[])ArgumentReader.read(args))[0]);
				return null;
			}
			case 8200: {
				return conn.getProductName();
			}
			case 8201:{
				return conn.getDriverName();
			}
			case 8208:{
				Object[] args_objs = (Object[])ArgumentReader.read(args);
				return conn.getProcedureList((String)args_objs[0],(String)args_objs[1],(String)args_objs[2],(String[])args_objs[3],(String)args_objs[4]);
			}
			case 8209:{
				Object[] args_objs = (Object[])ArgumentReader.read(args);
				return conn.getColumnList((String)args_objs[0],(String)args_objs[1],(String)args_objs[2],(String)args_objs[3]);
			}
			case 8210:{
				Object[] args_objs = (Object[])ArgumentReader.read(args);
				return conn.getIndexList((String)args_objs[0],(String)args_objs[1],(String)args_objs[2],(String)args_objs[3]);
			}
			case 8211:{
				Object[] args_objs = (Object[])ArgumentReader.read(args);
				return conn.getCatalogList((String)args_objs[0],(String)args_objs[1]);
			}
			case 8212:{
				return conn.getCatalogs();
			}
			case 8213:{
				return conn.getTableTypes();
			}
			case 8214:{
				return conn.getTypeInfo();
			}
			case 8215:{
				Object[] args_objs = (Object[])ArgumentReader.read(args);
				boolean[] args_bools = ((boolean[])args_objs[3]);
				return conn.getIndexInfo((String)args_objs[0],(String)args_objs[1],(String)args_objs[2],args_bools[0],args_bools[1]);
			}
			case 8216:{
				Object[] args_objs = (Object[])ArgumentReader.read(args);
				return conn.getPrimaryKeys((String)args_objs[0],(String)args_objs[1],(String)args_objs[2]);
			}
			case 8217:{
				Object[] args_objs = (Object[])ArgumentReader.read(args);
				// Element 3 is an int[] and element 4 a boolean[], each contributing only its
				// first value.
				return conn.getBestRowIdentifier((String)args_objs[0],(String)args_objs[1],(String)args_objs[2],((int[])args_objs[3])[0],((boolean[])args_objs[4])[0]);
			}
			case 8224:{
				Object[] args_objs = (Object[])ArgumentReader.read(args);
				return conn.getTablePrivileges((String)args_objs[0],(String)args_objs[1],(String)args_objs[2]);
			}
			case 8225:{
				Object[] args_objs = (Object[])ArgumentReader.read(args);
				return conn.getColumnPrivileges((String)args_objs[0],(String)args_objs[1],(String)args_objs[2]);
			}

			case 8226:{
				Object[] args_objs = (Object[])ArgumentReader.read(args);
				return conn.getExportedKeys((String)args_objs[0],(String)args_objs[1],(String)args_objs[2]);
			}
			case 8227:{
				Object[] args_objs = (Object[])ArgumentReader.read(args);
				return conn.getImportedKeys((String)args_objs[0],(String)args_objs[1],(String)args_objs[2]);
			}
			case 8228:{
				Object[] args_objs = (Object[])ArgumentReader.read(args);
				return conn.getCrossReference((String)args_objs[0],(String)args_objs[1],(String)args_objs[2],(String)args_objs[4],(String)args_objs[5],(String)args_objs[6]);
			}

			case 8229:{
				Object[] args_objs = (Object[])ArgumentReader.read(args);
				return conn.getVersionColumns((String)args_objs[0],(String)args_objs[1],(String)args_objs[2],(int[])args_objs[3]);
			}
			case 8230:{
				Object[] args_objs = (Object[])ArgumentReader.read(args);
				return conn.getUdts((String)args_objs[0],(String)args_objs[1],(String)args_objs[2]);
			}
			case 8231:{
				Object[] args_objs = (Object[])ArgumentReader.read(args);
				return conn.getSuperTables((String)args_objs[0],(String)args_objs[1],(String)args_objs[2],(String)args_objs[3]);
			}

			case 8256:{
				TransactionSavepoint sp2 = conn.newSavepoint();
				// A new savepoint is returned as [int[]{id}, name], the same pair shape from which
				// 8258 and 8259 read the name at index 1.
				return new Object[]{new int[]{sp2.getId()},sp2.getName()};
			}
			case 8257:{
				TransactionSavepoint sp2 = conn.newNamedSavepoint((String)ArgumentReader.read(args));
				return new Object[]{new int[]{sp2.getId()},sp2.getName()};
			}
			case 8258:{
				Object[] rollback_params = (Object[]) ArgumentReader.read(args);
				// A null argument means a full rollback; otherwise the name at index 1 selects the
				// savepoint passed to setSavepointByName.
				if(rollback_params==null){
					conn.rollback();
				}else{
					conn.setSavepointByName((String)rollback_params[1]);
				}
				return null;
			}
			case 8259:{
				Object[] params = (Object[]) ArgumentReader.read(args);
				String savepoint_name = (String)params[1];
				conn.releaseSavepointByName(savepoint_name);
				return null;
			}
			case 8260:{
				conn.commit();
				return null;
			}
			case 8261:{
				Object[] args_objs = (Object[]) ArgumentReader.read(args);
				return conn.prepareCall((String)args_objs[0],((int[])args_objs[1])[0],((int[])args_objs[1])[1],((int[])args_objs[1])[2]);
			}
			}

		}catch(NullPointerException e){
			// A NullPointerException is reported as a closed-connection error when the connection
			// is closed, and otherwise wrapped as a failed call; other exceptions propagate.
			if(conn.isClosed()){
				return SQLState.SQLException("Failed to use a closed connection object "+conn,32771);
			}
			return SQLState.SQLException("Failed to call connection function "+action,e,393216);
		}
		// Reached only when no case matched the action.
		return SQLState.SQLException("Inner Error for call connection function "+action,393216);
	}

	public static Object response(int action,CallArgs args,StatementContext stcont) throws SQLException{
		try{
			switch(action){
			case 4099:{
				stcont.close();
				return null;
			}
			case 65537:{
				return stcont.getWarnings();
			}
			case 4098:{
				stcont.clearWarnings();
				return null;
			}
			case 16387:{
				stcont.setEscapeProcessing(((boolean[])ArgumentReader.read(args))[0]);
				return null;
			}
			case 16385:{
				Object[] args_objs = (Object[]) ArgumentReader.read(args);
				// Action 16385 reads [int[]{value}, sql] and 16386 reads [int[]{value}, Object[]
				// params].
				return stcont.executeWithResults(((int[])args_objs[0])[0],(String)args_objs[1]);
			}
			case 16386:{
				Object[] args_objs = (Object[]) ArgumentReader.read(args);
				// Actions 16386, 28673, 28674 and 12289 cast stcont to a narrower type, so they
				// work only when the context was created as that type.
				return ((RemoteParamStatement)stcont).executeWithParams(((int[])args_objs[0])[0],(Object[])args_objs[1]);
			}
			case 28673:{
				int parameter_index = ((int[])ArgumentReader.read(args))[0];
				return ((RemoteCallableStatement)stcont).getColumnValue(parameter_index);
			}
			case 28674:{
				String parameter_name = (String) ArgumentReader.read(args);
				return new Integer(((RemoteCallableStatement)stcont).getParameterIndex(parameter_name));
			}

			case 12289:{
				return ((PreparedStatement)stcont).getMetaData();
			}

			}
		}catch(NullPointerException e){
			// As for connections, a closed statement gets its own error code, 270339, while any
			// other NullPointerException is wrapped.
			if(stcont.isClosed()){
				return SQLState.SQLException("Failed to use a closed statement object "+stcont,270339);
			}
			return SQLState.SQLException("Failed to call statement function "+action,e,393216);
		}
		return SQLState.SQLException("Inner Error for call statement function "+action,393216);

	}

	public static Object response(int action,CallArgs args,RemoteResultSet rs) throws SQLException{
		try{
			switch(action){
			case 4099:{
				rs.close();
				return null;
			}
			case 4098:{
				rs.clearWarnings();
				return null;
			}
			case 65537:{
				return rs.getWarnings();
			}
			case 20499:{
				return rs.isLast()?Boolean.TRUE:Boolean.FALSE;
			}
			case 20500:{
				return rs.isFirst()?Boolean.TRUE:Boolean.FALSE;
			}
			case 20501:{
				return rs.isAfterLast()?Boolean.TRUE:Boolean.FALSE;
			}
			case 20502:{
				return rs.isBeforeFirst()?Boolean.TRUE:Boolean.FALSE;
			}
			case 20482:{
				Object[] row = fetchRow(rs);
				return row;
			}
			case 20496:{
				int[] args_int = (int[]) ArgumentReader.read(args);
				return rs.absolute(args_int[0])?Boolean.TRUE:Boolean.FALSE;
			}
			case 20498:{
				rs.beforeFirst();
				return null;
			}
			case 20486:{
				rs.insertRowValues((Object[]) ArgumentReader.read(args));
				return null;
			}
			case 20485:{
				Object[] args_val = (Object[]) ArgumentReader.read(args);
				// Update arguments arrive as [boolean[], Object[]] and are handed over as that
				// pair.
				rs.updateRowValues((boolean[]) args_val[0],(Object[]) args_val[1]);
				return null;
			}
			case 20484:{
				rs.deleteRow();
				return null;
			}
			case 20483:{
				int[] args_int = (int[]) ArgumentReader.read(args);
				// Arguments are [direction, maxrows]: direction positions the cursor before the
				// first fetched row and maxrows caps the batch.
				return fetchRows(rs,args_int[0],args_int[1]);
			}
			case 20497:{
				return new Integer(rs.getRow());
			}
			case 20488:{
				return rs.rowInserted()?Boolean.TRUE:Boolean.FALSE;
			}
			case 20489:{
				return rs.rowUpdated()?Boolean.TRUE:Boolean.FALSE;
			}
			case 20487:{
				return rs.rowDeleted()?Boolean.TRUE:Boolean.FALSE;
			}

			}
		}catch(NullPointerException e){
			if(rs.isClosed()){
				return SQLState.SQLException("Failed to use a closed ResultSet object "+rs,147456);
			}
			return SQLState.SQLException("Failed to call resultSet function "+action,e,393216);
		}
		return SQLState.SQLException("Inner Error for call resultSet function "+action,393216);
	}

	/**
	 * Builds a batch of rows, each column read with getObject(i+1) into a 0-based array; a
	 * negative maxrows is thrown rather than returned, unlike the dispatchers' errors.
	 */
	private static Object[][] fetchRows(RemoteResultSet rs,int direction,int maxrows) throws SQLException{
		int columns = rs.getColumnCount();
		if(maxrows<0){
			throw SQLState.SQLException("Invalid fetch size: "+maxrows,393216);
		}
		ArrayList rows = new ArrayList();

		// move the cursor to the first row to fetch; 0 keeps the current row
		boolean rc;
		// Direction 1 steps once forward; above 1 it steps that many rows, by repeated next() when
		// getFetchDirection reports 1003 and by relative() otherwise; 0 keeps the current row;
		// below 0 moves back with relative(). For direction 3 the do-while calls next() three
		// times and rc is the last result.
		if(direction==1){
			rc = rs.next();
		}else if(direction>1){
			if(rs.getFetchDirection()==1003){
				do{
					rc = rs.next();
				}while(--direction>0);
			}else{
				rc = rs.relative(direction);
			}
		}else if(direction==0){
			rc = true;
		}else{
			rc = rs.relative(direction);
		}

		int fetched = 0;
		// The cursor advances only while more rows are wanted, so it stays on the last fetched
		// row: with maxrows 2, the second row sets fetched to 2 and the loop ends without calling
		// next(). maxrows 0 returns an empty array though the cursor has already moved.
		while(rc&&fetched<maxrows){
			Object[] row = new Object[columns];
			for(int i=0;i<columns;i++){
				row[i] = rs.getObject(i+1);
			}
			rows.add(row);
			rc = (++fetched<maxrows)?rs.next():false;
		}

		Object[][] real_rows = (Object[][]) rows.toArray(new Object[rows.size()][]);
		return real_rows;
	}

	/**
	 * Reads the current row's columns into an array without moving the cursor; action 20482
	 * returns it as a single row.
	 */
	private static Object[] fetchRow(RemoteResultSet rs) throws SQLException{
		int columns = rs.getColumnCount();
		Object[] row = new Object[columns];
		for(int i=0;i<columns;i++){
			row[i] = rs.getObject(i+1);
		}
		return row;
	}
}
