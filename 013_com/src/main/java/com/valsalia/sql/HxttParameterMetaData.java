package com.valsalia.sql;

import com.valsalia.expression.TypedExpression;

import java.sql.ParameterMetaData;
import java.sql.SQLException;

/**
 * Parameters's metedata.
 */
public class HxttParameterMetaData implements ParameterMetaData {
  /**
   * Slot k holds the parameter whose marker index is k, so JDBC index ith is found at ith-1. A
   * slot stays null if no marker with that index was reached.
   */
  private ParameterInfo[] parameterInfos;

  /**
   * Use this constructor to generate a ParameterMetaData for a Statement object.
   * Firstly, you should collect the Statement(s) for each parameter.
   * the parameterCount should specify parameters's count, it should be
   * a summary of parameter amount if there are more than one Statement object
   * in the first argument array.
   */
  public HxttParameterMetaData(SqlStatement[] statements, int parameterCount) throws SQLException {
    // Each ParameterMarker writes into the slot given by its own getIndex(). Markers across all
    // statements must therefore have indices from 0 to parameterCount-1.
    ParameterInfo[] paramsInfo = new ParameterInfo[parameterCount];
    // With zero parameters the statements are never walked and the array stays empty.
    if( parameterCount>0 ) {
      int expectedCount = 0;
      // Statement order does not matter, because every marker writes to its own slot rather than
      // to the next free one.
      for( int i=0; i<statements.length; ++i ) expectedCount += collectStatementParams(paramsInfo, statements[i]);
      // Finding fewer markers than declared means some slots were never filled. Finding more than
      // declared is not rejected here.
      if( expectedCount < parameterCount ) throw com.dorlafen.global.SqlErrors.create("Inner error for getting ParameterMetaData", 393216);
    }
    parameterInfos = paramsInfo;
  }


  /**
   * JDBC indexes start at 1, so the valid range is 1 to length. With no parameters every index is
   * rejected, 0 included.
   */
  void checkParameterIndex(int ith) throws SQLException {
    if( ith>0 && ith <=parameterInfos.length ) return;
    throw com.dorlafen.global.SqlErrors.create("ParameterIndex is from 1 to "+parameterInfos.length+", but you have used "+ith, 139299);
  }

  /**
   * Get a parameter's name, "?" is used as the name of an unnamed parameter.
   * If the ith parameter is not supported, throw a SQLException.
   *
   * @param ith the first parameter is 1, the second is 2, ...
   * @return the name of parameter.
   * @throws SQLException if an error occurs
   */
  public String getParameterName(int ith) throws SQLException {
    checkParameterIndex(ith);
    return parameterInfos[ith-1].name;
  }

  /**
   * Get number of parameters.
   *
   * @return the number of parameters in this ResultSetMetaData object
   * @throws SQLException if an error occurs
   */
  public int getParameterCount() throws SQLException {
    return parameterInfos.length;
  }

  /**
   * Check if parameters allow NULL values.
   * Always return this.parameterNullable.
   *
   * @param ith the first parameter is 1, the second is 2, ...
   * @return the nullability status of the given parameter; one of
   * parameterNoNulls,
   * parameterNullable
   * @throws SQLException if an error occurs
   */
  public int isNullable(int ith) throws SQLException {
    checkParameterIndex(ith);
    // Every parameter is reported as nullable, whatever its type.
    return parameterNullable;
  }

  /**
   * Check if values for the parameter can be signed numbers.
   *
   * @param ith the first parameter is 1, the second is 2, ...
   * @return true if so
   * @throws SQLException if an error occurs
   */
  public boolean isSigned(int ith) throws SQLException {
    checkParameterIndex(ith);
    return com.valsalia.sql.common.TypeUtil.isSigned(parameterInfos[ith-1].sqlType);

  }

  /**
   * Get the designated parameter's specified column size.
   *
   * @param ith the first parameter is 1, the second is 2,...
   * @return precision
   * @throws SQLException if an error occurs
   */
  public int getPrecision(int ith) throws SQLException {
    checkParameterIndex(ith);
    return com.valsalia.sql.common.TypeUtil.getPrecision(parameterInfos[ith-1].sqlType, parameterInfos[ith-1].typeInfo);
  }

  /**
   * Get the designated parameter's number of digits to right of the decimal point.
   *
   * @param ith the first parameter is 1, the second is 2, ...
   * @return scale
   * @throws SQLException if an error occurs
   */
  public int getScale(int ith) throws SQLException {
    checkParameterIndex(ith);
    return com.valsalia.sql.common.TypeUtil.getScale(parameterInfos[ith-1].sqlType, parameterInfos[ith-1].typeInfo);
  }

