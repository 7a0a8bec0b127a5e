package com.syvilia.bridges.ea.core.internal.utils;

import java.util.Map;

/**
 * The id and GUID columns of the EA tables.
 */
public interface ITableIDs {

	Map<String, String> TABLE_TO_ID_COLUMN = Map.of( //
			"t_package", "Package_ID", //
			"t_object", "Object_ID", //
			"t_attribute", "ID", //
			"t_operation", "OperationID", //
			"t_connector", "Connector_ID", //
			"t_diagram", "Diagram_ID", //
			"t_objectproperties", "PropertyID", //
			"t_attributetag", "PropertyID", //
			"t_operationtag", "PropertyID", //
			"t_connectortag", "PropertyID");

	Map<String, String> TABLE_TO_GUID_COLUMN = Map.of( //
			"t_package", "ea_guid", //
			"t_object", "ea_guid", //
			"t_attribute", "ea_guid", //
			"t_operation", "ea_guid", //
			"t_operationparams", "ea_guid", //
			"t_connector", "ea_guid", //
			"t_diagram", "ea_guid", //
			"t_objectproperties", "ea_guid", //
			"t_xref", "XrefID");
}
