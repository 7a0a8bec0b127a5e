/*
 * Gives JSON objects typed read and write helpers built on a few abstract primitives that
 * subclasses supply: getRaw, hasBoolean, putValueRaw and fetchObject. Most getters read through
 * getRaw and then convert the stored value. Lenient getters (getX, getXOr, getXArray) return a
 * default or null when a key is absent or holds an unusable type. The require* methods instead
 * throw an SQLException built by ErrorFactory or CodecExceptions. Range-checked variants add a
 * bounds test on top of those results. Writes reach putValueRaw directly, through putValue, or
 * through putWrapped, which putAll uses to copy entries from another object.
 */
package com.dorlafen.json;

import com.dorlafen.global.ArrayUtil;
import com.dorlafen.global.CharBuilder;
import com.dorlafen.global.CodecExceptions;
import com.dorlafen.global.Equality;
import com.dorlafen.global.ErrorFactory;
import com.dorlafen.global.ParamSetter;
import com.dorlafen.global.Sized;
import com.dorlafen.global.TextUtil;
import com.dorlafen.global.ValueFormatter;

import java.sql.SQLException;

public abstract class AbstractJsonObject extends JsonContainer {
   /**
    * Optional owner that elementOf uses to create entries; being transient, Java serialization
    * leaves it out and it comes back null.
    */
   private transient BinarySource parent;

   public BinarySource getParent() {
      return this.parent;
   }

   public void setParent(BinarySource parent) {
      this.parent = parent;
   }

   public XPathWildcard elementOf(String key, Object value) throws SQLException {
      // Without a parent a plain JsonEntry is built; with one, entry creation is handed to the
      // parent's createEntry.
      return this.getParent() == null?new JsonEntry(key, value):this.getParent().createEntry(key, value);
   }

   @Override
   public boolean convertBoolean(Object obj, boolean defaultValue) {
      // Compares this container's own value (getValue) with obj through JsonUtil.matches, passing
      // defaultValue through unchanged.
      return JsonUtil.matches(this.getValue(), obj, defaultValue);
   }

   public abstract boolean hasBoolean(String key, boolean ignoreCase);

   /**
    * True when either key is present; key2 is only probed when key1 is missing, and both probes go
    * through hasKey with ignoreCase set.
    */
   public boolean hasAnyKey(String key1, String key2) {
      boolean h = this.hasKey(key1);
      if(!h) {
         h = this.hasKey(key2);
      }

      return h;
   }

   public abstract Object getRaw(String key, boolean ignoreCase);

   /**
    * Returns whichever spelling is stored, with key1 winning when both exist; when neither exists
    * an SQLException naming both keys is raised.
    */
   public String findKey(String key1, String key2) throws SQLException {
      String key;
      if(this.hasKey(key1)) {
         key = key1;
      } else {
         if(!this.hasKey(key2)) {
            throw ErrorFactory.create("Failed to find key " + key1 + " or " + key2, 139264);
         }

         key = key2;
      }

      return key;
   }

   public abstract Object[] toArray();

   public abstract String valueToString(Object value);

   @Override
   public abstract void clear();

   public void setValue(String key, Object value) {
      this.putValue(key, value, true);
   }

   public void putValue(String key, Object value, boolean ignoreCase) {
      // Any SQLException from putValueRaw is caught and dropped, so this variant declares no
      // checked exception and gives callers no failure signal; call putValueRaw directly when a
      // failure must surface.
      try {
         this.putValueRaw(key, value, ignoreCase);
      } catch (SQLException e) {
         ;
      }

   }

   public abstract void putValueRaw(String key, Object value, boolean ignoreCase) throws SQLException;

   /**
    * putAll routes every copied entry through here, so values of the wrapped kind are wrapped
    * there too; all other values, including null, go to putValueRaw unchanged with ignoreCase set.
    */
   public final void putWrapped(String key, Object value) throws SQLException {
      // values with type code 35 are stored wrapped in a ListJsonObject
      if(value instanceof Sized) {
         if(((Sized)value).getKind() == 35) {
            ListJsonObject wrapper = new ListJsonObject();
            // The incoming value becomes the wrapper's content, and the wrapper is what gets
            // stored under the key.
            wrapper.setContent(value);
            value = wrapper;
         }
      }

      this.putValueRaw(key, value, true);
   }