  /**
   * Retrieves the designated parameter's SQL type.
   *
   * @param ith the first parameter is 1, the second is 2, ...
   * @return SQL type from java.sql.Types
   * @throws SQLException if an error occurs
   * @see java.sql.Types
   */
  public int getParameterType(int ith) throws SQLException {
    checkParameterIndex(ith);
    // An sqlType of -80298029 is reported as 2000 (java.sql.Types.JAVA_OBJECT). Every other value
    // is returned unchanged.
    return parameterInfos[ith-1].sqlType== -80298029? 2000: parameterInfos[ith-1].sqlType;
  }

  /**
   * Retrieves the designated parameter's database-specific type name.
   * Without type information, return Column.getTypeName(getParameterType(ith));
   *
   * @param ith the first parameter is 1, the second is 2, ...
   * @return type the fully-qualified type name
   * @throws SQLException if an error occurs
   */
  public String getParameterTypeName(int ith) throws SQLException {
    checkParameterIndex(ith);
    // The column type table is used only when no TypeInfo was attached during collection.
    return parameterInfos[ith-1].typeInfo==null?
        Column.getTypeName(getParameterType(ith)):
        parameterInfos[ith-1].typeInfo.getTypeName();
  }

  /**
   * Retrieves the fully-qualified name of the Java class whose instances
   * should be passed to the method PreparedStatement.setObject.
   * Ther parameter index is from 1, as the first entry, the second is 2....
   *
   * @param ith the first parameter is 1, the second is 2, ...
   * @return the fully-qualified name of the class in the Java
   * programming language that would be used by the method
   * java.sql.PreparedStatement#setObject to set the value
   * in the specified parameter. This is the class name used
   * for custom mapping.
   * @throws SQLException if an error occurs
   */
  public String getParameterClassName(int ith) throws SQLException {
    checkParameterIndex(ith);
    return parameterInfos[ith-1].typeInfo==null?
        com.valsalia.sql.common.TypeUtil.getClassName(getParameterType(ith)):
        parameterInfos[ith-1].typeInfo.getClassName();
  }

  /**
   * Retrieves the designated parameter's mode.
   *
   * @param ith the first parameter is 1, the second is 2, ...
   * @return mode of the parameter; one of
   * parameterModeIn,
   * parameterModeOut,
   * parameterModeInOut
   * parameterModeUnknown.
   * @throws SQLException if an error occurs
   */
  public int getParameterMode(int ith) throws SQLException {
    checkParameterIndex(ith);
    return parameterInfos[ith-1].mode;
  }

  /*---------------------------- Static methods ------------------------------*/

