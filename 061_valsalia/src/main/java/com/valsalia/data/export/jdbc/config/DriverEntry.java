/*
 * Driver description that can be edited and then saved through a DriverStore.
 */
package com.valsalia.data.export.jdbc.config;

public interface DriverEntry extends DriverInfo {

	void reset();

	void addPackage(String string);

	void setName(String newName);
}