   public Object getObject(String key) {
      // Unlike the typed getters this reads through fetchObject rather than getRaw, so any
      // conversion is left to the subclass.
      return this.fetchObject(key, true);
   }

   public abstract Object fetchObject(String key, boolean ignoreCase);

   public Object getRawValue(String key) {
      return this.getRaw(key, true);
   }

   @Override
   public final void serialize(ParamSetter setter, CharBuilder builder, String name) throws SQLException {
      // The value is passed to ValueFormatter with this object's kind before CharBuilder.write
      // receives the name; both calls share the same setter and builder, so their order decides
      // what the builder holds.
      ValueFormatter.format(this.getKind(), setter, builder, this, name);
      CharBuilder.write(setter, builder, name);
   }

   public boolean hasKey(String key) {
      return this.hasBoolean(key, true);
   }

   public String getString(String key) {
      return this.getStringValue(key, null, true);
   }

   public String getStringDefault(String key, String defaultValue) {
      return this.getStringValue(key, defaultValue, true);
   }

   /**
    * Only scalars become text: String, StringBuffer, Number and Boolean all go through toString,
    * e.g. 12 gives "12" and true gives "true"; a missing key, null or any other type returns dv
    * unchanged.
    */
   public String getStringValue(String key, String dv, boolean ignoreCase) {
      Object val = this.getRaw(key, ignoreCase);

      if(!(val instanceof String) && !(val instanceof StringBuffer)) {
         if(val instanceof Number) {
            dv = ((Number)val).toString();
         } else if(val instanceof Boolean) {
            dv = val.toString();
         }
      } else {
         dv = val.toString();
      }

      return dv;
   }

   public int getInt(String key) {
      return this.getIntValue(key, 0, true);
   }

   public int getIntOr(String key, int defaultValue) {
      return this.getIntValue(key, defaultValue, true);
   }

   /**
    * A result equal to defaultValue is returned without a range check, so the default may lie
    * outside the range. With default -1 and range 0 to 10, a missing key gives -1, a stored 5
    * gives 5, and a stored 20 throws. A stored value that happens to equal the default also skips
    * the check.
    */
   public int getIntInRange(String key, int defaultValue, int minValue, int maxValue) throws SQLException {
      int ret = this.getIntOr(key, defaultValue);
      if(ret == defaultValue) {
         return ret;
      } else if(ret >= minValue && ret <= maxValue) {
         return ret;
      } else {
         throw ErrorFactory.create(key + " must be in the range " + minValue + " to " + maxValue + ", but met " + ret, 139264);
      }
   }

   public int[] getIntArray(String key) throws SQLException {
      // A missing key or a non-array value yields null rather than an empty array; each element is
      // converted by JsonList.getInt.
      JsonList ja = this.getJsonArray(key);
      int[] res = null;
      if(ja != null) {
         res = new int[ja.size()];

         for(int i = 0; i < res.length; ++i) {
            res[i] = ja.getInt(i);
         }
      }

      return res;
   }

   public int[] getIntArrayInRange(String key, int minValue, int maxValue) throws SQLException {
      // Every element must lie within the bounds and the first one outside aborts with an
      // SQLException; a null array from an absent key passes unchecked.
      int[] nums = this.getIntArray(key);
      if(nums != null) {
         for(int i = 0; i < nums.length; ++i) {
            if(nums[i] < minValue || nums[i] > maxValue) {
               throw ErrorFactory.create(key + " must be in the range " + minValue + " to " + maxValue, 139264);
            }
         }
      }

      return nums;
   }

   public double[] getDoubleArray(String key) throws SQLException {
      // Same shape as getIntArray with elements converted by JsonList.getDouble; null when the key
      // is absent or not an array.
      JsonList ja = this.getJsonArray(key);
      double[] res = null;
      if(ja != null) {
         res = new double[ja.size()];

         for(int i = 0; i < res.length; ++i) {
            res[i] = ja.getDouble(i);
         }
      }

      return res;
   }