  protected final static int collectStatementParams(ParameterInfo[] paramsInfo, SqlStatement sts) {
    int paramsCount = 0;
    if( sts instanceof NestedStatement ) {
      paramsCount += collectStatementParams(paramsInfo, ((NestedStatement)sts).inner);
    } else if( sts instanceof InsertStatement ) {
      InsertStatement isas = (InsertStatement)sts;
      // Only the first VALUES row is typed against the target columns: value i of row 0 is paired
      // with columns[i].
      for( int i=0; i<isas.values[0].length; ++i ) {
        paramsCount += collectValueParams(paramsInfo, isas.values[0][i], isas.info.tables[0].getColumnInfo(isas.columns[i]));
      }
      // When a cursor is present, the INSERT's query is not inspected.
      if( isas.cursor!=null ) {
        paramsCount += collectCursorParams(paramsInfo, isas.cursor);
      } else if ( isas.query!=null ) {
        // Markers inside an INSERT ... query are typed as 2000 (JAVA_OBJECT) with class name
        // java.sql.ResultSet.
        com.valsalia.sql.common.TypeInfo resultSetType = new com.valsalia.sql.common.TypeInfo();
        resultSetType.setType(2000);
        resultSetType.setClassName("java.sql.ResultSet");
        paramsCount += collectValueParams(paramsInfo, isas.query, resultSetType);
      }
    } else if( sts instanceof UpdateStatement ) {
      UpdateStatement usas = (UpdateStatement)sts;
      // columns is either a flat array paired one to one with values, or one column group per
      // value.
      if( usas.columns instanceof Column[] ) {
        Column[] columns = (Column[])usas.columns;
        for( int i=0; i<usas.values.length; ++i ) {
          paramsCount += collectValueParams(paramsInfo, usas.values[i], usas.info.tables[0].getColumnInfo(columns[i]));
        }
      } else {
        Column[][] columns = (Column[][])usas.columns;
        for( int i=0; i<usas.values.length; ++i ) {
          for( int j=0; j<columns[i].length; ++j ) {
            ColumnTypeInfo colPD = usas.info.tables[0].getColumnInfo(columns[i][j]);
            Object value = usas.values[i];

            // A group of one column types the whole value by that column. A larger group collects
            // markers only when the value is an array of the same length. Element j is then typed
            // by column j.
            if( columns[i].length>1 && value instanceof Object[] ) {
              Object[] array = (Object[])value;
              if( array.length==columns[i].length )
                paramsCount += collectValueParams(paramsInfo, array[j], colPD);
            } else if( columns[i].length==1 ) {
              paramsCount += collectValueParams(paramsInfo, value, colPD);
            }
          }
        }
      }
      // collectCursorParams accepts a null cursor and returns 0 for it.
      paramsCount += collectCursorParams(paramsInfo, usas.cursor);
    } else if( sts instanceof CommandStatement ) {
      CommandStatement cmic = (CommandStatement)sts;
      CommandInfo cols = (CommandInfo)sts.info;

      // Command values are typed as 2000 (JAVA_OBJECT); command conditions below are typed as -7
      // (BIT).
      com.valsalia.sql.common.TypeInfo type0 = new com.valsalia.sql.common.TypeInfo();
      type0.setType(2000);

      for( int i=0; i<cols.values.length; ++i )
        paramsCount += collectValueParams(paramsInfo, cols.values[i], type0);

      if( cols.conditions!=null ) {
        com.valsalia.sql.common.TypeInfo type1 = new com.valsalia.sql.common.TypeInfo();
        type1.setType(-7);
        for( int i=0; i<cols.conditions.length; ++i )
          paramsCount += collectValueParams(paramsInfo, cols.conditions[i], type1);
      }
      paramsCount += collectCursorParams(paramsInfo, cmic.cursor);

      if( cmic.statements!=null ) {
        for( int i=0; i<cmic.statements.length; ++i )
          paramsCount += collectStatementParams(paramsInfo, cmic.statements[i]);
      }
    }
    // Every statement reached here must carry a non-null info.
    StatementInfo rs = sts.info;
    if( rs.subqueries!=null ) {
      for( int i=0; i<rs.subqueries.length; ++i )
        paramsCount += collectStatementParams(paramsInfo, rs.subqueries[i].statement);
    }
    return paramsCount;
  }

  protected final static int collectCursorParams(ParameterInfo[] paramsInfo, CursorInfo csi) {
    int paramsCount = 0;
    if( csi!=null && csi.conditions!=null ) {
      com.valsalia.sql.common.TypeInfo type1 = new com.valsalia.sql.common.TypeInfo();
      type1.setType(-7);
      for( int i=0; i<csi.conditions.length; ++i )
        paramsCount += collectValueParams(paramsInfo, csi.conditions[i], type1);
    }
    return paramsCount;
  }

