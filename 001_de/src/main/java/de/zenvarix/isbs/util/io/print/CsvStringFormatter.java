/*
 * Joins its arguments into one delimited line, tab-separated and double-quoted by default. Each
 * argument goes through StringUtils.csvQuoting unless the quote character is null, in which case
 * values are appended in their plain string form.
 */
package de.zenvarix.isbs.util.io.print;

import de.valvalin.StringUtils;

public class CsvStringFormatter implements MessageStringFormatter {

    public static final char DEFAULT_SEP_CHAR = '\t';
    public static final Character DEFAULT_QUOTE_CHAR = '"';
    private final char sepChar;
    private final Character quoteChar;

    public CsvStringFormatter() {
        this.sepChar = DEFAULT_SEP_CHAR;
        this.quoteChar = DEFAULT_QUOTE_CHAR;
    }

    public CsvStringFormatter(char separator, Character quoteChar) {
        this.sepChar = separator;
        this.quoteChar = quoteChar;
    }

    @Override
    public String format(Object... args) {
        if (args.length == 0) {
            return "";
        }
        StringBuilder buf = new StringBuilder();
        for (int i = 0; i < args.length; i++) {
            // The separator goes only between values, so three arguments produce two separators
            // and none trail.
            if (i > 0) {
                buf.append(this.sepChar);
            }
            if (this.quoteChar == null) {
                buf.append(args[i]);
            } else {
                buf.append(StringUtils.csvQuoting(args[i], this.quoteChar.charValue()));
            }
        }
        return buf.toString();
    }
}