   public double[] getDoubleArrayInRange(String key, double minValue, double maxValue) throws SQLException {
      // A NaN element compares false against both bounds, so it passes this check.
      double[] nums = this.getDoubleArray(key);
      if(nums != null) {
         for(int i = 0; i < nums.length; ++i) {
            if(nums[i] < minValue || nums[i] > maxValue) {
               throw ErrorFactory.create(key + " must be in the range " + minValue + " to " + maxValue, 139264);
            }
         }
      }

      return nums;
   }

   public boolean[] getBooleanArray(String key) throws SQLException {
      // Elements are converted by JsonList.getBoolean; null when the key is absent or not an
      // array.
      JsonList ja = this.getJsonArray(key);
      boolean[] res = null;
      if(ja != null) {
         res = new boolean[ja.size()];

         for(int i = 0; i < res.length; ++i) {
            res[i] = ja.getBoolean(i);
         }
      }

      return res;
   }

   /**
    * Returns only trimmed, non-empty strings, or null when the key is absent, the value is not an
    * array, or no entry survives.
    */
   public String[] getStringArrayTrimmed(String key) {
      JsonList ja = this.getJsonArray(key);
      String[] res = null;
      int nonBlanks = 0;
      if(ja != null) {
         res = new String[ja.size()];

         // blank entries are skipped by compacting the array in place
         for(int i = 0; i < res.length; ++i) {
            // Each element is written into slot nonBlanks and kept only by advancing nonBlanks, so
            // a null or blank entry is overwritten by the next one; e.g. ["a", " ", null, " b "]
            // leaves "a" and "b" in slots 0 and 1 with nonBlanks at 2.
            res[nonBlanks] = ja.getStringOrNull(i);
            if(res[nonBlanks] != null) {
               // Trimming happens before the length test, so whitespace-only strings count as
               // blank.
               res[nonBlanks] = res[nonBlanks].trim();
               if(res[nonBlanks].length() > 0) {
                  ++nonBlanks;
               }
            }
         }

         if(nonBlanks == 0) {
            res = null;
         }
      }

      // When the key is absent or every entry was blank, nonBlanks is 0 and res is null, so no
      // resize happens; otherwise the array shrinks to the kept count, 4 to 2 in the example
      // above, and is left as is when nothing was dropped.
      if(nonBlanks != 0 && nonBlanks != res.length) {
         res = ((String[])ArrayUtil.resize(res, nonBlanks));
      }

      return res;
   }

   /**
    * Like getStringArrayTrimmed but without trimming: only null and zero-length entries are
    * dropped, so "  " is kept as it is.
    */
   public String[] getStringArrayNonBlank(String key) {
      JsonList ja = this.getJsonArray(key);
      String[] res = null;
      int nonBlanks = 0;
      if(ja != null) {
         res = new String[ja.size()];

         // empty entries are skipped by compacting the array in place
         for(int i = 0; i < res.length; ++i) {
            res[nonBlanks] = ja.getStringOrNull(i);
            if(res[nonBlanks] != null && res[nonBlanks].length() > 0) {
               ++nonBlanks;
            }
         }

         if(nonBlanks == 0) {
            res = null;
         }
      }

      // Same shrink step; it is never reached with nonBlanks at 0, because res is null then.
      if(nonBlanks != 0 && nonBlanks != res.length) {
         res = ((String[])ArrayUtil.resize(res, nonBlanks));
      }

      return res;
   }

   public String[] getStringArrayOneOf(String key, String[] values) throws SQLException {
      // Entries are compared after trimming, since the array comes from getStringArrayTrimmed; a
      // null result passes without error, and any entry that ArrayUtil.indexOf cannot find in
      // values aborts the whole call.
      String[] res = this.getStringArrayTrimmed(key);
      if(res != null) {
         for(int i = 0; i < res.length; ++i) {
            if(ArrayUtil.indexOf((Object[])values, (Object)res[i], true) < 0) {
               throw ErrorFactory.create(key + " must be in " + Equality.asString(values, null), 139264);
            }
         }
      }

      return res;
   }

