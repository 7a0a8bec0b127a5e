/*
 * Supplies the connection settings for the Excel dialect: the constructor fills the inherited
 * urlExample with JDBC URL patterns and props with the accepted connection property names.
 */
package com.valsalia.data.export.config;

final class ExcelSettings extends AbstractSettings {
	ExcelSettings() {

		urlExample= "<html>jdbc:excel:/DirectoryPathOrZipFilePath or " +
		"jdbc:excel://host:port/[DatabasePath] or jdbc:excel:http://httpURL</html>";

		props = new String[] {"host","port",
				"serverType","user",	
				"password",	"charSet","lockType",
				"lockTimeout","cryptType","cryptKey",	
				"storeCryptKey","tmpdir",	
				"delayedClose","maxIdleTime","maxCacheSize",	
				"versionNumber","OtherExtension",	
				"FirstRowHasNames"};
		
	}
}
