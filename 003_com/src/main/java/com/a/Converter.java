package com.a;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Класс реализует методы приведения типов данных и вспомогательные функции над значениями.
 */

public class Converter {

	/**
	 * LIMIT is the single threshold read by both valueIfAboveLimit and checkLength, so changing it
	 * moves both boundaries together.
	 */
	private static int LIMIT = 55;
	private static int OTHER_LIMIT = 25;

	/**
	 * Функция абсолютного значения целого числа
	 * 
	 * @param obj  значение для определения функции значения
	 * @return вычисляемое значение функции
	 */

	public static Integer abs( Integer obj ) {
		// Every numeric helper here maps null to null instead of throwing. Math.abs leaves
		// Integer.MIN_VALUE unchanged, so abs(-2147483648) is still negative. Results are new
		// boxes, so compare them with equals, not ==.
		return obj == null ? null :
				new Integer( Math.abs( obj.intValue()));
	}

	/**
	 * Функция абсолютного значения дробного числа одинарной точности
	 * 
	 * @param obj  значение для определения функции значения
	 * @return вычисляемое значение функции
	 */

	public static Float abs( Float obj ) {
		// abs(-0.0f) gives 0.0f and NaN stays NaN.
		return obj == null ? null :
				new Float( Math.abs( obj.floatValue()));
	}

	/**
	 * Функция абсолютного значения длинного целого числа
	 * 
	 * @param obj  значение для определения функции значения
	 * @return вычисляемое значение функции
	 */

	public static Long abs( Long obj ) {
		// Long.MIN_VALUE likewise stays negative.
		return obj == null ? null :
				new Long( Math.abs( obj.longValue()));
	}

	/**
	 * Функция абсолютного значения дробного числа двойной точности
	 * 
	 * @param obj  значение для определения функции значения
	 * @return вычисляемое значение функции
	 */

	public static Double abs( Double obj ) {
		return obj == null ? null :
				new Double( Math.abs( obj.doubleValue()));
	}

	/**
	 * Функция тангенса целого числа
	 * 
	 * @param obj  значение для определения функции значения
	 * @return вычисляемое значение функции
	 */

	public static Double tan( Integer obj ) {
		// Arguments are radians, not degrees: tan(45) is about 1.62, not 1.
		return obj == null ? null :
				new Double( Math.tan( obj.doubleValue()));
	}

	/**
	 * Функция тангенса дробного числа одинарной точности
	 * 
	 * @param obj  значение для определения функции значения
	 * @return вычисляемое значение функции
	 */

	public static Double tan( Float obj ) {
		return obj == null ? null :
				new Double( Math.tan( obj.doubleValue()));
	}

	/**
	 * Функция тангенса длинного целого числа
	 * 
	 * @param obj  значение для определения функции значения
	 * @return вычисляемое значение функции
	 */

	public static Double tan( Long obj ) {
		// Longs above 2^53 are rounded when widened to double before the call.
		return obj == null ? null :
				new Double( Math.tan( obj.doubleValue()));
	}

	/**
	 * Функция тангенса дробного числа двойной точности
	 * 
	 * @param obj  значение для определения функции значения
	 * @return вычисляемое значение функции
	 */

	public static Double tan( Double obj ) {
		return obj == null ? null :
				new Double( Math.tan( obj.doubleValue()));
	}

	/**
	 * Функция косинуса целого числа
	 * 
	 * @param obj  значение для определения функции значения
	 * @return вычисляемое значение функции
	 */

	public static Double cos( Integer obj ) {
		// In radians cos(90) is about -0.448.
		return obj == null ? null :
				new Double( Math.cos( obj.doubleValue()));
	}

	/**
	 * Функция косинуса дробного числа одинарной точности
	 * 
	 * @param obj  значение для определения функции значения
	 * @return вычисляемое значение функции
	 */

	public static Double cos( Float obj ) {
		return obj == null ? null :
				new Double( Math.cos( obj.doubleValue()));
	}

	/**
	 * Функция косинуса длинного целого числа
	 * 
	 * @param obj  значение для определения функции значения
	 * @return вычисляемое значение функции
	 */

	public static Double cos( Long obj ) {
		return obj == null ? null :
				new Double( Math.cos( obj.doubleValue()));
	}

	/**
	 * Функция косинуса дробного числа двойной точности
	 * 
	 * @param obj  значение для определения функции значения
	 * @return вычисляемое значение функции
	 */

	public static Double cos( Double obj ) {
		return obj == null ? null :
				new Double( Math.cos( obj.doubleValue()));
	}

	/**
	 * Функция синуса целого числа
	 * 
	 * @param obj  значение для определения функции значения
	 * @return вычисляемое значение функции
	 */

	public static Double sin( Integer obj ) {
		// In radians sin(90) is about 0.894, not 1.
		return obj == null ? null :
				new Double( Math.sin( obj.doubleValue()));
	}

	/**
	 * Функция синуса длинного целого числа
	 * 
	 * @param obj  значение для определения функции значения
	 * @return вычисляемое значение функции
	 */

	public static Double sin( Long obj ) {
		return obj == null ? null :
				new Double( Math.sin( obj.doubleValue()));
	}

	/**
	 * Функция синуса дробного числа двойной точности
	 * 
	 * @param obj  значение для определения функции значения
	 * @return вычисляемое значение функции
	 */

	public static Double sin( Double obj ) {
		return obj == null ? null :
				new Double( Math.sin( obj.doubleValue()));
	}

	/**
	 * Функция округления значения
	 * 
	 * @param obj  округляемое значение
	 * @return округленное значение
	 */

	public static Integer round( Float obj ) {
		// Math.round rounds halves toward positive infinity, so 2.5 gives 3 and -2.5 gives -2. NaN
		// gives 0, and values outside int range clamp to Integer.MAX_VALUE or MIN_VALUE.
		return obj == null ? null :
				new Integer( Math.round( obj.floatValue()));
	}

	/**
	 * Функция округления значения
	 * 
	 * @param obj  округляемое значение
	 * @return округленное значение
	 * @throws Exception когда не удалось преобразовать значение
	 */

	public static Integer round( String obj ) throws Exception {
		// Parsing goes through parseFloat, so " 2.5 " and "2.5f" are accepted and give 3. Float
		// precision applies first, so "16777217" becomes 16777216. Unparseable text throws with
		// the "Can't parse" message.
		if (obj == null)
			return null;
		else
			return new Integer( Math.round( parseFloat( obj ).floatValue()));
	}

