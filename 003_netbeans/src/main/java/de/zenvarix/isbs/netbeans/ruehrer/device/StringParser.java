package de.zenvarix.isbs.netbeans.ruehrer.device;

import java.util.Objects;
import java.util.StringTokenizer;

/**
 * A parser that interprets the first word of a string as value.
 */
public class StringParser implements ValueParser<String> {

    @Override
    public String parse(String value) {
        Objects.requireNonNull(value);
        // With the default delimiters (space, tab, CR, LF, form feed), "25.3 C" gives "25.3" and a
        // blank string gives "".
        StringTokenizer tok = new StringTokenizer(value);
        return tok.hasMoreTokens()?tok.nextToken():"";
    }
    
}