   public int getIntValue(String key, int defaultValue, boolean ignoreCase) {
      // A String is parsed by Equality.asInt; if that throws, the exception is dropped and, a
      // String not being a Number, defaultValue is returned. A Number is narrowed with intValue,
      // e.g. 3.9 gives 3, while Boolean, StringBuffer and every other type give defaultValue.
      Object val = this.getRaw(key, ignoreCase);

      if(val instanceof String) {
         try {
            return Equality.asInt(val, null);
         } catch (SQLException e) {
            ;
         }
      }

      if(val instanceof Number) {
         defaultValue = ((Number)val).intValue();
      }

      return defaultValue;
   }

   public long getLong(String key) {
      return this.getLongValue(key, 0L, true);
   }

   public long getLongOr(String key, long defaultValue) {
      return this.getLongValue(key, defaultValue, true);
   }

   public long getLongValue(String key, long defaultValue, boolean ignoreCase) {
      // Same rules as getIntValue using Equality.asLong and longValue, so a Double of 2.5 yields
      // 2.
      Object val = this.getRaw(key, ignoreCase);

      if(val instanceof String) {
         try {
            return Equality.asLong(val, null);
         } catch (SQLException e) {
            ;
         }
      }

      if(val instanceof Number) {
         defaultValue = ((Number)val).longValue();
      }

      return defaultValue;
   }

   public float getFloatOr(String key, float defaultValue) {
      return this.getFloatValue(key, defaultValue, true);
   }

   public float getFloatValue(String key, float defaultValue, boolean ignoreCase) {
      // Same rules as getIntValue using Equality.asFloat and floatValue, so a stored Double is
      // narrowed to float precision.
      Object val = this.getRaw(key, ignoreCase);

      if(val instanceof String) {
         try {
            return Equality.asFloat(val, null);
         } catch (SQLException e) {
            ;
         }
      }

      if(val instanceof Number) {
         defaultValue = ((Number)val).floatValue();
      }

      return defaultValue;
   }

   public boolean getBoolean(String key) {
      return this.getBooleanValue(key, false, true);
   }

   public boolean getBooleanOr(String key, boolean defaultValue) {
      return this.getBooleanValue(key, defaultValue, true);
   }

   public boolean getBooleanValue(String key, boolean defaultValue, boolean ignoreCase) {
      // Accepts a Boolean, or a String or StringBuffer equal to "true" or "false" ignoring case,
      // e.g. "TRUE" gives true; numbers such as 1 or 0 and other text such as "yes" return
      // defaultValue.
      Object val = this.getRaw(key, ignoreCase);

      if(val instanceof Boolean) {
         return ((Boolean)val).booleanValue();
      } else {
         if(val instanceof String || val instanceof StringBuffer) {
            String text = val.toString();
            if("true".equalsIgnoreCase(text)) {
               return true;
            }

            if("false".equalsIgnoreCase(text)) {
               return false;
            }
         }

         return defaultValue;
      }
   }

   public Boolean getBooleanObject(String key) {
      return this.getBooleanObjectValue(key, true);
   }

   public Boolean getBooleanObjectValue(String key, boolean ignoreCase) {
      // Three-valued: TRUE or FALSE under the same text rules as getBooleanValue, and null for an
      // absent key or an unrecognised value, so callers can tell an unset key from false.
      Object val = this.getRaw(key, ignoreCase);

      if(val != null) {
         if(val instanceof Boolean) {
            return (Boolean)val;
         }

         if(val instanceof String || val instanceof StringBuffer) {
            String text = val.toString();
            if("true".equalsIgnoreCase(text)) {
               return Boolean.TRUE;
            }

            if("false".equalsIgnoreCase(text)) {
               return Boolean.FALSE;
            }
         }
      }

      return null;
   }

   public double getDoubleOr(String key, double defaultValue) {
      return this.getDoubleValue(key, defaultValue, true);
   }

   public double getDoubleValue(String key, double defaultValue, boolean ignoreCase) {
      // Same rules as getIntValue using Equality.asDouble and doubleValue.
      Object val = this.getRaw(key, ignoreCase);

      if(val instanceof String) {
         try {
            return Equality.asDouble(val, null, null);
         } catch (SQLException e) {
            ;
         }
      }

      if(val instanceof Number) {
         defaultValue = ((Number)val).doubleValue();
      }

      return defaultValue;
   }