	/**
	 * Функция приведения значения
	 * 
	 * @param obj  значение
	 * @return значение
	 */

	public static Integer toInteger( Integer obj ) {
		// Returns the same reference.
		return obj == null ? null : obj;
	}

	/**
	 * Функция приведения значения
	 * 
	 * @param obj  значение
	 * @return значение
	 */

	public static Long toLong( Long obj ) throws Exception {
		return obj == null ? null : obj;
	}

	/**
	 * Функция округления значения
	 * 
	 * @param obj  значение
	 * @return округленное значение
	 */

	public static Long round( Double obj ) throws Exception {
		// Halves round toward positive infinity (2.5 gives 3L). NaN gives 0, and values outside
		// long range clamp to Long.MAX_VALUE or MIN_VALUE.
		return obj == null ? null :
				new Long( Math.round( obj.doubleValue()));
	}

	/**
	 * Функция установки масштаба десятичного значения
	 * 
	 * @param obj  десятичное значение
	 * @param scale количество знаков после запятой
	 * @param roundingMode режим округления
	 * @return значение с заданным масштабом
	 * @throws Exception когда не удалось привести
	 */

	public static BigDecimal setScale( BigDecimal obj, int scale, int roundingMode ) throws Exception {
		// roundingMode is one of the BigDecimal.ROUND_* int constants. For example, 1.235 at scale
		// 2 with ROUND_HALF_UP gives 1.24. ROUND_UNNECESSARY throws ArithmeticException when
		// digits would be dropped, and an unknown mode throws IllegalArgumentException. A new
		// value is returned because BigDecimal is immutable.
		return obj == null ? null : obj.setScale( scale, roundingMode );
	}

	/**
	 * Функция получения текущей даты
	 * 
	 * @return текущее дата и время
	 */

	public static Date now() {
		// A new Date is created on every call, with millisecond precision.
		return new java.util.Date();
	}

	/**
	 * Функция приведения целочислительного значения
	 * 
	 * @param obj  целочислительное значение
	 * @return то же значение
	 */

	public static Integer asInteger( Integer obj ) {
		return obj == null ? null : obj;
	}

	/**
	 * Функция приведения вещественного одинарной точности
	 * 
	 * @param obj  дробное значение
	 */

	public static Integer toInteger( Float obj ) {
		// intValue truncates toward zero and clamps: 2.9 gives 2, -2.9 gives -2, 3.0E9 gives
		// 2147483647, NaN gives 0.
		return obj == null ? null :
				new Integer( obj.intValue());
	}

	/**
	 * Функция приведения длинного целого значения
	 * 
	 * @param obj  длинное целое значение
	 * @return целое значение
	 */

	public static Integer toInteger( Long obj ) {
		// Narrowing keeps only the low 32 bits without error: 4294967297L gives 1 and 2147483648L
		// gives -2147483648.
		return obj == null ? null :
				new Integer( obj.intValue());
	}

	/**
	 * Функция приведения вещественного двойной точности
	 * 
	 * @param obj  дробное значение
	 */

	public static Integer toInteger( Double obj ) {
		// Truncates toward zero and clamps the same way as the Float overload.
		return obj == null ? null :
				new Integer( obj.intValue());
	}

	/**
	 * Функция приведения десятичного значения
	 * 
	 * @param obj  десятичное значение
	 * @return целое значение
	 */

	public static Integer toInteger( BigDecimal obj ) {
		// BigDecimal.intValue drops the fraction and then keeps the low 32 bits, so 12.7 gives 12.
		// Overflow raises no exception.
		return obj == null ? null :
				new Integer( obj.intValue());
	}

	/**
	 * Функция приведения значения
	 * 
	 * @param obj  строкое значение
	 * @return результирующее значение
	 * @throws Exception когда строкое значение не удалось привести к требуемому типу
	 */

	public static Integer toInteger( String obj ) throws Exception {
		if (obj == null)
			return null;

		Integer res = null;

		try {
			// Only plain decimal digits with an optional sign are accepted, and whitespace is not
			// trimmed. " 12", "1.0" and "2147483648" all fail, while "+12" passes. The thrown
			// message carries the input text.
			res = new Integer( obj );
		}
		catch (Exception ex) {
			throw new Exception( "Can't parse " + obj );
		}

		return res;
	}

	/**
	 * Функция приведения значения переменной
	 * 
	 * @param obj  значение переменной
	 * @return целое значение
	 */

	public static Integer toInteger( Object obj ) {
		// This is a cast only, with no numeric conversion; a Long or String argument throws
		// ClassCastException.
		return obj == null ? null :
				(Integer)obj;
	}

	public static Long toLong( Integer obj ) {
		// Widening is exact.
		return obj == null ? null :
				new Long( obj.longValue());
	}

	/**
	 * Функция приведения вещественного значения одинарной точности
	 * 
	 * @param obj  вещественное значение
	 * @return длинное целое значение
	 */

	public static Long toLong( Float obj ) {
		// Truncates toward zero, NaN gives 0, and values outside long range clamp.
		return obj == null ? null :
				new Long( obj.longValue());
	}

	/**
	 * Функция приведения длинного целого значения
	 * 
	 * @param obj  длинное целое значение
	 * @return то же значение
	 */

	public static Long asLong( Long obj ) {
		return obj == null ? null : obj;
	}

	/**
	 * Функция приведения вещественного значения двойной точности
	 * 
	 * @param obj  вещественное значение
	 * @return длинное целое значение
	 */

	public static Long toLong( Double obj ) {
		// Truncates toward zero, NaN gives 0, and values outside long range clamp.
		return obj == null ? null :
				new Long( obj.longValue());
	}

	/**
	 * Функция приведения значения переменной
	 * 
	 * @param obj  десятичное значение
	 * @return объект-значение
	 */

	public static Long toLong( BigDecimal obj ) {
		// BigDecimal.longValue drops the fraction and keeps the low 64 bits without error.
		return obj == null ? null :
				new Long( obj.longValue());
	}

	/**
	 * Функция приведения строкового значения
	 * 
	 * @param obj  строковое значение
	 * @return длинное целое значение
	 * @throws Exception если не удалось парсить
	 */

