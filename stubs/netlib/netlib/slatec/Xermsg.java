// Stand-in for netlib.slatec.Xermsg (the Java port of SLATEC's error handler, which no registry serves):
// an argument error sets ier and is thrown as SlatecException.
package netlib.slatec;

import netlib.util.intW;

public class Xermsg {

    public static class SlatecException extends Exception {
        public SlatecException(String msg) {
            super(msg);
        }
    }

    /** Sets ier to nerr and throws the error of routine subrou. */
    public static void xermsg(String subrou, String msg, int nerr, intW ier) throws SlatecException {
        ier.val = nerr;
        throw new SlatecException(subrou + ": " + msg);
    }
}
