package com.valsalia.sql.mapping;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import org.junit.jupiter.api.Test;

import com.valsalia.sql.types.AltStandardTypeSet;
import com.valsalia.sql.types.OracleTypeSet;
import com.valsalia.sql.types.SqlType;
import com.valsalia.sql.types.StandardTypeSet;
import com.valsalia.sql.types.TypeSet;

/** The export tool's type mapping: source type names to the target database's types. */
class TypeMappingTest {

	@Test
	void mapsOracleSourceTypesToParadoxTargets() {
		TypeSet source = TypeSet.forProduct("ORACLE", null);
		SqlType number = source.findType("NUMBER (10)");
		assertSame(OracleTypeSet.numberType, number);
		assertSame(SqlType.UNKNOWN, source.findType("NO_SUCH_TYPE"));

		SqlTypeMapping mapping = SqlTypeMapping.forDatabase("ORACLE", "HXTTPARADOX");
		assertSame(AltStandardTypeSet.numericType, mapping.getPrimaryType(number));
		assertArrayEquals(new SqlType[] {AltStandardTypeSet.floatType, AltStandardTypeSet.doubleType},
				mapping.getAllTypes(source.findType("REAL")));
		assertEquals(20, mapping.getLength(OracleTypeSet.rowidType));
		assertEquals(30, mapping.getLength(OracleTypeSet.intervalYearMonthType));
		assertEquals(-1, mapping.getLength(number));
		assertSame(SqlType.UNKNOWN, mapping.getPrimaryType(SqlType.UNKNOWN));
		assertArrayEquals(new SqlType[] {SqlType.UNKNOWN}, mapping.getAllTypes(SqlType.UNKNOWN));

		assertNull(SqlTypeMapping.forDatabase("MYSQL", "HXTTPARADOX"));
	}

	@Test
	void formatsTargetTypeNamesForCreateTable() {
		int none = SqlType.UNSPECIFIED;
		assertEquals("VARCHAR2(10)", OracleTypeSet.varchar2Type.formatTypeName(10, none));
		assertEquals("NUMBER", OracleTypeSet.numberType.formatTypeName(none, none));
		assertEquals("LONGVARCHAR(100)", StandardTypeSet.longvarcharType.formatTypeName(100, none));
	}
}