	public static Long toLong( String obj ) throws Exception {
		if (obj == null)
			return null;

		Long res = null;

		try {
			// Decimal digits only, no whitespace; "9223372036854775808" fails.
			res = new Long( obj );
		}
		catch (Exception ex) {
			throw new Exception( "Can't parse " + obj );
		}

		return res;
	}

	/**
	 * Функция приведения значения переменной
	 * 
	 * @param obj  значение переменной
	 * @return длинное целое значение
	 */

	public static Long toLong( Object obj ) {
		// Cast only; an Integer argument throws ClassCastException.
		return obj == null ? null :
				(Long)obj;
	}

	/**
	 * Функция приведения целочисленного значения
	 * 
	 * @param obj  целое число
	 * @return дробное значение одинарной точности
	 */

	public static Float toFloat( Integer obj ) {
		// Integers above 2^24 round to the nearest float: 16777217 gives 1.6777216E7.
		return obj == null ? null :
				new Float( obj.floatValue());
	}

	/**
	 * Функция приведения дробного значения одинарной точности
	 * 
	 * @param obj  дробное число
	 * @return объект-число
	 */

	public static Float asFloat( Float obj ) {
		return obj == null ? null : obj;
	}

	/**
	 * Функция приведения длинного целого значения
	 * 
	 * @param obj  длинное целое значение
	 * @return дробное значение одинарной точности
	 */

	public static Float toFloat( Long obj ) {
		// Longs above 2^24 round to the nearest float.
		return obj == null ? null :
				new Float( obj.floatValue());
	}

	/**
	 * Метод приведения дробного значения двойной точности
	 * 
	 * @param obj  двойное дробное значение
	 * @return вещественный
	 */

	public static Float toFloat( Double obj ) {
		// Narrowing may round, turns values above Float.MAX_VALUE into Infinity (1e39 gives
		// Infinity), and turns very small values into 0.0.
		return obj == null ? null :
				new Float( obj.floatValue());
	}

	/**
	 * Функция приведения десятичного значения
	 * 
	 * @param obj  десятичное значение
	 * @return дробное значение одинарной точности
	 */

	public static Float toFloat( BigDecimal obj ) {
		// BigDecimal.floatValue rounds to the nearest float and gives Infinity for huge values.
		return obj == null ? null :
				new Float( obj.floatValue());
	}

	/**
	 * Функция преобразования строкового значения в дробное одинарной точности
	 * 
	 * @param obj  строкое значение
	 * @return дробный тип
	 * @throws Exception если не удалось преобразовать строковое значение к требуемому типу
	 */

	public static Float parseFloat( String obj ) throws Exception {
		if (obj == null)
			return null;

		Float res = null;

		try {
			// The Float constructor trims whitespace and accepts "NaN", "Infinity", exponents such
			// as "1e3" and suffixes such as "1.5f" or "1.5d". "1,5" fails, and too-large text
			// becomes Infinity rather than an error.
			res = new Float( obj );
		}
		catch (Exception ex) {
			throw new Exception( "Can't parse " + obj );
		}

		return res;
	}

	/**
	 * Функция приведения объектного значения
	 * 
	 * @param obj  объектное значение
	 * @return дробное значение одинарной точности
	 */

	public static Float toFloat( Object obj ) throws Exception {
		// Cast only; a Double argument throws ClassCastException.
		return obj == null ? null :
				(Float)obj;
	}

	/**
	 * Функция приведения целочислительного значения
	 * 
	 * @param obj  целочисленное значение
	 * @return дробное значение двойной точности
	 */

	public static Double toDouble( Integer obj ) {
		return obj == null ? null :
				new Double( obj.doubleValue());
	}

	/**
	 * Функция приведения дробного значения одинарной точности
	 * 
	 * @param obj  дробное значение
	 * @return дробное двойное
	 */

	public static Double toDouble( Float obj ) {
		// Widening is exact but exposes the binary value: 0.1f becomes 0.10000000149011612.
		return obj == null ? null :
				new Double( obj.doubleValue());
	}

	/**
	 * Функция приведения значения переменной
	 * 
	 * @param obj  десятичное значение
	 * @return двойное
	 */

	public static Double toDouble( BigDecimal obj ) {
		// BigDecimal.doubleValue rounds to the nearest double.
		return obj == null ? null :
				new Double( obj.doubleValue());
	}

	/**
	 * Функция приведения длинного целого значения
	 * 
	 * @param obj  длинное целое значение
	 * @return двойной тип
	 */

	public static Double toDouble( Long obj ) {
		return obj == null ? null :
				new Double( obj.doubleValue());
	}

	/**
	 * Функция приведения объекта к дробному двойной точности
	 * 
	 * @param obj  объект
	 * @return результат
	 */

	public static Double asDouble( Double obj ) {
		return obj == null ? null : obj;
	}

	public static Double parseDouble( String obj ) throws Exception {
		if (obj == null)
			return null;

		Double res = null;

		try {
			// Accepts the same forms as parseFloat, and "1e400" gives Infinity.
			res = new Double( obj );
		}
		catch (Exception ex) {
			throw new Exception( "Can't parse " + obj );
		}

		return res;
	}

	/**
	 * Функция приведения значения переменной
	 * 
	 * @param obj  переменная
	 * @return двойной
	 */

	public static Double toDouble( Object obj ) throws Exception {
		// Cast only; a Float argument throws ClassCastException.
		return obj == null ? null :
				(Double)obj;
	}

	/**
	 * Функция приведения значения к фиксированной дроби BigDecimal
	 * 
	 * @param obj  значение
	 * @return дробь
	 */

	public static BigDecimal toBigDecimal( Integer obj ) {
		// The conversion is exact, with scale 0.
		return obj == null ? null :
				BigDecimal.valueOf( obj.intValue());
	}

	/**
	 * Функция приведения числа с плавающей точкой одинарной точности
	 * 
	 * @param obj  вещественное значение одинарной точности
	 * @return десятичное значение
	 */

	public static BigDecimal toBigDecimal( Float obj ) {
		// Going through toString keeps the short decimal form: 0.1f gives 0.1, whereas new
		// BigDecimal(0.1f) would give 0.100000001490116119384765625. NaN and Infinity make the
		// BigDecimal constructor throw NumberFormatException.
		return obj == null ? null :
				new BigDecimal( obj.toString());
	}

	/**
	 * Функция приведения целочислительного многобайтного значения
	 * 
	 * @param obj  целочисленное значение
	 * @return десятичное значение
	 */

