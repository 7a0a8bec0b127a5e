package com.valsalia.sql;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.sql.SQLException;
import org.junit.jupiter.api.Test;

class ExpressionParserTest {

  @Test
  void keyExpressionStopsAtTheEmptyGrammarTables() {
    SQLException e = assertThrows(SQLException.class,
        () -> ExpressionParser.parseExpression(0, "UPPER(name)+code", 0, "dbf"));
    assertEquals(270336, e.getErrorCode());
    assertEquals("Can't parse UPPER(name)+code", e.getMessage());
    assertEquals(172032, e.getNextException().getErrorCode());
  }
}