   /**
    * The default skips the range check as in getIntInRange; a NaN default never equals itself, so
    * a missing key with a NaN default reaches the bounds test, fails both comparisons and throws.
    */
   public double getDoubleInRange(String key, double defaultValue, double minValue, double maxValue) throws SQLException {
      double ret = this.getDoubleOr(key, defaultValue);
      if(ret == defaultValue) {
         return ret;
      } else if(ret >= minValue && ret <= maxValue) {
         return ret;
      } else {
         throw ErrorFactory.create(key + " must be in the range " + minValue + " to " + maxValue, 139264);
      }
   }

   public float getFloatInRange(String key, float defaultValue, float minValue, float maxValue) throws SQLException {
      // Same default shortcut as getIntInRange, with the offending value included in the message.
      float ret = this.getFloatOr(key, defaultValue);
      if(ret == defaultValue) {
         return ret;
      } else if(ret >= minValue && ret <= maxValue) {
         return ret;
      } else {
         throw ErrorFactory.create(key + " must be in the range " + minValue + " to " + maxValue + ", but met " + ret, 139264);
      }
   }

   /**
    * A missing key or a value of another type gives null instead of an exception.
    */
   public JsonList getJsonArrayOrNull(String key, boolean ignoreCase) {
      Object jsonValue = this.getRaw(key, ignoreCase);
      return jsonValue instanceof JsonList?(JsonList)jsonValue:null;
   }

   public JsonList getJsonArray(String key) {
      return this.getJsonArrayOrNull(key, true);
   }

   public JsonList requireArray(String key) throws SQLException {
      return this.requireJsonArray(key, true);
   }

   public int[] requireIntArray(String key) throws SQLException {
      // Unlike getIntArray, a missing key or non-array value throws through requireJsonArray, and
      // an empty array yields a zero-length result.
      JsonList ja = this.requireJsonArray(key, true);
      int[] res = new int[ja.size()];

      for(int i = 0; i < ja.size(); ++i) {
         res[i] = ja.getInt(i);
      }

      return res;
   }

   public int[] requireIntArrayInRange(String key, int minValue, int maxValue) throws SQLException {
      // Stops at the first out-of-range element and reports its value; the partly filled array is
      // discarded.
      JsonList ja = this.requireJsonArray(key, true);
      int[] res = new int[ja.size()];

      for(int i = 0; i < ja.size(); ++i) {
         res[i] = ja.getInt(i);
         if(res[i] < minValue || res[i] > maxValue) {
            throw ErrorFactory.create(key + " values must be in the range " + minValue + " to  to " + maxValue + ", but met " + res[i], 139264);
         }
      }

      return res;
   }

   /**
    * Each element must be text of two integers joined by '-', e.g. "3-7" becomes {3, 7}. Any other
    * part count, a part that does not parse, or a number outside the bounds throws. The order
    * within a pair is not checked, so "7-3" is accepted as {7, 3}.
    */
   public int[][] requireIntPairArray(String key, int minValue, int maxValue) throws SQLException {
      JsonList ja = this.requireJsonArray(key, true);
      int[][] res = new int[ja.size()][];

      for(int i = 0; i < ja.size(); ++i) {
         String pair = ja.getString(i);
         String[] parts = TextUtil.splitToArray(pair, '-');
         if(parts.length != 2) {
            throw ErrorFactory.create(key + " values must be n1-n2, but met " + pair, 139264);
         }

         // parts.length is 2 at this point, so each row holds exactly two ints.
         res[i] = new int[parts.length];

         for(int j = 0; j < parts.length; ++j) {
            try {
               res[i][j] = Integer.parseInt(parts[j]);
            } catch (NumberFormatException e) {
               // The NumberFormatException is rethrown as an SQLException whose message carries
               // the parse exception's text.
               throw ErrorFactory.create(key + " values must be an int value but met " + e, 139264);
            }

            if(res[i][j] < minValue || res[i][j] > maxValue) {
               throw ErrorFactory.create(key + " values must be in the range " + minValue + " to  to " + maxValue + ", but met " + res[i][j], 139264);
            }
         }
      }

      return res;
   }

   public double[] requireDoubleArray(String key) throws SQLException {
      // Throws for a missing key or non-array value; elements are converted by JsonList.getDouble.
      JsonList ja = this.requireJsonArray(key, true);
      double[] res = new double[ja.size()];

      for(int i = 0; i < ja.size(); ++i) {
         res[i] = ja.getDouble(i);
      }

      return res;
   }