	public static BigDecimal toBigDecimal( Long obj ) {
		return obj == null ? null :
				BigDecimal.valueOf( obj.longValue());
	}

	/**
	 * Функция приведения дробного значения двойной точности
	 * 
	 * @param obj  дробное значение
	 * @return большое десятичное значение
	 */

	public static BigDecimal toBigDecimal( Double obj ) {
		// Going through toString, 0.1 gives 0.1 rather than the exact binary expansion. NaN and
		// Infinity throw NumberFormatException.
		return obj == null ? null :
				new BigDecimal( obj.toString());
	}

	/**
	 * Функция приведения строкового значения
	 * 
	 * @param obj  строковое значение
	 * @return десятичное значение
	 * @throws Exception если строку не удалось преобразовать
	 */

	public static BigDecimal parseBigDecimal( String obj ) throws Exception {
		if (obj == null)
			return null;

		BigDecimal res = null;

		try {
			// No whitespace is accepted, but "1E+3" is. "-0.50" keeps scale 2, and "NaN" fails.
			res = new BigDecimal( obj );
		}
		catch (Exception ex) {
			throw new Exception( "Can't parse " + obj );
		}

		return res;
	}

	/**
	 * Функция приведения десятичного значения
	 * 
	 * @param obj  десятичное значение
	 * @return результат
	 */

	public static BigDecimal toBigDecimal( Object obj ) throws Exception {
		// Cast only; a Double argument throws ClassCastException.
		return obj == null ? null :
				(BigDecimal)obj;
	}

	/**
	 * Функция преобразования значения переменной в строковое
	 * 
	 * @param obj  значение
	 * @return строковое значение
	 */

	public static String asString( Float obj ) {
		// Float.toString switches to exponent form outside 10^-3 to 10^7, so 10000000f gives
		// "1.0E7".
		return obj == null ? null : obj.toString();
	}

	/**
	 * Функция преобразования значения переменной в строковое
	 * 
	 * @param obj  значение
	 * @return строковое представление
	 */

	public static String asString( Integer obj ) {
		return obj == null ? null : obj.toString();
	}

	/**
	 * Функция преобразования значения переменной в строковое
	 * 
	 * @param obj  значение
	 * @return строковое значение
	 */

	public static String asString( Long obj ) {
		return obj == null ? null : obj.toString();
	}

	/**
	 * Функция преобразования значения переменной в строковое
	 * 
	 * @param obj  значение переменной
	 * @return строковое значение
	 */

	public static String asString( Double obj ) {
		return obj == null ? null : obj.toString();
	}

	/**
	 * Функция преобразования значения переменной в строковое
	 * 
	 * @param obj  значение
	 * @return строковое значение
	 */

	public static String asString( BigDecimal obj ) {
		// toString may use exponent form: new BigDecimal("1E+3") prints "1E+3".
		return obj == null ? null : obj.toString();
	}

	/**
	 * Функция форматирования значения переменной
	 * 
	 * @param obj  значение
	 * @param pattern шаблон для использования
	 * @return отформатированная строка
	 */

	public static String format( Double obj, String pattern ) {
		if (obj == null || pattern == null)
			return null;

		// A new instance is made per call because DecimalFormat is not thread-safe. Symbols come
		// from the default locale, so "#,##0.00" on 1234.5 gives "1,234.50" under English but
		// "1.234,50" under German. Rounding is HALF_EVEN: with "0", 2.5 gives "2" and 3.5 gives
		// "4". An invalid pattern throws IllegalArgumentException.
		DecimalFormat df = new DecimalFormat();

		df.applyPattern( pattern );

		return df.format( obj );
	}

	/**
	 * Функция форматирования значения переменной
	 * 
	 * @param obj  значение
	 * @param pattern шаблон для использования
	 * @return отформатированная строка
	 */

	public static String format( Float obj, String pattern ) {
		if (obj == null)
			return null;

		// A null pattern reaches the Double overload, which returns null.
		return format( new Double( obj.doubleValue()), pattern );
	}

	/**
	 * Функция форматирования значения переменной
	 * 
	 * @param obj  значение
	 * @param pattern шаблон для использования
	 * @return отформатированная строка
	 */

	public static String format( BigDecimal obj, String pattern ) {
		if (obj == null || pattern == null)
			return null;

		DecimalFormat df = new DecimalFormat();

		df.applyPattern( pattern );

		// Converting to double first loses digits beyond about 17 significant places.
		return df.format( obj.doubleValue());
	}

	/**
	 * Функция форматирования длинных целых значений
	 * 
	 * @param obj  значение переменной
	 * @param pattern шаблон для использования
	 * @return отформатированная строка
	 */

	public static String format( Long obj, String pattern ) {
		if (obj == null || pattern == null)
			return null;

		DecimalFormat df = new DecimalFormat();

		df.applyPattern( pattern );

		// The long value is formatted exactly.
		return df.format( obj );
	}

	/**
	 * Функция форматирования значения переменной
	 * 
	 * @param obj  значение
	 * @param pattern шаблон для использования
	 * @return отформатированная строка
	 */

	public static String format( Integer obj, String pattern ) {
		if (obj == null)
			return null;

		// Widening to Long is exact.
		return format( new Long( obj.longValue()), pattern );
	}

	/**
	 * Функция форматирования значения переменной
	 * 
	 * @param obj  значение
	 * @param pattern шаблон для использования
	 * @param language язык для форматирования
	 * @param country страна форматирования
	 * @return отформатированная строка
	 */

	public static String format( Double obj, String pattern, String language, String country ) {
		if (obj == null || pattern == null || language == null || country == null)
			return null;

		// The number instance is cast to DecimalFormat. applyPattern replaces the pattern but
		// keeps that locale's symbols, so "#,##0.00" with "de", "DE" gives "1.234,50" for 1234.5.
		DecimalFormat df = (DecimalFormat)NumberFormat.getNumberInstance( new Locale( language, country ));

		df.applyPattern( pattern );

		return df.format( obj );
	}

	/**
	 * Функция форматирования значения переменной
	 * 
	 * @param obj  значение
	 * @param pattern шаблон для форматирования
	 * @param language язык использования
	 * @param country страна использования
	 * @return отформатированная строка
	 */

