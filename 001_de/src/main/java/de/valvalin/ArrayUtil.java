package de.valvalin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.StringTokenizer;

public class ArrayUtil {

	private ArrayUtil() {
	}

	/**
	 * A null element throws NullPointerException when unboxed; there is no default value.
	 */
	public static double[] toPrimitiveDouble(Double[] array) {
		int LL = array.length;
		double[] result = new double[LL];
		for (int i = 0; i < LL; i++) {
			// Unboxing happens here, so a null entry fails at that index.
			result[i] = array[i];
		}//for
		return result;
	}

	public static int[] toPrimitiveInt(Integer[] array) {
		int LL = array.length;
		int[] result = new int[LL];
		for (int i = 0; i < LL; i++) {
			result[i] = array[i];
		}//for
		return result;
	}

	public static double[] toPrimitiveDouble(List<Double> list) {
		Double[] array = list.toArray(new Double[list.size()]);
		return toPrimitiveDouble(array);
	}

	public static int[] toPrimitiveInt(List<Integer> list) {
		Integer[] array = list.toArray(new Integer[list.size()]);
		return toPrimitiveInt(array);
	}

	public static Integer[] fromPrimitive(int[] array) {
		Integer[] result = new Integer[array.length];
		for (int i = 0; i < array.length; i++) {
			result[i] = array[i];
		}//for
		return result;
	}

	public static Double[] fromPrimitive(double[] array) {
		Double[] result = new Double[array.length];
		for (int i = 0; i < array.length; i++) {
			result[i] = array[i];
		}//for
		return result;
	}

	public static String toString(double[] arr) {
		if (arr == null) {
			return "";
		}
		String s = Arrays.toString(arr);
		// Arrays.toString gives "[1.0, 2.5]"; stripping the brackets and commas yields "1.0  2.5"
		// (two spaces), which parseDoubleArray reads back.
		s = s.substring(1, s.length() - 1);
		s = s.replace(',', ' ');
		return s;
	}//toString

	/**
	 * Parses a double-list in the form &quot;double1 [double2] [... [doubleN]]&quot;, i.e.
	 * a list of doubles separated by spaces. comma character will be replaced with a
	 * decimal point.
	 *
	 * @param s A string in the form &quot;double1 [double2] [... [doubleN]]&quot;
	 * @return An array of doubles.
	 * @throws NumberFormatException
	 */
	public static double[] parseDoubleArray(String s) throws NumberFormatException {
		try {
			s = s.replace(',', '.'); // decimal comma to decimal point
			// Default delimiters are space, tab, CR, LF and form feed. A blank string gives an
			// empty array.
			StringTokenizer tok = new StringTokenizer(s);
			ArrayList<Double> list = new ArrayList<Double>();
			while (tok.hasMoreTokens()) {
				list.add(Double.parseDouble(tok.nextToken()));
			}//while
			return toPrimitiveDouble(list);
		} catch (NumberFormatException ex) {
			throw ex;
		} catch (Exception ex) {
			// Any other failure, e.g. a null s, is rethrown as NumberFormatException so callers
			// handle one type.
			throw new NumberFormatException(ex.toString());
		}
	}//parseDoubleArray

}//class ArrayUtil
