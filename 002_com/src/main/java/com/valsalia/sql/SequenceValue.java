/*
 * Evaluates NEXTVAL or CURRVAL for a named sequence. The constructor resolves the name, given as a
 * column definition or a "catalog.name" string, to a sequence file that must exist. It then builds
 * a key from that file and the connection's open mode. Evaluation loads the generator state and,
 * under its lock, NEXTVAL takes the next buffered value and refills the buffer when it is empty.
 * Both kinds then return the last value.
 */
package com.valsalia.sql;

import com.valsalia.aggregate.Expression;
import com.valsalia.aggregate.NamedExpression;
import com.valsalia.collect.ErrorFactory;
import com.valsalia.concurrent.FileNode;
import com.valsalia.sql.common.ColumnDef;

import java.sql.SQLException;
import java.sql.Types;

public class SequenceValue implements Expression {
  int connectionId;
  FileNode sequence;
  String sequenceKey;
  int kind; // 149 for NEXTVAL, otherwise CURRVAL

  protected SequenceValue(RemoteConnection connection, int kind, Object param) throws
      SQLException {
    this.kind = kind;

    if (param instanceof NamedExpression) {
      // A named expression contributes only its name, which is parsed below.
      param = ( (NamedExpression) param).getName();
    }

    ColumnDef sequenceName;
    if (param instanceof ColumnDef) {
      sequenceName = (ColumnDef) param;
    }
    else if (param instanceof String) {
      String s = (String) param;
      int i = s.indexOf('.');
      // Only a dot after the first character splits the string: "app.seq" gives catalog "app" and
      // name "seq", while ".seq" stays whole.
      if (i > 0 && i < s.length()) {
        String catalog = s.substring(0, i);
        String name = s.substring(i + 1);
        sequenceName = new ColumnDef(catalog, null, name, null);
      }
      else {
        sequenceName = new ColumnDef(s);
      }
    }
    else {
      throw ErrorFactory.create(
          (kind == 149 ? "NEXTVAL" : "CURRVAL")
          + " function expects a string parameter but you used " + param + ".",
          270336);
    }

    this.connectionId = connection.getOpenMode();
    this.sequence = SequenceSupport.resolveSequenceFile(connection,
        sequenceName);

    if (!sequence.exists()) {
      throw ErrorFactory.create("Failed to get sequence " +
                                sequence +
                                " because it doesn't exist.",
                                212992);
    }

    this.sequenceKey = AbstractTable.buildPrefixKey(sequence, connectionId);
  }

  /**
   * @param nrow int
   * @param fieldName String
   * @return Object
   * @throws SQLException
   */
  public Object evaluate(int nrow, String fieldName) throws SQLException {
    SequenceGenerator seq = SequenceSupport.loadState(this);
    Number ret;
    // Locking the generator keeps the refill and the removal together, so two callers holding the
    // same generator do not take the same buffered value.
    synchronized (seq) {
      if (kind == 149) {
        if (seq.results.size() == 0)
          SequenceSupport.fetchSequence(this, seq);
        seq.lastValue = (Number) seq.results.remove(0);
      }

      // CURRVAL returns lastValue unchanged, which holds whatever the last NEXTVAL on this
      // generator stored.
      ret = seq.lastValue;
    }
    return ret;
  }

  /**
   * @param nrow int
   * @return int
   * @throws SQLException
   */
  public int getDisplaySize(int nrow) throws SQLException {
    // The width follows the SQL type: 1, 2 or 4 for the small integer types, and 8 for anything
    // else, including BIGINT.
    switch (getSqlType()) {
      case Types.TINYINT:
        return 1;
      case Types.SMALLINT:
        return 2;
      case Types.INTEGER:
        return 4;
      default:
        return 8;
    }
  }

  /**
   * @return int
   */
  public int getSqlType() {
    try {
      // The type is read from the generator state's cycleCount field; a failed load falls back to
      // BIGINT.
      return SequenceSupport.loadState(this).cycleCount;
    }
    catch (SQLException ex) {
      return Types.BIGINT;
    }
  }

  public StringBuffer appendTo(StringBuffer a) {
    return a;
  }

  public Object clone() {
    // Returns the same instance, so a clone shares all state with the original.
    return this;
  }

}