	public static String format( BigDecimal obj, String pattern, String language, String country ) {
		if (obj == null || pattern == null || language == null || country == null)
			return null;

		DecimalFormat df = (DecimalFormat)NumberFormat.getNumberInstance( new Locale( language, country ));

		df.applyPattern( pattern );

		// The value passes through double, so digits beyond double precision are lost.
		return df.format( obj.doubleValue());
	}

	/**
	 * Функция форматирования значения переменной
	 * 
	 * @param obj  значение
	 * @param pattern шаблон для форматирования
	 * @param language язык для форматирования
	 * @param country страна использования
	 * @return отформатированная строка
	 */

	public static String format( Float obj, String pattern, String language, String country ) {
		if (obj == null)
			return null;

		// Null pattern, language or country are handled by the Double overload.
		return format( new Double( obj.doubleValue()), pattern, language, country );
	}

	/**
	 * Функция форматирования значения переменной
	 * 
	 * @param obj  значение
	 * @param pattern заданный шаблон
	 * @param language язык для форматирования
	 * @param country страна использования
	 * @return отформатированная строка
	 */

	public static String format( Long obj, String pattern, String language, String country ) {
		if (obj == null || pattern == null || language == null || country == null)
			return null;

		DecimalFormat df = (DecimalFormat)NumberFormat.getNumberInstance( new Locale( language, country ));

		df.applyPattern( pattern );

		return df.format( obj );
	}

	/**
	 * Функция форматирования значения переменной
	 * 
	 * @param obj  значение
	 * @param pattern шаблон формата
	 * @param language код языка
	 * @param country страна
	 * @return отформатированная строка
	 */

	public static String format( Integer obj, String pattern, String language, String country ) {
		if (obj == null)
			return null;

		return format( new Long( obj.longValue()), pattern, language, country );
	}

	/**
	 * Функция преобразования значения переменной в строковое
	 * 
	 * @param obj  значение
	 * @return строковое значение
	 */

	public static String asString( Date obj ) {
		// Date.toString uses the default time zone and the fixed English form "EEE MMM dd HH:mm:ss
		// zzz yyyy", whatever the locale.
		return obj == null ? null : obj.toString();
	}

	/**
	 * Функция отображения значения переменной как строкового
	 * 
	 * @param obj  значение переменной
	 * @return значение символьной строки
	 */

	public static String asString( Object obj ) {
		// This overload is chosen only when the static type matches none of the specific
		// overloads.
		return obj == null ? null : obj.toString();
	}

	/**
	 * Функция форматирования значения даты
	 * 
	 * @param obj  значение даты
	 * @param pattern шаблон даты
	 * @return дата в символьной строке
	 */

	public static String format( Date obj, String pattern ) {
		if (obj == null || pattern == null)
			return null;

		// A new SimpleDateFormat is made per call because instances are not thread-safe. The
		// default locale and time zone apply.
		SimpleDateFormat df = new SimpleDateFormat( pattern );

		return df.format( obj );
	}

	/**
	 * Функция форматирования значения даты
	 * 
	 * @param obj  значение параметра даты
	 * @param pattern шаблон для форматирования
	 * @param language отображаемый язык
	 * @return формат как строка
	 */

	public static String formatDate( Date obj, String pattern, String language ) {
		if (obj == null || pattern == null)
			return null;

		// Month and day names come from the given language, for example with "MMMM".
		SimpleDateFormat df = new SimpleDateFormat( pattern, new Locale( language ));

		return df.format( obj );
	}

	/**
	 * Функция форматирования значения даты
	 * 
	 * @param obj  значение даты
	 * @param pattern шаблон форматирования
	 * @param language отображаемый язык
	 * @param country страна отображения
	 * @return дата в символьной строке
	 */

	public static String formatDate( Date obj, String pattern, String language, String country ) {
		if (obj == null || pattern == null || language == null || country == null)
			return null;

		SimpleDateFormat df = new SimpleDateFormat( pattern, new Locale( language, country ));

		return df.format( obj );
	}

	/**
	 * Функция преобразования значения переменной в строковое
	 * 
	 * @param obj  значение
	 * @return то же значение
	 */

	public static String asString( String obj ) {
		// The argument is returned unchanged, null included.
		return obj;
	}

	/**
	 * Функция преобразования значения переменной в строковое
	 * 
	 * @param obj  значение
	 * @return строковое значение
	 */

	public static String asString( velvinex.database.d.a obj ) {
		return obj == null ? null : obj.toString();
	}

	/**
	 * Функция преобразования значения переменной в строковое
	 * 
	 * @param obj  значение
	 * @return строковое значение
	 */

	public static String stringOf( Float obj ) {
		return obj == null ? null : obj.toString();
	}

	/**
	 * Функция преобразования значения переменной в строковое
	 * 
	 * @param obj  значение
	 * @return строковое значение
	 */

	public static String stringOf( Integer obj ) {
		return obj == null ? null : obj.toString();
	}

	/**
	 * Функция преобразования значения переменной в строковое
	 * 
	 * @param obj  значение
	 * @return строковое значение
	 */

	public static String stringOf( Long obj ) {
		return obj == null ? null : obj.toString();
	}

	/**
	 * Функция преобразования значения переменной в строковое
	 * 
	 * @param obj  значение переменной
	 * @return строковое значение
	 */

	public static String stringOf( Double obj ) {
		return obj == null ? null : obj.toString();
	}

	/**
	 * Функция преобразования значения переменной в строковое
	 * 
	 * @param obj  значение
	 * @return строковое значение
	 */

	public static String stringOf( Date obj ) {
		return obj == null ? null : obj.toString();
	}

	/**
	 * Функция форматирования значения типа даты/времени в строку
	 * 
	 * @param obj  значение даты
	 * @param pattern шаблон форматирования
	 * @return отформатированная строка
	 */

	public static String formatDate( Date obj, String pattern ) {
		if (obj == null || pattern == null)
			return null;

		// A new SimpleDateFormat is made per call because instances are not thread-safe.
		SimpleDateFormat df = new SimpleDateFormat( pattern );

		return df.format( obj );
	}

	/**
	 * Функция преобразования символьной строки в значение даты
	 * 
	 * @param obj  символьная строка
	 * @param pattern шаблон даты
	 * @return преобразованная дата
	 * @throws Exception если нельзя парсить
	 */

