package com.valsalia.sql.text;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class OpenAPITest {
  @TempDir
  Path dir;

  private String load(String ini) throws Exception {
    Files.write(dir.resolve("schema.ini"), ini.getBytes(StandardCharsets.ISO_8859_1));
    return OpenAPI.loadSchemaIniFile(dir.resolve("schema.ini").toString());
  }

  @Test
  void aSchemaIniBecomesCreateStatementsForTheTablesBesideIt() throws Exception {
    Files.write(dir.resolve("fruit.csv"), new byte[0]);
    Files.write(dir.resolve("towns.csv"), new byte[0]);
    Files.write(dir.resolve("prices.csv"), new byte[0]);
    String sql = load("[fruit.csv]\nColNameHeader=True\nFormat=CSVDelimited\nCol1=id Integer\nCol2=name Char Width 30\n"
        + "Col3=price Currency\n# a comment\n[towns.csv]\nFormat=Delimited(;)\nCol2=zip Long\nCol1=city Text Width 20\n"
        + "[prices.csv]\ncurrencydigits=4\nCol1=cost Currency\n[absent.csv]\nCol1=x Integer\n");
    List<String> statements = Arrays.stream(sql.split(";(?= create table)"))
        .map(s -> s.replaceAll(";+\\s*$", "").trim()).filter(s -> !s.isEmpty()).sorted().collect(Collectors.toList());
    assertEquals(List.of(
        "create table  \"fruit.csv\" (id INTEGER,name char( 30),price NUMERIC(14,2),_CSV_Separator char(1) default ',',"
            + "_CSV_Header boolean default true)",
        "create table  \"prices.csv\" (cost NUMERIC(14,4),_CSV_Separator char(1) default null)",
        "create table  \"towns.csv\" (city char( 20),zip BIGINT,_CSV_Separator char(1) default ';')"), statements);
  }

  @Test
  void aSchemaIniThatCantBeReadIsRefused() throws Exception {
    Files.write(dir.resolve("a.csv"), new byte[0]);
    SQLException format = assertThrows(SQLException.class, () -> load("[a.csv]\nFormat=Fancy\nCol1=x Integer\n"));
    assertTrue(format.getMessage().contains("Format"), format.getMessage());
    SQLException gap = assertThrows(SQLException.class, () -> load("[a.csv]\nCol1=x Integer\nCol3=z Integer\n"));
    assertTrue(gap.getMessage().contains("2 column"), gap.getMessage());
    SQLException width = assertThrows(SQLException.class, () -> load("[a.csv]\nFormat=FixedLength\nCol1=x Text\n"));
    assertTrue(width.getMessage().contains("width"), width.getMessage());
  }
}
