/*
 * Resolves a sequence name given in one of several forms, checks that the sequence exists and
 * serves its value to a query as a table source. The constructor builds a QualifiedName, locates
 * the sequence through SequenceHelper and derives a lock key from it and the connection's fetch
 * flags. getValue and count reload the generator through SequenceHelper on each call. Under the
 * generator's lock, function code 149 takes a value from the buffered values, while any other code
 * returns the value last taken.
 */
package com.valsalia.sql;

import com.dorlafen.global.CompoundName;
import com.dorlafen.global.QualifiedName;
import com.dorlafen.global.SqlErrors;
import com.dorlafen.resultset.TableSource;
import com.valsalia.concurrent.ResourcePath;
import com.valsalia.value.ColumnRef2;
import java.sql.SQLException;

public class SequenceValue implements TableSource
{
  String sequenceKey;
  ResourcePath sequence;
  int functionCode;
  int connId;
  protected SequenceValue(JdbcConnection connection, int functionCode, Object name) throws SQLException {
    this.functionCode = functionCode;
    // A ColumnRef2 is unwrapped to its text and then handled by the branch matching that text's
    // type.
    if (name instanceof ColumnRef2)
      name = ((ColumnRef2)name).getText(); 
    QualifiedName qualifiedName;
    if (name instanceof QualifiedName) {
      qualifiedName = (QualifiedName)name;
    } else if (name instanceof CompoundName) {
      CompoundName compoundName = (CompoundName)name;
      // A two-part name becomes qualifier and base; any other part count is joined into one name.
      if (compoundName.getPartCount() == 2) {
        qualifiedName = new QualifiedName(compoundName.getRawPartString(0), null, compoundName.getRawPartString(1), null);
      } else {
        qualifiedName = new QualifiedName(compoundName.getJoined());
      } 
    } else if (name instanceof String) {
      String text = (String)name;
      int i = text.indexOf('.');
      // Splits at the first dot, so "s.seq" gives qualifier "s" and base "seq"; with a leading dot
      // or no dot the whole text stays one name.
      if (i > 0 && i < text.length()) {
        String qualifier = text.substring(0, i);
        String baseName = text.substring(i + 1);
        qualifiedName = new QualifiedName(qualifier, null, baseName, null);
      } else {
        
        qualifiedName = new QualifiedName(text);
      } 
    } else {
      // Code 149 is reported as NEXTVAL and any other code as CURRVAL.
      throw SqlErrors.createSqlException(new StringBuffer().append(functionCode == 149 ? "NEXTVAL" : "CURRVAL")
          .append(" function expects a string parameter but you used ").append(name).append(".").toString(), 270336);
    } 
    this.connId = connection.getFetchFlags();
    this.sequence = SequenceHelper.getSequenceFile(connection, qualifiedName);
    if (!this.sequence.isFileLike()) {
      throw SqlErrors.createSqlException(new StringBuffer().append("Failed to get sequence ").append(this.sequence)
          .append(" because it doesn't exist.").toString(), 212992);
    }
    this.sequenceKey = AbstractTable.lockKey(this.sequence, this.connId);
  }
  
  public Object getValue(int index, String name) throws SQLException {
    SequenceGenerator sequenceGenerator = SequenceHelper.loadSequence(this);
    synchronized (sequenceGenerator) {
      if (this.functionCode == 149) {
        // The buffered values are refilled only when empty, then the first one becomes the current
        // value.
        if (sequenceGenerator.values.size() == 0)
          SequenceHelper.readSequence(this, sequenceGenerator); 
        sequenceGenerator.valueType = (Number)sequenceGenerator.values.get(0);
      } 
      return sequenceGenerator.valueType;
    } 
  }

  
  public int resolve(int index, int flags) throws SQLException {
    // Maps the generator's cycle value: 4 gives 4, 5 gives 2, -6 gives 1, and anything else,
    // including the -5 from a failed load, gives 8.
    switch (count()) {
      case 4:
        return 4;
      case 5:
        return 2;
      case -6:
        return 1;
    } 
    return 8;
  }
  
  public int count() {
    try {
      return SequenceHelper.loadSequence(this).cycle;
    } catch (SQLException e) {
      // A load failure is reported as -5 instead of being thrown.
      return -5;
    } 
  }

  
  public StringBuffer appendTo(StringBuffer buffer) {
    return buffer;
  }
  
  /**
   * Returns the same instance, so every clone shares the resolved sequence and lock key.
   */
  public Object clone() {
    return this;
  }
}