	public static Date parseDate( String obj, String pattern ) throws Exception {
		if (obj == null || pattern == null)
			return null;

		SimpleDateFormat df = null;

		try {
			// Construction is inside the try, so an invalid pattern also surfaces as the "Can't
			// parse date" Exception. Parsing is lenient, so out-of-range fields roll over (month
			// 13 becomes January of the next year). Text after a parsable prefix is ignored.
			df = new SimpleDateFormat( pattern );

			return df.parse( obj );
		}
		catch (Exception ex) {
			throw new Exception( "Can't parse date " + obj + " using specify format " + pattern );
		}
	}

	/**
	 * Функция преобразования символьной строки в значение даты
	 * 
	 * @param obj  символьная строка
	 * @param pattern шаблон формата
	 * @param language код языка
	 * @return дата-результат
	 * @throws Exception если нельзя парсить
	 */

	public static Date parseDate( String obj, String pattern, String language ) throws Exception {
		if (obj == null || pattern == null)
			return null;

		SimpleDateFormat df = null;

		try {
			// A null language makes Locale throw inside the try, so it also ends in the wrapped
			// parse exception.
			df = new SimpleDateFormat( pattern, new Locale( language ));

			return df.parse( obj );
		}
		catch (Exception ex) {
			throw new Exception( "Can't parse date " + obj + " using specify format " + pattern );
		}
	}

	/**
	 * Функция преобразования символьной строки в значение даты
	 * 
	 * @param obj  символьная строка
	 * @param pattern шаблон формата
	 * @param language код языка
	 * @param country код страны
	 * @return преобразованная дата
	 * @throws Exception если нельзя парсить
	 */

	public static Date parseDate( String obj, String pattern, String language, String country ) throws Exception {
		if (obj == null || pattern == null || language == null || country == null)
			return null;

		SimpleDateFormat df = null;

		try {
			// The same lenient parsing applies, and the default time zone is used.
			df = new SimpleDateFormat( pattern, new Locale( language, country ));

			return df.parse( obj );
		}
		catch (Exception ex) {
			throw new Exception( "Can't parse date " + obj + " using specify format " + pattern );
		}
	}

	/**
	 * Функция преобразования значения переменной в тип даты-времени
	 * 
	 * @param obj  значение
	 * @return дата
	 */

	public static Date toDate( Object obj ) throws Exception {
		// Cast only; a String argument throws ClassCastException.
		return obj == null ? null :
				(Date)obj;
	}

	/**
	 * Функция преобразования строкового значения в логическое
	 * 
	 * @param obj  значение
	 * @return логическое значение
	 */

	public static Boolean toBoolean( String obj ) throws Exception {
		// Boolean.valueOf is true only for "true", ignoring case. "TRUE" gives true, while "1",
		// "yes" and " true" give false.
		return obj == null ? null :
				Boolean.valueOf( obj );
	}

	/**
	 * Функция преобразования логического значения
	 * 
	 * @param obj  значение
	 * @return то же значение
	 */

	public static Boolean toBoolean( Boolean obj ) throws Exception {
		// null passes through unchanged.
		return obj;
	}

	/**
	 * Функция преобразования значения переменной в логическое (истина, если значение равно 1)
	 * 
	 * @param obj  значение
	 * @return логическое значение
	 */

	public static Boolean toBoolean( Integer obj ) throws Exception {
		// Only exactly 1 is true; 2 and -1 are false.
		return obj == null ? null : obj.intValue() == 1 ? Boolean.valueOf( true ) : Boolean.valueOf( false );
	}

	/**
	 * Функция преобразования значения переменной в логическое (истина, если значение равно 1)
	 * 
	 * @param obj  значение
	 * @return логическое значение
	 */

	public static Boolean toBoolean( Long obj ) throws Exception {
		return obj == null ? null : obj.longValue() == 1L ? Boolean.valueOf( true ) : Boolean.valueOf( false );
	}

	/**
	 * Функция преобразования значения переменной в логическое (истина, если значение равно 1)
	 * 
	 * @param obj  значение
	 * @return логическое значение
	 */

	public static Boolean toBoolean( Float obj ) throws Exception {
		// The comparison is exact, so 0.99999994f is false and NaN is false.
		return obj == null ? null : obj.floatValue() == 1.0F ? Boolean.valueOf( true ) : Boolean.valueOf( false );
	}

	/**
	 * Функция преобразования значения переменной в логическое (истина, если значение равно 1)
	 * 
	 * @param obj  значение
	 * @return логическое значение
	 */

	public static Boolean toBoolean( Double obj ) throws Exception {
		return obj == null ? null : obj.doubleValue() == 1.0D ? Boolean.valueOf( true ) : Boolean.valueOf( false );
	}

	/**
	 * Функция преобразования значения переменной в логическое (истина, если значение равно 1)
	 * 
	 * @param obj  значение
	 * @return логическое значение
	 */

	public static Boolean toBoolean( BigDecimal obj ) throws Exception {
		// Comparing via doubleValue ignores scale: 1.00 is true, and so is any value that rounds
		// to the double 1.0.
		return obj == null ? null : obj.doubleValue() == 1.0D ? Boolean.valueOf( true ) : Boolean.valueOf( false );
	}

	/**
	 * Функция преобразования значения переменной в строковое
	 * 
	 * @param obj  значение
	 * @return строковое значение
	 */

	public static String toStringChecked( String obj ) throws Exception {
		// The argument is returned unchanged.
		return obj;
	}

	/**
	 * Функция возвращает первое значение, если оно не null, иначе второе
	 * 
	 * @param obj1 первый аргумент
	 * @param obj2 второй аргумент
	 * @return результат Coalesce
	 */

	public static Integer coalesce( Integer obj1, Integer obj2 ) {
		// If both arguments are null, the result is null.
		return obj1 == null ? obj2 : obj1;
	}

	/**
	 * Функция возвращает первое значение, если оно не null, иначе второе
	 * 
	 * @param obj1 первый аргумент
	 * @param obj2 второй аргумент
	 * @return результат Coalesce
	 */

	public static Integer coalesce( Integer obj1, Long obj2 ) {
		// obj2 is dereferenced when obj1 is null, so it must then be non-null. The narrowing keeps
		// the low 32 bits.
		return obj1 == null ? new Integer( obj2.intValue()) : obj1;
	}

	/**
	 * Функция возвращает первое значение, если оно не null, иначе второе
	 * 
	 * @param obj1 первый аргумент
	 * @param obj2 второй аргумент
	 * @return результат Coalesce
	 */

