package com.valsalia.data.export.exporter;

import com.valsalia.data.export.util2.Preconditions;
import com.valsalia.data.export.jdbc.types.ColumnType;
import com.valsalia.data.export.jdbc.types.TypeRules;
import com.valsalia.data.export.l.model.ColumnDefinition;
import com.valsalia.data.export.l.model.MutableColumn;
import com.valsalia.data.export.l.model.ObjectKind;
import com.valsalia.data.export.typemapping.TypeMapping;

/**
 * A direct mapping on column to column level.
 * <P>This class is used to define column level rules.
 */
class ColumnMapping implements ExportSource {
  /**
   * Null stands for a missing source column; getFormat and toString both allow for it.
   */
  private ColumnDefinition column = null;
  private MutableColumn target = null;
  /**
   * Whether the context's create options are pending decides which factory may run and whether the
   * destination column may be edited.
   */
  private TableExport context; //parent
  TypeMapping options;

  /**
   * Construct a column mapping for the given source column.
   * @param context TableExport
   * @param column ColumnDefinition
   */
  private ColumnMapping(TableExport context, ColumnDefinition column) {
    this.context = context;
    this.column = column;
  }

  /**
   * Construct directly when we already have a real destination column.
   * @param context TableExport
   * @param column ColumnDefinition
   * @param dest ColumnDefinition
   * @param _ossMapping TypeMapping
   */
  private ColumnMapping(TableExport context, ColumnDefinition column, ColumnDefinition dest,TypeMapping _ossMapping) {
    this(context, column);
    this.options=_ossMapping;
    // The destination must be a MutableColumn, or this cast throws ClassCastException.
    this.target = (MutableColumn) dest;
  }

  /**
   * Construct a mapping whose destination column is built from the source column.
   * @param context TableExport
   * @param column ColumnDefinition
   * @param _ossMapping TypeMapping
   */
  private ColumnMapping(TableExport context, ColumnDefinition column, TypeMapping _ossMapping) {
    this(context, column);
    this.options=_ossMapping;
    // options has to be assigned before this call, because buildTarget reads it.
    this.target = buildTarget();
  }

  //if the table mapping is pending, the destination column can't be modified.
  private void checkSupported() {
    // Mappings from the destination-column factory are made while pending, so their setters throw
    // for as long as the table stays pending.
    if (isDisabled(context))
      throw new UnsupportedOperationException("Dont support");
  }

  /**
   * Factory method, to create a column mapping onto an existing destination column.
   * The table mapping must be pending.
   * @param context TableExport
   * @param column ColumnDefinition
   * @param dest ColumnDefinition
   * @param _ossMapping TypeMapping
   * @return ColumnMapping
   */
  static ColumnMapping create(TableExport context, ColumnDefinition column,ColumnDefinition dest,TypeMapping _ossMapping) {
    // A failed check throws UnsupportedOperationException, not IllegalStateException.
    Preconditions.check(isDisabled(context), "Illegal state");
    return new ColumnMapping(context,column, dest,_ossMapping);
  }

  /**
   * Factory method, to create a column mapping whose destination column
   * is built from the source column. The table mapping must not be pending.
   * @param context TableExport
   * @param column ColumnDefinition
   * @param _ossMapping TypeMapping
   * @return ColumnMapping
   */
  static ColumnMapping create(TableExport context, ColumnDefinition column, TypeMapping _ossMapping) {
    // buildTarget repeats this same check from inside the constructor.
    Preconditions.check(!isDisabled(context), "Illegal state");
    return new ColumnMapping(context, column, _ossMapping);
  }

  private static boolean isDisabled(TableDescriptor context) {
    MappingFlags map;
    return (map = context.getCreateOptions()).isPending();
  }

