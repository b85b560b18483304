package de.zenvarix.isbs.netbeans.ruehrer.device;

/**
 * Parses a string so that the first word is interpreted as double.
 */
public class DoubleParser implements ValueParser<Double> {
    private final static StringParser stringParser = new StringParser();

    @Override
    public Double parse(String value) {
        String s = stringParser.parse(value);
        // An empty first word, as from a timed-out or whitespace-only answer, yields NaN instead
        // of an exception.
        if(s.isEmpty()) {
            return Double.NaN;
        }
        double d;
        try {
            // A non-numeric first word also yields NaN, so callers only need to check for NaN.
            d = Double.parseDouble(s);
        } catch (Exception ex) {
            d = Double.NaN;
        }
        return d;
    }
}
