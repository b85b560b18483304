package de.zenvarix.isbs.util.math.test;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.ArrayList;

public class TestTools {

    /** liefert eine ArrayList von Double-Werten zwischen a und b in
     * folgender Reihenfolge:
     * + die ersten nUlp aufeinanderfolgenden double-Werte ab a.
     * + falls -0.0 <= a < Double.MIN_NORMAL ist, Werte um die Grenze
     *   zwischen subnormalen und normalisierten Zahlen.
     * + die Werte a+10^i (i=-20..0), soweit sie vor dem ersten
     *   äquidistanten Punkt liegen.
     * + die nLinear-1 inneren Punkte einer äquidistanten Unterteilung
     *   von [a,b] in nLinear Abschnitte.
     * + die Werte b-10^i (i=0..-20), soweit sie vor den letzten
     *   double-Werten unterhalb von b liegen.
     * + die letzten double-Werte unterhalb von b und schließlich b selbst.
     *
     * @param a untere Grenze (erster Wert)
     * @param b obere Grenze (letzter Wert)
     * @param nUlp Anzahl aufeinanderfolgender double-Werte an den Rändern (>= 2)
     * @param nLinear Anzahl der äquidistanten Abschnitte (>= 2)
     */
    public static ArrayList<Double> xrange (double a, double b, int nUlp, int nLinear){
        // Written as !(a<b) so that NaN bounds are rejected too.
        if (!(a<b))
            throw new IllegalArgumentException ("requires a < b");
        if (nUlp<2)
            throw new IllegalArgumentException ("requires nUlp >= 2");
        if (nLinear<2)
            throw new IllegalArgumentException ("requires nLinear >= 2");

        ArrayList<Double> result = new ArrayList<>();
        int N=nLinear;
        int M=nUlp;
        int K=20;

        double x=a;
        // Stops early if b is reached, so a very short interval contributes fewer than M values.
        for (int i=0; (i<M) && (x<b); i++, x=Math.nextAfter(x, b))
            result.add(x);

        double last=x;
        // The comparison -0.0<=a also holds for +0.0, since both zeros compare equal.
        if ( (-0.0<=a) && (a<Double.MIN_NORMAL) ) {
            x=Double.MIN_NORMAL;
            // This loop has an empty body. It steps down M values from MIN_NORMAL but never to or
            // below the last value already added.
            for (int i=0; (i<M) && (x>last); i++, x=Math.nextAfter(x, a));
            // Adds up to 2M consecutive values across the boundary between subnormal and normal
            // numbers.
            for (int i=0; (i<2*M) && (x<b); i++, x=Math.nextAfter(x, b))
                result.add(x);
        }
        last=x;
        // a1 is the first equidistant point. Values a+10^i are kept only below it.
        double a1=a+(b-a)/N;
        double h=a1;
        for (int i=-K; i<=0; i++){
            x=a+Math.pow(10, i);
            if ((last<x) && (x<a1)) {
                h=x;
                result.add(x);
            }
        }
        last = h;
        for (int i=1; i<=N-1; i++){
            x=a+(b-a)/N*i;
            if (last<x) {
                result.add(x);
            }
        }
        // x is now the last equidistant point, a+(b-a)(N-1)/N.
        last=x;
        x=b;
        // This loop has an empty body. It steps M-1 values down from b, stopping at the last
        // equidistant point; b1 starts the final run.
        for (int i=0; (i<M-1) && (last<x); i++, x=Math.nextAfter(x, a));
        double b1=x;
        for (int i=0; i>=-K; i--){
            x=b-Math.pow(10, i);
            if ((last<x) && (x<b1)) {
                result.add(x);
            }
        }
        x=b1;
        // Adds values from b1 up to but excluding b, so b itself is appended exactly once below.
        for (int i=0; (i<M) && (x<b); i++, x=Math.nextAfter(x, b))
            result.add(x);
        result.add(b);

        return result;
    }


    public static void printXRange (double a, double b, int nUlp, int nLinear) {
        ArrayList<Double> xrange=xrange(a, b, nUlp, nLinear);
        for (double x : xrange)
            System.out.println(x+"\t"+ new BigDecimal(x, MathContext.DECIMAL128));
    }

    public static void main (String[] args) {
        // Example: [0,1] with 10 values at each edge and 2 sections has a single interior
        // equidistant point, 0.5.
        ArrayList<Double> xrange=xrange (0, 1, 10, 2);
        for (double x : xrange)
            System.out.print(x+"\t"+ new BigDecimal(x, MathContext.DECIMAL128)+"\t");
    }


}
