/*
 * Holds the Sybase JDBC connection settings. The constructor fills the inherited props array with
 * the connection property names the panel can offer, and sets urlExample to a sample
 * jdbc:sybase:Tds URL.
 */
package com.valsalia.data.export.config;

class SybaseJdbcSettings extends AbstractSettings {
	SybaseJdbcSettings() {
		
		// This holds the same names, in the same order, as the list in SybaseSettings.
		props = new String[] {"user","password","applicationname","be_as_jdbc_compliant_",
				  "as_possible","cancel_all","charset","charset_converter_class","class_loader",
				  "connection_failover","disable_unichar_sending","disable_unprocessed_",
				  "param_warnings","dynamic_prepare","escape_processing_default",
				  "expirestring","fake_metadata","get_by_name_uses_","column_label",
				  "hostname","hostproc","ignore_done_in_proc","is_closed_test",
				  "jconnect_version","language","language_cursor","literal_params",
				  "use_metadata","packetsize","preload_jars","protocol_capture","proxy",
				  "remotepwd","repeat_read","request_ha_session","rmname","secondary_server_",
				  "hostport","select_opens_cursor","serialize_requests",
				  "servicename","session_id","session_timeout",
				  "sqlinitstring","stream_cache_size","sybsocket_factory","versionstring"};
		
		// The trailing "?" marks where URL query parameters would follow the database name.
		urlExample = "jdbc:sybase:Tds:serverNameOrIp:port/theDatabaseYouWantToAccess?";
		
	}
}
