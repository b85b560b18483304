/*
 * Turns a variable list of arguments into one string.
 */
package de.zenvarix.isbs.util.io.print;

public interface MessageStringFormatter {
    String format(Object... args);
}