  /**
   * Construct a target column which uses the primary type mapped from the source column type.
   * @return MutableColumn
   */
  private MutableColumn buildTarget() {
    Preconditions.check(! (context.getCreateOptions().isPending()), "Illegal parameter");

    String name =column.getName();
    ColumnType type = column.getType();

      // options must be non-null here, or this throws NullPointerException.
      ColumnType primary = options.getPrimaryType(type);

    boolean _nullable = column.isNullable();
    int precision = column.getPrecision();
    int scale = column.getScale();
    int _ordinal = column.getOrdinal();
    //如果输入的小数位数或精度不合法，则取最小值或最大值。
    TypeRules spec;
    // A non-null result means the pair is invalid. Both values are then replaced, even if only one
    // of them was out of range.
    if( (spec=primary.getTypeSpec()).validate(precision, scale)!= null){
      precision = spec.getLowerBound(precision);
      scale = spec.getUpperBound(scale);
    }
    return ObjectKind.createMutableColumn(name, primary,_nullable, precision, scale, _ordinal);
  }

  /**
   * 列的映射关系，分以下几种： 1:列不存在。 2: 列存在，但类形不兼容。 3：数据库列大小不兼容 4：彻底兼容
   * @return CompatibilityLevel
   */
  public CompatibilityLevel getFormat() {
    // Tested first, so the type and size checks below never see a null column.
    if (isSourceEmpty() || isTargetEmpty()) {
        return CompatibilityLevel.COLUMN_LOST_SOURCE_OR_TARGET;
    }
    else {
      // check the compatible columnType.
      ColumnType[] compatibles = options.getTypes(this.
          getSourceTable().getType());
      boolean compatbleContainTarget = false;
      for (int i = 0; i < compatibles.length; i++) {
        // The types are compared with ==, so only the same ColumnType instance counts as
        // compatible.
        if (compatibles[i] == this.getTargetTable().getType()) {
          compatbleContainTarget = true;
          break;
        }
      }
      if (compatbleContainTarget) {
        // Both the precision and the scale must be at least the source's. Source 10,2 against
        // target 12,2 is full; against 12,1 it is a size mismatch.
        if ( (this.getTargetTable().getPrecision() >= this.getSourceTable().getPrecision()) &&
            (this.getTargetTable().getScale() >= this.getSourceTable().getScale())) {
            return CompatibilityLevel.FULL_COMPATIBLE;
          }
          else {
            return CompatibilityLevel.COLUMNSIZE_INCOMPATIBLE;
          }
        }
        else {
          return CompatibilityLevel.COLUMNTYPE_INCOMPATIBLE;
      }

    }
  }

    /**
     * Get the source column.
     *
     * @return ColumnDefinition
     */
  public ColumnDefinition getSourceTable() {
    return
        this.column;
  }

    /**
     * Get the destination column.
     *
     * @return ColumnDefinition
     */
  public ColumnDefinition getTargetTable() {
    return
        this.target;
  }

  public boolean isSourceEmpty() {
    boolean ret = false;
    if (column != null) {
      ret = false;
    }
    else {
      ret = true;
    }
    return ret;
  }

  public boolean isTargetEmpty() {
    boolean ret = false;
    if (target != null) {
      ret = false;
    }
    else {
      ret = true;
    }
    return ret;
  }

  /**
   * This changes only the destination column's nullability and leaves the status alone.
   */
  public void setAutoCommit(boolean _nullable) throws IllegalArgumentException,
      UnsupportedOperationException {
    checkSupported();
    target.setNullable(_nullable);
  }

  public void setBatch(ColumnType type, int precision, int scale) {
  	checkSupported();
    target.setTypeWithPrecision(type, precision, scale);
    // Runs after the destination has changed, so the context works from the new type.
    context.updateStatus();
  }

  public String toString() {
    String ret = "";
    if (column != null) {
      ret += column.getName();
    }
    ret += ("\t--->\t");

    // The target name is shown only while pending, so otherwise the output ends at the arrow, e.g.
    // "ID\t--->\t".
    if (context.getCreateOptions().isPending() && target != null) {
      ret += target.getName();
    }
    return ret;
  }
}