	public static Float coalesce( Float obj1, Float obj2 ) {
		return obj1 == null ? obj2 : obj1;
	}

	/**
	 * Функция возвращает первое значение, если оно не null, иначе второе
	 * 
	 * @param obj1 первый аргумент
	 * @param obj2 второй аргумент
	 * @return результат Coalesce
	 */

	public static Float coalesce( Float obj1, Double obj2 ) {
		// obj2 must be non-null when obj1 is null. A double above Float.MAX_VALUE becomes
		// Infinity.
		return obj1 == null ? new Float( obj2.floatValue()) : obj1;
	}

	/**
	 * Функция возвращает первое значение, если оно не null, иначе второе
	 * 
	 * @param obj1 первый аргумент
	 * @param obj2 второй аргумент
	 * @return результат Coalesce
	 */

	public static Float coalesce( Float obj1, Integer obj2 ) {
		// obj2 must be non-null when obj1 is null.
		return obj1 == null ? new Float( obj2.floatValue()) : obj1;
	}

	/**
	 * Функция возвращает первое значение, если оно не null, иначе второе
	 * 
	 * @param obj1 первый аргумент
	 * @param obj2 второй аргумент
	 * @return результат Coalesce
	 */

	public static Float coalesce( Float obj1, Long obj2 ) {
		// obj2 must be non-null when obj1 is null.
		return obj1 == null ? new Float( obj2.floatValue()) : obj1;
	}

	/**
	 * Функция возвращает первое значение, если оно не null, иначе второе
	 * 
	 * @param obj1 первый аргумент
	 * @param obj2 второй аргумент
	 * @return результат Coalesce
	 */

	public static Long coalesce( Long obj1, Long obj2 ) {
		return obj1 == null ? obj2 : obj1;
	}

	/**
	 * Функция возвращает первое значение, если оно не null, иначе второе
	 * 
	 * @param obj1 первый аргумент
	 * @param obj2 второй аргумент
	 * @return результат Coalesce
	 */

	public static Long coalesce( Long obj1, Integer obj2 ) {
		// obj2 must be non-null when obj1 is null; widening is exact.
		return obj1 == null ? new Long( obj2.longValue()) : obj1;
	}

	/**
	 * Функция возвращает первое значение, если оно не null, иначе второе
	 * 
	 * @param obj1 первый аргумент
	 * @param obj2 второй аргумент
	 * @return результат Coalesce
	 */

	public static Double coalesce( Double obj1, Double obj2 ) {
		return obj1 == null ? obj2 : obj1;
	}

	/**
	 * Функция возвращает первое значение, если оно не null, иначе второе
	 * 
	 * @param obj1 первый аргумент
	 * @param obj2 второй аргумент
	 * @return результат Coalesce
	 */

	public static Double coalesce( Double obj1, Float obj2 ) {
		return obj1 == null ? new Double( obj2.floatValue()) : obj1;
	}

	/**
	 * Функция возвращает первое значение, если оно не null, иначе второе
	 * 
	 * @param obj1 первый аргумент
	 * @param obj2 второй аргумент
	 * @return результат Coalesce
	 */

	public static Double coalesce( Double obj1, Integer obj2 ) {
		return obj1 == null ? new Double( obj2.doubleValue()) : obj1;
	}

	/**
	 * Функция возвращает первое значение, если оно не null, иначе второе
	 * 
	 * @param obj1 первый аргумент
	 * @param obj2 второй аргумент
	 * @return результат Coalesce
	 */

	public static Double coalesce( Double obj1, Long obj2 ) {
		return obj1 == null ? new Double( obj2.doubleValue()) : obj1;
	}

	public static BigDecimal coalesce( BigDecimal obj1, BigDecimal obj2 ) {
		return obj1 == null ? obj2 : obj1;
	}

	public static BigDecimal coalesce( BigDecimal obj1, Integer obj2 ) {
		// obj2 must be non-null when obj1 is null.
		return obj1 == null ? new BigDecimal( String.valueOf( obj2.intValue())) : obj1;
	}

	public static BigDecimal coalesce( BigDecimal obj1, Long obj2 ) {
		return obj1 == null ? new BigDecimal( String.valueOf( obj2.longValue())) : obj1;
	}

	public static BigDecimal coalesce( BigDecimal obj1, Float obj2 ) {
		// String.valueOf keeps the short form, so 0.1f gives 0.1. NaN throws
		// NumberFormatException.
		return obj1 == null ? new BigDecimal( String.valueOf( obj2.floatValue())) : obj1;
	}

	public static BigDecimal coalesce( BigDecimal obj1, Double obj2 ) {
		// 0.1 gives 0.1 here rather than the binary expansion.
		return obj1 == null ? new BigDecimal( String.valueOf( obj2.doubleValue())) : obj1;
	}

	/**
	 * Функция возвращает первое значение, если оно не null, иначе второе
	 * 
	 * @param obj1 первый аргумент
	 * @param obj2 второй аргумент
	 * @return результат Coalesce
	 */

	public static String coalesce( String obj1, String obj2 ) {
		return obj1 == null ? obj2 : obj1;
	}

	/**
	 * Функция возвращает первое значение, если оно не null, иначе второе
	 * 
	 * @param obj1 первый аргумент
	 * @param obj2 второй аргумент
	 * @return результат объединения
	 */

	public static Date coalesce( Date obj1, Date obj2 ) {
		return obj1 == null ? obj2 : obj1;
	}

	/**
	 * Функция возвращает первое значение, если оно не null, иначе второе
	 * 
	 * @param obj1 первый аргумент
	 * @param obj2 второй аргумент
	 * @return результат слияния
	 */

	public static Object coalesce( Object obj1, Object obj2 ) {
		return obj1 == null ? obj2 : obj1;
	}

	/**
	 * Chosen over the Object pair when the second argument's static type is String.
	 */
	public static Object coalesce( Object obj1, String obj2 ) {
		return obj1 == null ? obj2 : obj1;
	}

	/**
	 * Функция возвращает первое значение, если оно не null, иначе второе
	 * 
	 * @param obj1 первый аргумент
	 * @param obj2 второй аргумент
	 * @return результат слияния
	 */

	public static Boolean coalesce( Boolean obj1, Boolean obj2 ) {
		return obj1 == null ? obj2 : obj1;
	}

	/**
	 * Функция sign
	 * 
	 * @param obj  целое значение
	 * @return результат функции (signum)
	 */

