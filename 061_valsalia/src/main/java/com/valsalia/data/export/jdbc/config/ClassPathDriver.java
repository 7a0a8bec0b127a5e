/*
 * Driver whose classes come from the application's own class path: it is built from a list of
 * class references and creates an instance of the first one's class with Class.forName on the
 * first connection.
 */
package com.valsalia.data.export.jdbc.config;

import com.valsalia.data.export.model.QuoteStyle;
import java.sql.Driver;
import java.util.List;

final class ClassPathDriver extends BaseDriver {
	List classRefs;

	ClassPathDriver(String jdbcEntryUniqueName, List classRefs) {
		setName(new StringBuffer().append(jdbcEntryUniqueName).append(" JDBC @System.ClassPath").toString());
		this.classRefs = classRefs;
		setClassRef((ClassRef) classRefs.get(0));
	}

	ClassPathDriver(QuoteStyle csModel, List classRefs) {
		this(csModel.toString(), classRefs);
	}

	public boolean isSystemClassPath() {
		return true;
	}

	public List getClassRefs() {
		return classRefs;
	}

	public String[] getPackages() {
		return new String[0];
	}

	/**
	 * Only a true argument loads anything. Each of the three reflection failures is printed, and
	 * its message is returned so BaseDriver.connect can report it.
	 */
	protected String loadDriver(boolean fromOldRef) {
		if (fromOldRef) {
			String driverName = getClassRef().getClassName();
			try {
				driver = (Driver) Class.forName(driverName).newInstance();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
				return e.getMessage();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
				return e.getMessage();
			} catch (InstantiationException e) {
				e.printStackTrace();
				return e.getMessage();
			}
			initialized = true;
		}
		return null;
	}
}
