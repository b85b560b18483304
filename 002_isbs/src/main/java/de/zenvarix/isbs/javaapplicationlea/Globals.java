/*
 * Holds process-wide values: a NaN-check flag, the platform line separator, and sequential id
 * strings "_id0", "_id1" and so on.
 */
package de.zenvarix.isbs.javaapplicationlea;

public class Globals {
    public static final boolean DEBUG_CHECK_FOR_NAN = true;

    public static final String NEWLINE;
    static {
        NEWLINE = System.getProperty("line.separator");
    }
    
    private static long uid = 0;
    public static String nextUid() {
        return "_id" + (uid++);
    }

}
