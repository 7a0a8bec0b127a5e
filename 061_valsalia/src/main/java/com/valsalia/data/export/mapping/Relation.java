package com.valsalia.data.export.mapping;

import com.valsalia.data.export.plan.DbModel;
import com.valsalia.data.export.util.Preconditions;
import com.valsalia.data.export.meta.ColumnMeta;
import com.valsalia.data.export.meta.MutableColumn;
import com.valsalia.data.export.meta.ObjectKind;
import com.valsalia.data.export.model2.DataType;
import com.valsalia.data.export.model2.PrecisionInfo;

/**
 * Links one source column to a target column for a table mapping and judges how well the two fit.
 * The create factory requires an inactive column state and derives a mutable target from the
 * source through the model, while createLinked requires an active state and takes an existing
 * target. Edits through setAutoCommit and setColumnFormat are refused once the state is active,
 * and a format change makes the table mapping recompute its column state.
 */
class Relation implements ExportContext {

    private ColumnMeta source = null;
    private MutableColumn target = null;
    private DefaultTableMapping state = null;
    DbModel context;

    static Relation create(final DefaultTableMapping state, final ColumnMeta meta, final DbModel context) {
        // This path derives the target from the source, so the column state must not be active
        // yet.
        Preconditions.check(!isReady(state), "Illegal state");
        return new Relation(state, meta, context);
    }

    static Relation createLinked(final DefaultTableMapping state, final ColumnMeta source, final ColumnMeta target, final DbModel context){
        // With an active state the target already exists and is only wrapped.
        Preconditions.check(isReady(state), "Illegal state");
        return new Relation(state, source, target,context);
    }

    private static boolean isReady(final TableMapping state) {
        return state.getColumnState().isActive();
    }

    private Relation(final DefaultTableMapping state, ColumnMeta source) {
        this.state = state;
        this.source = source;
    }

    private Relation(final DefaultTableMapping state, ColumnMeta source,DbModel context) {
        this(state,source);
        this.context = context;
        target = buildTarget();
    }

    private Relation(final DefaultTableMapping state, final ColumnMeta source, final ColumnMeta target,final DbModel context) {
        this(state, source);
        this.context = context;
        // The given column must actually be a MutableColumn, or construction throws
        // ClassCastException.
        this.target=(MutableColumn) target;

    }

    public ColumnMeta getSourceTables() {
        return source;
    }

    public ColumnMeta getTargetTables() {
       return target;
    }

    public String toString() {

        String name = "";

        if (source != null) {
            name = name + source.getName();
        }
        name = name + "\t--->\t";
        // The target name appears only while the column state is active, giving for example
        // "ID\t--->\tID" then, and "ID\t--->\t" otherwise.
        if (state.getColumnState().isActive()) {
            if (target != null) {
                name = name + target.getName();
            }
        }
        return name;
    }

    public void setAutoCommit(boolean nullable) throws IllegalArgumentException
       , UnsupportedOperationException {

        ensureSupported();
        // Sets the target column's nullability, after checking that edits are still allowed.
        target.setNullable(nullable);
    }

    public boolean isSourceOnly() {
        if (source == null) {
            return true;
        }
        return false;
    }

    public boolean isTargetOnly() {
        if (target == null) {
            return true;
        }
        return false;
    }

    public Compatibility getFilter() {
      if (isSourceOnly() || isTargetOnly()) {

            return Compatibility.columnLostSourceOrTarget;
      }

      // Types are matched by identity against the model's list of types compatible with the source
      // type. Example: a source with precision 10 and scale 2, matched to a compatible target with
      // precision 8, gives columnSizeIncompatible; with precision 12 and scale 2 it gives
      // fullCompatible.
      DataType[] types = context.getCompatibleTypes(source.getDataType());
      boolean isMatch=false;
      for (int i = 0; i < types.length; i++) {
        if(types[i]==target.getDataType()){
          isMatch =true;
          break;
        }
      }
      if(isMatch){
        if((target.getPrecision()<source.getPrecision())
           || (target.getScale()<source.getScale())){
          return Compatibility.columnSizeIncompatible;
        }
        else{
          return Compatibility.fullCompatible;
        }
      }
      else{
        return Compatibility.columnTypeIncompatible;
      }

    }

    private void ensureSupported() {
      // Throws while the state is active, so edits are possible only before the mapping becomes
      // active.
      if (isReady(state)) {
          throw new UnsupportedOperationException("Dont support");
      }
    }

    private MutableColumn buildTarget(){
      Preconditions.check(!state.getColumnState().isActive(), "Illegal parameter");

      String name = source.getName();
      DataType type = context.mapType(source.getDataType());
      boolean nullable = source.isNullable();
      int size = source.getPrecision();
      int scale = source.getScale();

      // if type need to clamp
      int tsize = size;
      int tscale = scale;
      PrecisionInfo info = type.getPrecisionInfo();
      // A non-null result from validate means the source size does not fit the mapped type, so
      // both precision and scale are clamped to the type's limits; otherwise they are copied
      // unchanged.
      boolean needcrop = info.validate(size,scale)!=null;
      if(needcrop){
        tsize = info.clampPrecision(tsize);
        tscale = info.clampScale(tscale);
      }
      int position = source.getPosition();
      return ObjectKind.createMutableColumn(name,type,nullable,tsize,tscale,position);
    }


    /**
     * 修改目标列的类型、精度和小数位数
     * @param type DataType
     * @param precision int
     * @param scale int
     */
    public void setColumnFormat(final DataType type, int precision, int scale) {
      ensureSupported();
      target.setTypeWithPrecisionScale(type,precision,scale);
      // Refreshes the table's column state after the target type changes, since the compatibility
      // result may now differ.
      state.updateColumnState();
    }
}