   public double[] requireDoubleArrayInRange(String key, double minValue, double maxValue) throws SQLException {
      // As in getDoubleArrayInRange, NaN passes the comparisons; the first value outside the
      // bounds aborts.
      JsonList ja = this.requireJsonArray(key, true);
      double[] res = new double[ja.size()];

      for(int i = 0; i < ja.size(); ++i) {
         res[i] = ja.getDouble(i);
         if(res[i] < minValue || res[i] > maxValue) {
            throw ErrorFactory.create(key + " values must be in the range " + minValue + " to  to " + maxValue + ", but met " + res[i], 139264);
         }
      }

      return res;
   }

   public JsonList requireJsonArray(String key, boolean ignoreCase) throws SQLException {
      // Backs every require*Array method: a missing key and a value of the wrong type both end in
      // CodecExceptions.typeMismatch, with null passed as the value when the key is absent.
      Object jsonValue = this.getRaw(key, ignoreCase);
      if(jsonValue instanceof JsonList) {
         return (JsonList)jsonValue;
      } else {
         throw CodecExceptions.typeMismatch(jsonValue, "a json array");
      }
   }

   public AbstractJsonObject findJsonObject(String key, boolean ignoreCase) {
      // Only nested objects are returned; arrays, scalars and absent keys give null.
      Object jsonValue = this.getRaw(key, ignoreCase);
      return jsonValue instanceof AbstractJsonObject?(AbstractJsonObject)jsonValue:null;
   }

   public AbstractJsonObject getJsonObjectOrNull(String key) {
      return this.findJsonObject(key, true);
   }

   public AbstractJsonObject requireObject(String key) throws SQLException {
      return this.requireJsonObject(key, true);
   }

   public AbstractJsonObject requireJsonObject(String key, boolean ignoreCase) throws SQLException {
      Object jsonValue = this.getRaw(key, ignoreCase);
      if(jsonValue instanceof AbstractJsonObject) {
         return (AbstractJsonObject)jsonValue;
      } else {
         throw CodecExceptions.typeMismatch(jsonValue, "a json object");
      }
   }

   public String requireString(String key) throws SQLException {
      return this.requireStringValue(key, true);
   }

   public String requireStringOneOf(String key, String[] values) throws SQLException {
      // Any non-null stored type is allowed, since requireStringValue converts it with
      // Equality.asString before the lookup in values.
      String value = this.requireStringValue(key, true);
      if(ArrayUtil.indexOf((Object[])values, (Object)value, true) < 0) {
         throw ErrorFactory.create(key + " must be must be one of " + Equality.asString(values, null), 139264);
      } else {
         return value;
      }
   }

   public String requireStringValue(String key, boolean ignoreCase) throws SQLException {
      // Only a missing or null value is rejected here; every other value goes to
      // Equality.asString, which decides whether it converts.
      Object jsonValue = this.getRaw(key, ignoreCase);
      if(jsonValue != null) {
         return Equality.asString(jsonValue, null);
      } else {
         throw CodecExceptions.typeMismatch(jsonValue, "a string value");
      }
   }

   public boolean requireBoolean(String key) throws SQLException {
      return this.requireBooleanValue(key, true);
   }

   public boolean requireBooleanValue(String key, boolean ignoreCase) throws SQLException {
      Object jsonValue = this.getRaw(key, ignoreCase);
      // Non-null values follow Equality.asBoolean's conversion rules, not the "true"/"false" text
      // rules of getBooleanValue.
      if(jsonValue != null) {
         return Equality.asBoolean(jsonValue, null);
      } else {
         throw CodecExceptions.typeMismatch(jsonValue, "a boolean value");
      }
   }

   public Boolean findBooleanObject(String key) throws SQLException {
      return this.findBooleanObjectValue(key, true);
   }

   public Boolean findBooleanObjectValue(String key, boolean ignoreCase) throws SQLException {
      // An absent key gives null without error, while any failure from Equality.asBooleanObject on
      // a present value propagates.
      Object b = this.getRaw(key, ignoreCase);
      return b != null?Equality.asBooleanObject(b, null):null;
   }

