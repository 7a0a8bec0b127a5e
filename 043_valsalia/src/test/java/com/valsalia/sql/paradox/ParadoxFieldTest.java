package com.valsalia.sql.paradox;

import static org.junit.jupiter.api.Assertions.*;

import com.valsalia.sql.ColumnDefinition;
import java.sql.SQLException;
import java.sql.Types;
import org.junit.jupiter.api.Test;

class ParadoxFieldTest {

  @Test
  void readsColumnKindsFromTheTableHeader() {
    ParadoxColumn bcd = new ParadoxColumn(0, 0);
    ParadoxField.initColumn(bcd, ParadoxField.TYPE_BCD, 2, 10);
    assertEquals(Types.NUMERIC, bcd.getSqlType());
    assertEquals(17, bcd.getSize());
    assertEquals(2, bcd.getScale());
    assertEquals(10, bcd.position);

    ParadoxColumn auto = new ParadoxColumn(1, 0);
    ParadoxField.initColumn(auto, ParadoxField.TYPE_AUTOINC, 4, 27);
    assertEquals(Types.INTEGER, auto.getSqlType());
    assertTrue(auto.isAutoIncrement());
    assertFalse(auto.nullable);

    ParadoxColumn memo = new ParadoxColumn(2, 0);
    ParadoxField.initColumn(memo, ParadoxField.TYPE_MEMO, 20, 31);
    assertEquals(Types.LONGVARCHAR, memo.getSqlType());
    assertTrue(memo.nullable);
  }

  @Test
  void setsUpDeclaredColumnsAndRefusesWhatParadoxCannotStore() throws SQLException {
    ParadoxColumn column = new ParadoxColumn(0, 0);
    ColumnDefinition big = definition("AMOUNT", Types.BIGINT, 0, null);
    ParadoxField.setupColumn(column, big, null);
    assertEquals(ParadoxField.TYPE_BCD, column.kind);
    assertEquals(Types.NUMERIC, column.getSqlType());
    assertEquals(17, column.getSize());
    assertEquals("AMOUNT", column.getDisplayText());

    ParadoxField.setupColumn(column, definition("PRICE", Types.OTHER, 0, "currency"), null);
    assertEquals(1112, column.getSqlType());
    assertEquals(ParadoxField.TYPE_CURRENCY, column.kind);

    ParadoxField.setupColumn(column, definition("NOTE", Types.CLOB, 0, null), null);
    assertEquals(11, column.getSize());

    assertThrows(SQLException.class,
        () -> ParadoxField.setupColumn(new ParadoxColumn(0, 0), definition("NAME", Types.VARCHAR, 300, null), null));
    assertThrows(SQLException.class,
        () -> ParadoxField.setupColumn(new ParadoxColumn(0, 0), definition("X", Types.OTHER, 0, "Money"), null));
  }

  private static ColumnDefinition definition(String name, int sqlType, int size, String typeName) {
    ColumnDefinition meta = new ColumnDefinition();
    meta.columnName = name;
    meta.setSqlType(sqlType);
    meta.setSize(size);
    meta.typeName = typeName;
    return meta;
  }
}