	public static Integer sign( Integer obj ) {
		// Produces 1 for positive, -1 for negative and 0 for zero.
		return obj == null ? null :
				obj.intValue() > 0 ? new Integer( 1 ) :
				obj.intValue() < 0 ? new Integer( -1 ) :
									 new Integer( 0 );
	}

	/**
	 * Функция sign
	 * 
	 * @param obj  дробное значение одинарной точности
	 * @return результат функции (signum)
	 */

	public static Integer sign( Float obj ) {
		// NaN gives 0 because both comparisons are false, and -0.0 also gives 0.
		return obj == null ? null :
				obj.floatValue() > 0.0 ? new Integer( 1 ) :
				obj.floatValue() < 0.0 ? new Integer( -1 ) :
										 new Integer( 0 );
	}

	/**
	 * Функция sign
	 * 
	 * @param obj  длинное целое значение
	 * @return результат функции (signum)
	 */

	public static Integer sign( Long obj ) {
		return obj == null ? null :
				obj.longValue() > 0 ? new Integer( 1 ) :
				obj.longValue() < 0 ? new Integer( -1 ) :
									  new Integer( 0 );
	}

	/**
	 * Функция sign
	 * 
	 * @param obj  дробное значение двойной точности
	 * @return результат функции (signum)
	 */

	public static Integer sign( Double obj ) {
		// NaN and -0.0 both give 0.
		return obj == null ? null :
				obj.doubleValue() > 0.0 ? new Integer( 1 ) :
				obj.doubleValue() < 0.0 ? new Integer( -1 ) :
										  new Integer( 0 );
	}

	/**
	 * Функция to_upper
	 * 
	 * @param s символьная строка
	 * @return строка в верхнем регистре
	 */

	public static String toUpper( String s ) {
		// The default locale applies; under Turkish, "title" becomes "TİTLE" with a dotted capital
		// I.
		return s == null ? null : s.toUpperCase();
	}

	/**
	 * Функция to_lower
	 * 
	 * @param s символьная строка
	 * @return строка в нижнем регистре
	 */

	public static String toLower( String s ) {
		// The default locale applies, so results vary by locale for letters such as I.
		return s == null ? null : s.toLowerCase();
	}

	/**
	 * Функция Находит длину строкового значения
	 * 
	 * @param s символьная строка
	 * @return результат вычисления
	 */

	public static Integer length( String s ) {
		// Counts UTF-16 units, so a character outside the Basic Multilingual Plane counts as 2.
		return s == null ? null :
				new Integer( s.length());
	}

	/**
	 * Функция MATCHES - результат сравнения
	 * 
	 * @param obj  исходная строка
	 * @param obj1 регулярное выражение для сравнения
	 * @return результат сравнения (null - если аргумент null, 1 - true, 0 - false)
	 */

	public static Integer matches( String obj, String obj1 ) {
		// The regex is the second argument and must match the whole string: ("abc", "b") gives 0,
		// while ("abc", "a.c") gives 1. The pattern is compiled on every call, and an invalid
		// regex throws PatternSyntaxException.
		return (obj == null || obj1 == null) ? null :
				Pattern.matches( obj1, obj ) ? new Integer( 1 ) : new Integer( 0 );
	}

	/**
	 * Функция Replace
	 * 
	 * @param obj1 исходная строка
	 * @param obj2 строка поиска
	 * @param obj3 строка замены
	 * @return исправленная строка
	 */

	public static String replace( String obj1, String obj2, String obj3 ) {
		// Any null argument returns null before delegating.
		return (obj1 == null || obj2 == null || obj3 == null) ? null :
				velvinex.utils.e.a( obj1, obj2, obj3 );
	}

	/**
	 * Функция subString
	 * 
	 * @param obj1 исходная строка
	 * @param obj2 начальный индекс
	 * @param obj3 конечный индекс
	 * @return исходный фрагмент строки
	 */

	public static String substring( String obj1, Integer obj2, Integer obj3 ) {
		// Begin is inclusive and end exclusive, so ("hello", 1, 3) gives "el". Out-of-range
		// indices throw StringIndexOutOfBoundsException.
		return (obj1 == null || obj2 == null || obj3 == null) ? null :
				obj1.substring( obj2.intValue(), obj3.intValue());
	}

	/**
	 * Функция subString
	 * 
	 * @param obj1 исходная строка
	 * @param obj2 начальный индекс
	 * @return исходный фрагмент строки
	 */

	public static String substring( String obj1, Integer obj2 ) {
		// ("hello", 5) gives "", and 6 throws StringIndexOutOfBoundsException.
		return (obj1 == null || obj2 == null) ? null :
				obj1.substring( obj2.intValue());
	}

	/**
	 * Функция trim
	 * 
	 * @param s исходная строка
	 * @return исправленная строка
	 */

	public static String trim( String s ) {
		// Strips only characters up to U+0020, not other Unicode spaces.
		return s == null ? null : s.trim();
	}

	/**
	 * Функция index
	 * 
	 * @param str исходная строка
	 * @param index искомая строка
	 * @return позиция искомой строки
	 */

	public static Integer indexOf( String str, String index ) {
		// Gives -1 when the search string is absent, and 0 for an empty search string.
		return (str == null || index == null) ? null : new Integer( str.indexOf( index ));
	}

	public static Integer lastIndexOf( String str, String index ) {
		// ("abcabc", "bc") gives 4, and an empty search string gives the string's length.
		return (str == null || index == null) ? null : new Integer( str.lastIndexOf( index ));
	}

	/**
	 * Функция valueIfAboveLimit - возвращает значение, только если предел больше лимита
	 * 
	 * @param value возвращаемое значение
	 * @param bound проверяемый предел
	 * @return null если предел не больше лимита, value в противном случае
	 */

	public static Object valueIfAboveLimit( Object value, Integer bound ) {
		// bound must be non-null. With LIMIT 55, a bound of 55 gives null and 56 gives value.
		return bound.intValue() <= LIMIT ? null : value;
	}

	/**
	 * Возвращает строку, если её длина не больше лимита, иначе бросает исключение
	 */

	public static String checkLength( String s ) throws Exception {
		// s must be non-null. A length of 55 passes, and 56 throws.
		if (s.length() > LIMIT)
			throw new Exception( "Can't find func" );
		else
			return s;
	}
}
