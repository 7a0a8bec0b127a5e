package com.syvilia.bridges.ea.core.internal.jdbc;

import com.syvilia.interop.enterprise.architect.EAConnectionString;

import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.function.Supplier;

/**
 * An EA DB driver whose connections can be tested and whose database can be
 * initialized with the EA schema.
 */
public interface ITestableDBDriver extends IDBDriver {

	/**
	 * Tests the driver usability with the information in {@link EAConnectionString}
	 * 
	 * @see #testConnection(Supplier, Supplier, Supplier, Predicate, Consumer)
	 */
	void testConnection(EAConnectionString connectionString, //
			Supplier<Boolean> shallCancel, //
			Supplier<Boolean> cancelEnabled, //
			Predicate<String> shallProceed, //
			Consumer<String> tryCancel);

	/**
	 * This is the same test as the other overloads, starting from a ready JDBC URL instead of an
	 * EA connection string or connection supplier.
	 */
	void testConnection(String databaseUrl, //
			Supplier<Boolean> shallCancel, //
			Supplier<Boolean> cancelEnabled, //
			Predicate<String> shallProceed, //
			Consumer<String> tryCancel);

	/**
	 * Tests the driver usability with the supplied {@link Connection}
	 * 
	 * 
	 * @param connectionSupplier supplies the connection to test with.
	 * @param shallCancel        may return <code>true</code> to cancel the running
	 *                           query
	 * @param cancelEnabled      may return <code>true</code> to enable the
	 *                           cancel-now button/action element
	 * @param shallProceed       receives the database url and decides whether the
	 *                           test shall proceed.
	 * @param tryCancel          is called with a message when cancelling is tried.
	 */
	void testConnection(Supplier<Connection> connectionSupplier, //
			Supplier<Boolean> shallCancel, //
			Supplier<Boolean> cancelEnabled, //
			Predicate<String> shallProceed, //
			Consumer<String> tryCancel);

	/**
	 * Tests if the list of tables to check is contained in the set of default SQL
	 * tables for the given DB-Connection.
	 */
	boolean containsOnlyDefaultTables(List<String> tableNamesToCheck);

	/**
	 * Adds all missing tables and columns to match the "EA DB schema"
	 */
	void applySchema(Connection connection) throws IOException, SQLException;

	/**
	 * Add the static init model to the EAP database like the EAP structure tables,
	 * user properties, baseline properties, ...
	 */
	void initBaseModel(Connection connection) throws IOException, SQLException;

	/**
	 * Holds the connection url and the necessary user and password in one object.
	 */
	public static class ConnectionUrl {
		/**
		 * All three fields are final, so a ConnectionUrl cannot change after buildConnectionUrl
		 * returns it.
		 */
		public final String url;
		public final String user;
		public final String pwd;

		/**
		 * Values are stored exactly as passed, with no null or empty checks. The password is kept
		 * in this object for as long as the object is referenced.
		 */
		public ConnectionUrl(String url, String user, String pwd) {
			this.url = url;
			this.user = user;
			this.pwd = pwd;
		}
	}

	/**
	 * Creates the JDBC databaseUrl, username, password for the current database
	 * driver with the passed data.
	 * 
	 * @return {@link ConnectionUrl}
	 * @see #testConnection(EAConnectionString, Supplier, Supplier, Predicate, Consumer)
	 */
	ConnectionUrl buildConnectionUrl( //
			String server, String port, String database, //
			String user, String password, //
			Map<Object, Object> loadOptions);

}
