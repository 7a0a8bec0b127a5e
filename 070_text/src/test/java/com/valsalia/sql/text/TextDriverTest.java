package com.valsalia.sql.text;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TextDriverTest {
  @TempDir
  Path dir;

  private void write(String name, String text) throws Exception {
    Files.createDirectories(dir.resolve(name).getParent());
    Files.write(dir.resolve(name), text.getBytes(StandardCharsets.UTF_8));
  }

  /** The named columns of each row, joined by spaces. */
  static List<String> rows(ResultSet rs, String... columns) throws SQLException {
    List<String> rows = new ArrayList<>();
    while (rs.next()) {
      StringBuilder row = new StringBuilder();
      for (String column : columns) {
        row.append(row.length() > 0 ? " " : "").append(rs.getString(column));
      }
      rows.add(row.toString());
    }
    rs.close();
    return rows;
  }

  private List<String> columns(String url) throws SQLException {
    try (Connection connection = DriverManager.getConnection(url)) {
      return rows(connection.getMetaData().getColumns(null, null, "%", "%"), "TABLE_NAME", "COLUMN_NAME", "TYPE_NAME",
          "COLUMN_SIZE");
    }
  }

  @Test
  void theDriversRegisterForTheirPrefixesAndReadAFolderOfCsvFiles() throws Exception {
    write("fruit.csv", "id,name,price\n1,apple,1.5\n2,\"pear, green\",2.25\n");
    write("towns.csv", "city,zip\nParis,75001\n");
    write("notes.txt", "not a table\n");

    assertInstanceOf(TextDriver.class, DriverManager.getDriver("jdbc:text:" + dir));
    assertInstanceOf(CSVDriver.class, DriverManager.getDriver("jdbc:csv:" + dir));
    assertThrows(SQLException.class, () -> DriverManager.getDriver("jdbc:dbf:" + dir));
    assertNull(new EmbeddedDriver().connect("jdbc:text:" + dir, null));
    try (Connection connection = DriverManager.getConnection("jdbc:csv:" + dir + "?_CSV_Header=true")) {
      assertEquals(List.of("fruit TABLE", "towns TABLE"),
          rows(connection.getMetaData().getTables(null, null, "%", null), "TABLE_NAME", "TABLE_TYPE"));
      SQLException stop = assertThrows(SQLException.class, () -> connection.createStatement().executeQuery("select * from fruit"));
      assertTrue(stop.getMessage().contains("SQL parser"), stop.getMessage());
    }
    assertEquals(List.of("fruit id LONGVARCHAR 1", "fruit name LONGVARCHAR 11", "fruit price LONGVARCHAR 4",
        "towns city LONGVARCHAR 5", "towns zip LONGVARCHAR 5"), columns("jdbc:csv:" + dir + "?_CSV_Header=true"));
  }

  @Test
  void columnsAreCountedOverTheRowsAndTypedFromTheValuesWhenAsked() throws Exception {
    write("m.csv", "1,xx,1.5\n22,y,2.25,extra\n");
    String url = "jdbc:text:" + dir;
    assertEquals(List.of("m column1 LONGVARCHAR 2", "m column2 LONGVARCHAR 2", "m column3 LONGVARCHAR 4"), columns(url));
    assertEquals(4, columns(url + "?maxScanRows4ColumnCount=0").size());
    assertEquals(List.of("m column1 INTEGER 2", "m column2 LONGVARCHAR 2", "m column3 DOUBLE 4"), columns(url + "?maxScanRows=5"));
    assertEquals(List.of("m column1 INTEGER 2", "m column2 VARCHAR 2", "m column3 NUMERIC 4"), columns(url + "?maxScanRows=0"));
    try (Connection connection = DriverManager.getConnection(url + "?maxScanRows=0")) {
      assertEquals(List.of("2"), rows(connection.getMetaData().getColumns(null, null, "m", "column3"), "DECIMAL_DIGITS"));
    }
  }

  @Test
  void optionsSkipCommentLinesAndSplitOnTheirSeparator() throws Exception {
    write("t.csv", "exported today\nby hand\na\tb\n1\t2\n");
    assertEquals(List.of("t a LONGVARCHAR 1", "t b LONGVARCHAR 1"),
        columns("jdbc:csv:" + dir + "?_CSV_Header=true&_CSV_Comment=2&_CSV_Separator=\\t"));
  }

  @Test
  void theMappedReaderOfReadOnlyFilesGivesTheSameColumns() throws Exception {
    write("fruit.csv", "id;name\n1;apple\n2;pear\n");
    String url = "jdbc:csv:" + dir + "?_CSV_Header=true&_CSV_Separator=;&_CSV_Quoter=";
    assertEquals(List.of("fruit id LONGVARCHAR 1", "fruit name LONGVARCHAR 5"), columns(url));
    assertEquals(columns(url), columns(url + "&readOnlyMode=true"));
  }

  @Test
  void subdirectoriesAreSchemas() throws Exception {
    write("top.csv", "x\n");
    write("sub/inner.csv", "y\n");
    try (Connection connection = DriverManager.getConnection("jdbc:csv:" + dir)) {
      assertEquals(List.of("SUB"), rows(connection.getMetaData().getSchemas(), "TABLE_SCHEM"));
      assertEquals(List.of("SUB inner"), rows(connection.getMetaData().getTables(null, "SUB", "%", null), "TABLE_SCHEM", "TABLE_NAME"));
      assertEquals(List.of("null top"), rows(connection.getMetaData().getTables(null, "", "%", null), "TABLE_SCHEM", "TABLE_NAME"));
    }
  }

  @Test
  void headersLoseTheirQuotesAndByteOrderMarkAndAnOpenQuoteIsAnError() throws Exception {
    Files.write(dir.resolve("q.csv"), ("\uFEFF\"a\"\"b\",\u00e9t\u00e9\n1,2\n").getBytes(StandardCharsets.UTF_8));
    assertEquals(List.of("q a\"b LONGVARCHAR 1", "q \u00e9t\u00e9 LONGVARCHAR 1"), columns("jdbc:csv:" + dir + "?_CSV_Header=true"));
    // quoted values go on over their line breaks, here more than 12 of them
    write("q.csv", "\"a\nb\"\n\"x\n\n\n\n\n\n\n\n\n\n\n\n\ny\"\n");
    assertEquals(List.of("q a\nb LONGVARCHAR 15"), columns("jdbc:csv:" + dir + "?_CSV_Header=true"));
    write("q.csv", "a,\"b\nc\n");
    SQLException open = assertThrows(SQLException.class, () -> columns("jdbc:csv:" + dir));
    assertTrue(open.getMessage().contains("quote"), open.getMessage());
  }
}