  /**
   * rsmd is the type implied by the surrounding context and may be null; a marker then keeps
   * ParameterInfo's defaults. Literals, null and other objects add 0.
   */
  protected final static int collectValueParams(ParameterInfo[] paramsInfo, Object v, com.valsalia.sql.common.TypeInfo rsmd) {
    int count = 0;
    if( v instanceof com.dorlafen.expression.Expression ) {
      if( v instanceof com.valsalia.expression.ParameterMarker ) {
        com.valsalia.expression.ParameterMarker pv = (com.valsalia.expression.ParameterMarker)v;
        ParameterInfo param = new ParameterInfo();
        param.name = pv.getLabel()==null?
            "?":
            pv.getLabel().getText();
        if( rsmd!=null ) {
          param.sqlType = rsmd.getType();
          param.typeInfo = rsmd;
        }
        // Indexed by the marker's zero-based index. A second marker with the same index overwrites
        // the first but is still counted.
        paramsInfo[pv.getIndex()] = param;
        count++;
      } else if( v instanceof com.valsalia.expression.WrappedExpression ) {
        count += collectValueParams(paramsInfo, ((com.valsalia.expression.WrappedExpression)v).getExpression(), rsmd);
      } else if( v instanceof com.valsalia.expression.BinaryExpression ) {
        com.valsalia.expression.BinaryExpression sv = (com.valsalia.expression.BinaryExpression)v;

        // Each operand is typed from the operator and the opposite operand. For example, in col =
        // ? the marker can take a type detected from col.
        count += collectValueParams(paramsInfo, sv.left, typeInfoForValue(sv.operator, sv.right));
        count += collectValueParams(paramsInfo, sv.right, typeInfoForValue(sv.operator, sv.left));
      } else if( v instanceof com.valsalia.expression.UnaryExpression ) {
        com.valsalia.expression.UnaryExpression iv = (com.valsalia.expression.UnaryExpression)v;
        count += collectValueParams(paramsInfo, iv.operand, defaultTypeInfo(iv.operator));
      } else if( v instanceof com.valsalia.expression.FunctionCall ) {
        com.valsalia.expression.FunctionCall av = (com.valsalia.expression.FunctionCall)v;
        // All arguments share the one TypeInfo that defaultTypeInfo gives for the function code;
        // it is null when the code has no default.
        com.valsalia.sql.common.TypeInfo element = defaultTypeInfo(av.function);
        Object[] arr = av.arguments;
        for( int i=0; i<arr.length; ++i ) {
          count += collectValueParams(paramsInfo, arr[i], element);
        }
      } else if( v instanceof com.valsalia.expression.RowExpression ) {
        com.valsalia.expression.RowExpression vv = (com.valsalia.expression.RowExpression)v;
        Object[] arr = vv.getValues();
        if( arr!=null ) {
          for( int i=0; i<arr.length; ++i ) {
            // getTypes() runs parallel to getValues() and must be at least as long.
            com.valsalia.sql.common.TypeInfo element = new com.valsalia.sql.common.TypeInfo();
            element.setType(vv.getTypes()[i]);
            count += collectValueParams(paramsInfo, arr[i], element);
          }
        }
      } else if( v instanceof TypedExpression ) {
        TypedExpression sa = (TypedExpression)v;
        com.valsalia.sql.common.TypeInfo element = new com.valsalia.sql.common.TypeInfo();
        element.setType(sa.getType());
        count += collectValueParams(paramsInfo, sa.getOperand(), element);
      } else if( v instanceof com.valsalia.expression.ValueList ) {
        com.valsalia.expression.ValueList vs = (com.valsalia.expression.ValueList)v;
        Object[] arr = vs.getValues();
        if( arr!=null ) {
          for( int i=0; i<arr.length; ++i ) {
            com.valsalia.sql.common.TypeInfo element = new com.valsalia.sql.common.TypeInfo();
            element.setType(vs.getTypes()[i]);
            count += collectValueParams(paramsInfo, arr[i], element);
          }
        }
      }
    } else if( v instanceof Object[] ) {
      Object[] arr = (Object[])v;
      for( int i=0; i<arr.length; ++i )
        count += collectValueParams(paramsInfo, arr[i], rsmd);
    }
    return count;
  }

  /**
   * The operator's default type wins. For the listed operator codes only, it falls back to the
   * type detected from the other operand, and -80298029 from detectType yields null.
   */
  private final static com.valsalia.sql.common.TypeInfo typeInfoForValue(int type, Object value) {
    com.valsalia.sql.common.TypeInfo typeInfo = defaultTypeInfo(type);
    if( typeInfo==null && value!=null ) {
      switch( type ) {
      case 1031:
      case 1032:
      case 1033:
      case 1034:
      case 1035:
      case 1036:
      case 1037:
      case 1051:
      case 1052:
      case 1078:
      case 1081:
      case 1082:
        {
          int detected_type = com.valsalia.sql.common.TypeUtil.detectType(value);
          if( detected_type!=-80298029 ) {
            typeInfo = new com.valsalia.sql.common.TypeInfo();
            typeInfo.setType(detected_type);
          }
        }
        break;
      }
    }
    return typeInfo;
  }

  /**
   * Maps operator or function codes to -7 (BIT), 8 (DOUBLE) or 12 (VARCHAR). Any other code
   * returns null, and each call returns a fresh instance.
   */
  private final static com.valsalia.sql.common.TypeInfo defaultTypeInfo(int type) {
    com.valsalia.sql.common.TypeInfo typeInfo = new com.valsalia.sql.common.TypeInfo();
    switch( type ) {
    case 1041:
    case 1042:
    case 1043:
      typeInfo.setType(-7);
      break;

    case 1053:
    case 1057:
    case 1058:
      typeInfo.setType(8);
      break;

    case 1061:
    case 1062:
    case 1071:
    case 1072:
      typeInfo.setType(12);
      break;

    default: return null;
    }
    return typeInfo;
  }
}
