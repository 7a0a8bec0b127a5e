/*
 * Describes one column and also serves as an Expression: evaluate asks the owning RowReader for
 * this column's value in a given row, and returns null when no owner is set. Static factories
 * build column arrays from JDBC ResultSetMetaData or from arbitrary values, inferring type and
 * length from each value. clone and copyFrom work as a pair, so a subclass can return its own type
 * and still keep the shared owner.
 */
package com.valsalia.sql;

import com.valsalia.expr.ColumnRef;
import com.valsalia.expr.ExprUtil;
import com.valsalia.expr.Expression;
import com.valsalia.global.SQLState;
import com.valsalia.sql.common.ColumnBase;
import com.valsalia.sql.common.ObjectIdentifier;
import com.valsalia.sql.common.QualifiedName;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;

public class ColumnInfo
    extends ObjectIdentifier
    implements Expression {
  /**
   * Supplies the values for evaluate and is not serialized. The constructors that take no
   * RowReader leave it null, and evaluate then returns null.
   */
  protected transient RowReader owner = null;

  public ColumnInfo(QualifiedName ql, int index, String name, int jdbcType,
                    int nullable, int maxLength, int digit, String info) {
    super(ql, index, name, jdbcType, nullable, maxLength, digit, info);
  }

  public ColumnInfo(RowReader owner,
                    QualifiedName ql, int index, String name,
                    ColumnBase info) {
    super(ql, index, name, info);
    this.owner = owner;
  }


  protected ColumnInfo() {}

  /**
   * Creates and returns a copy of this column.
   *
   * @return a clone of this instance.
   */
  protected Object clone() {
    ColumnInfo nret = new ColumnInfo();
    nret.copyFrom(this);
    return nret;
  }

  /**
   * The owner reference is shared with rp rather than copied, so the clone reads from the same row
   * reader.
   */
  protected void copyFrom(ColumnInfo rp) {
    super.copyFrom(rp);
    this.owner=rp.owner;
  }

  /**
   * Equality is by getKeyName only, so a ColumnRef with the same name also matches.
   */
  public boolean equals(Object obj) {
    if ( (obj instanceof ColumnInfo) ||
        (obj instanceof ColumnRef)) {
      return this.getKeyName().equals( ( (Expression) obj).getKeyName());
    }
    else {
      return false;
    }
  }

  public int getByteSize(int rowFrom_0) throws SQLException{
    // Looks up the fixed byte size for the code returned by size(). When there is no fixed size (0
    // or less), getScale() is reported instead.
    int byteSize=ExprUtil.getTypeSize(size());
    return byteSize > 0 ? byteSize : getScale();
  }
  /**
   * Evaluates this column through its row reader.
   *
   * @param rowFrom_0 current row in common data source
   * @param fromSourceKey key of the data source
   * @return object representing result of the evaluation; null if the result
   *   was actually a NULL or there is no row reader
   */
  public Object evaluate(int rowFrom_0, String fromSourceKey) throws
      SQLException {
    // A missing owner shows up as a NullPointerException. If owner is null the result is null;
    // otherwise the exception came from inside getValue and is rethrown as an SQLException with
    // its message.
    try {
      return this.owner.getValue(this, rowFrom_0, fromSourceKey);
    }
    catch (NullPointerException ex) {
      if(this.owner==null) {
        return null;
      }
      throw SQLState.SQLException(ex.getMessage(), 393216);
    }
  }

  protected final static ColumnInfo[] fromResultSetMetaData(QualifiedName ql,
      ResultSetMetaData metaData,String tag) throws SQLException {
    ColumnInfo[] nret = new ColumnInfo[metaData.getColumnCount()];
    // JDBC numbers columns from 1 and ColumnInfo indexes start at 0, so column i goes to slot and
    // index i - 1; column 1 becomes index 0. Display size is stored as the maximum length and
    // scale as the digits.
    for (int i = 1; i <= nret.length; i++) {
      nret[i - 1] = new ColumnInfo(ql, i - 1,
                                   metaData.getColumnName(i),
                                   metaData.getColumnType(i),
                                   metaData.isNullable(i),
                                 metaData.getColumnDisplaySize(i),
                                 metaData.getScale(i),
                                   tag);
    }
    return nret;
  }

  protected final static ColumnInfo[] fromValues(Object[] parameters,String key) {
    ColumnInfo[] nret = new ColumnInfo[parameters.length];
    for (int i = 0; i < parameters.length; i++) {
      nret[i] = fromObject(parameters[i],key);
    }
    return nret;
  }

  public static final ColumnInfo fromObject(Object parameter,String key) {
    ColumnInfo cinfo;
    // An existing ColumnInfo is returned as the same instance, not a copy.
    if (parameter instanceof ColumnInfo) {
      cinfo = (ColumnInfo) parameter;
    }else if (parameter instanceof ColumnBase) {
      ColumnBase col = (ColumnBase) parameter;
      cinfo = new ColumnInfo(null, 0, col.getTypeDeclaration(),
                             col.size(), col.getNullable(),
                             col.getScale(), col.getPrecision(),
                             col.getLabel());
    }
    else if (parameter instanceof ColumnRef) {
      ColumnRef ref = (ColumnRef) parameter;
      // A reference is resolved through its source. The result is cloned before the alias is set,
      // so the source column keeps its own name.
      cinfo = fromObject(ref.getSource(),key);
      if (ref.getAlias() != null) {
        cinfo = (ColumnInfo) cinfo.clone();
        cinfo.setAlias(ref.getAlias());
      }
    }
    else {
      int jdbcType = ExprUtil.jdbcTypeOf(parameter);
      // This particular value from jdbcTypeOf is mapped to Types.OTHER before the size lookup.
      if(jdbcType==-19720829) jdbcType=Types.OTHER;
      int length;
      // The fixed size of the type is used first. Types without one use the value's own size, and
      // any SQLException falls back to 16.
      try {
        length = ExprUtil.getTypeSize(jdbcType);
        if(length<=0){
          length = ExprUtil.getValueSize(parameter,0);
        }
      }
      catch (SQLException ex) {
        length = 16;
      }
      // A null value becomes a nullable column named "null". Any other value is named by its
      // toString and marked as not nullable.
      if (parameter == null) {
        cinfo=new ColumnInfo(null, 0, "null", jdbcType
                             ,
                             ResultSetMetaData.columnNullable,
                             length, 0,key);
      }
      else {
        cinfo = new ColumnInfo(null, 0, parameter.toString(),
                               jdbcType, ResultSetMetaData.columnNoNulls, length,0,key);
        if (cinfo.getKey().length() == 0) {
          cinfo.setKey(parameter.getClass().getName());
        }
      }
    }
    return cinfo;
  }

}
