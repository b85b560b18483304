package de.valvalin;

/**
 * Hilfsmethoden für Strings.
 */
public class StringUtils {

	/**
	 * Setzt einen Wert für CSV in Anführungszeichen; enthaltene Anführungszeichen werden verdoppelt.
	 *
	 * @param value Wert, <tt>null</tt> ergibt einen leeren String
	 * @param quoteChar Anführungszeichen
	 */
	public static String csvQuoting(Object value, char quoteChar) {
		if (value == null) {
			return "";
		}
		String q = String.valueOf(quoteChar);
		// Quote characters inside are doubled: a"b with quote " gives "a""b", then the outer pair
		// encloses it.
		return q + value.toString().replace(q, q + q) + q;
	}

}//class StringUtils
