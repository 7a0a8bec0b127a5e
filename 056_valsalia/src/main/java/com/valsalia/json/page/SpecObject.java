package com.valsalia.json.page;

import com.valsalia.global.HashUtil;
import com.valsalia.global.ValueUtil;
import com.valsalia.json.AbstractJsonObject;
import com.valsalia.json.JsonTable;

import java.sql.SQLException;

/**
 * JSON table whose fields are typed by PropertySpec entries. setField and copyFrom convert each
 * value to its spec type before storing it.
 */
public class SpecObject extends JsonTable {
  private PropertySpec[] specs;

  public PropertySpec[] getSpecs() { return specs; }

  public SpecObject(PropertySpec[] specs) {
    super(new HashUtil(10, true));
    this.specs = specs;
  }

  // can be overridden
  public boolean accept(String field, Object value) {
    // Consulted only for specs with needsCheck. Returning false leaves the field unchanged.
    return true;
  }

  private boolean applySpec(PropertySpec spec, Object value, String charset) throws SQLException {
    // convert value
    switch (spec.type) {
    case 12:
      value = ValueUtil.toText(value, charset);
      break;
    case 6:
      value = ValueUtil.asFloat(value, charset);
      break;
    case 4:
      value = ValueUtil.asInteger(value, charset);
      break;
    case 16:
      value = ValueUtil.asBoolean(value, charset);
      break;
    }
    // Nothing is stored. The result reports whether the field already holds a value, so a null
    // never clears a field.
    if (value == null) { // not specified
      return findObject(spec.name) != null;
    }
    // check field value
    if (spec.needsCheck && !accept(spec.name, value))
      return false; // needs check, reject
    // commit
    set(spec.name, value);
    return true;
  }

  /**
   * Sets a field with the given type spec, matching the spec name ignoring case.
   * @return false if no spec matches or the value is rejected.
   */
  public boolean setField(String field, Object value, String charset) throws SQLException {
    PropertySpec[] specs = getSpecs();
    if (specs != null) {
      for (int i = 0; i < specs.length; ++i) {
        // The first spec matching ignoring case wins. The value is stored under the spec's
        // spelling: "LEFTMARGIN" lands in "leftMargin".
        if (specs[i].name.equalsIgnoreCase(field)) {
          return applySpec(specs[i], value, charset);
        }
      }
    }
    return false;
  }

  /**
   * Sets fields with the given type spec from the source object.
   * @return true if any field was applied.
   */
  public boolean copyFrom(Object obj, String charset) throws SQLException {
    boolean changed = false;
    PropertySpec[] specs = getSpecs();
    if (specs != null && obj instanceof AbstractJsonObject) {
      AbstractJsonObject json = (AbstractJsonObject) obj;
      for (int i = 0; i < specs.length; ++i) {
        Object value = json.getValue(specs[i].name, true);
        // set if any value present
        if (value != null || json.containsKey(specs[i].name, true))
          changed |= applySpec(specs[i], value, charset);
      }
    }
    return changed;
  }
}