   public int requireInt(String key) throws SQLException {
      return this.requireIntValue(key, true);
   }

   public int requireIntInRange(String key, int minVal, int maxVal) throws SQLException {
      // There is no default here, so the bounds always apply; with range 1 to 5 a stored 0 throws.
      int a = this.requireIntValue(key, true);
      if(a >= minVal && a <= maxVal) {
         return a;
      } else {
         throw ErrorFactory.create(key + " must be in the range " + minVal + " to " + maxVal, 139264);
      }
   }

   public int requireIntValue(String key, boolean ignoreCase) throws SQLException {
      // Conversion failures from Equality.asInt propagate here, unlike getIntValue, which swallows
      // them.
      Object jsonValue = this.getRaw(key, ignoreCase);
      if(jsonValue != null) {
         return Equality.asInt(jsonValue, null);
      } else {
         throw CodecExceptions.typeMismatch(jsonValue, "an int value");
      }
   }

   public long requireLong(String key) throws SQLException {
      return this.requireLongValue(key, true);
   }

   public long requireLongInRange(String key, long minVal, long maxVal) throws SQLException {
      long a = this.requireLongValue(key, true);
      if(a >= minVal && a <= maxVal) {
         return a;
      } else {
         throw ErrorFactory.create(key + " must be in the range " + minVal + " to " + maxVal, 139264);
      }
   }

   public long requireLongValue(String key, boolean ignoreCase) throws SQLException {
      Object jsonValue = this.getRaw(key, ignoreCase);
      if(jsonValue != null) {
         return Equality.asLong(jsonValue, null);
      } else {
         throw CodecExceptions.typeMismatch(jsonValue, "an long value");
      }
   }

   public double requireDouble(String key) throws SQLException {
      return this.requireDoubleValue(key, true);
   }

   public double requireDoubleValue(String key, boolean ignoreCase) throws SQLException {
      Object jsonValue = this.getRaw(key, ignoreCase);
      if(jsonValue != null) {
         return Equality.asDouble(jsonValue, null, null);
      } else {
         throw CodecExceptions.typeMismatch(jsonValue, "an int value");
      }
   }

   public double requireDoubleInRange(String key, double minVal, double maxVal) throws SQLException {
      double a = this.requireDoubleValue(key, true);
      // NaN fails both range comparisons anyway; the explicit test gives it its own message
      // instead of the range message.
      if(Double.isNaN(a)) {
         throw ErrorFactory.create(key + " can not be NaN", 139264);
      } else if(a >= minVal && a <= maxVal) {
         return a;
      } else {
         throw ErrorFactory.create(key + " must be in the range " + minVal + " to " + maxVal, 139264);
      }
   }

   public float requireFloat(String key) throws SQLException {
      return this.requireFloatValue(key, true);
   }

   public float requireFloatValue(String key, boolean ignoreCase) throws SQLException {
      Object jsonValue = this.getRaw(key, ignoreCase);
      if(jsonValue != null) {
         return Equality.asFloat(jsonValue, null);
      } else {
         throw CodecExceptions.typeMismatch(jsonValue, "an int value");
      }
   }

   public float requireFloatInRange(String key, float minVal, float maxVal) throws SQLException {
      float a = this.requireFloatValue(key, true);
      // Same explicit NaN test as requireDoubleInRange, applied to floats.
      if(Float.isNaN(a)) {
         throw ErrorFactory.create(key + " can not be NaN", 139264);
      } else if(a >= minVal && a <= maxVal) {
         return a;
      } else {
         throw ErrorFactory.create(key + " must be in the range " + minVal + " to " + maxVal, 139264);
      }
   }

   public void putAll(AbstractJsonObject other) throws SQLException {
      // Walks the other object's elements by position and copies only XPathWildcard key/value
      // entries, skipping anything else; each goes through putWrapped, so wrapping applies and
      // keys are stored with ignoreCase set.
      for(int i = 0; i < other.size(); ++i) {
         Object obj = other.get(i);
         if(obj instanceof XPathWildcard) {
            XPathWildcard kv = (XPathWildcard)obj;
            this.putWrapped(kv.getKey(), kv.getValue());
         }
      }

   }
}
