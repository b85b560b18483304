package de.zenvarix.isbs.util.math.matrix.tridiag;

import de.zenvarix.isbs.util.math.Vector;

/**
 * eine tridiagonale Matrix, in allgemeiner Form, nicht symmetrisch.
 * Als lineares Gleichungssystem wird A x = y gelöst (Thomas-Algorithmus).
 * Zum Testen siehe main .
 *
 */
public class TridiagonalMatrix {
    /**
     * All three arrays have the length of diag, which sets the matrix size. subdiag[0] and
     * superdiag[size-1] are never read.
     */
    private final double[] diag;
    private final double[] subdiag;
    private final double[] superdiag;

    /**
     * L holds the multipliers of the unit lower factor and M its pivots (the diagonal of U). The
     * superdiagonal of U is superdiag itself. Both are only valid while LU_decomposition_done is
     * true.
     */
    private double[] L;
    private double[] M;

    /**
     * Every setter clears this flag, so the next solve factors the matrix again.
     */
    private boolean LU_decomposition_done = false;

    /**
     * Konstruktor. Zu den drei Elementen (also den Haupt- und Nebendiagonalen) der
     * Matrix werden Arrays der Länge size allokiert.
     *
     * @param size
     *          die Anzahl der Spalten/Zeilen.
     */
    public TridiagonalMatrix (int size) {
        diag=new double[size];
        subdiag=new double[size];
        superdiag=new double[size];
    }


    /**
     * legt keine neuen Objekte der drei Vektoren der Diagonalen
     * an; es wird von den Diagonalen-Variablen dieser Matrix auf die übergebenen
     * Arrays verwiesen.
     *
     * Die LU-Zerlegung ist dabei noch nicht erfolgt.
     *
     * @param diag Hauptdiagonale, wird nicht geklont, sondern referenziert.
     * @param subdiag untere Nebendiagonale (ab Index 1), wird referenziert.
     * @param superdiag obere Nebendiagonale (bis Index size-2), wird referenziert.
     */
    private TridiagonalMatrix (double[] diag, double[] subdiag, double[] superdiag) {
        this.diag=diag;
        this.subdiag=subdiag;
        this.superdiag=superdiag;
    }

    /**
     * LU-Zerlegung der Matrix. Wird (beim Aufruf der Methode solve)
     * von dieser Klasse selbst ausgeführt und nur neu berechnet, wenn sich
     * die Matrix seitdem geändert hat.
     */
    private void factorLU() {
        // A cached factorization is reused by later solves until a setter changes the matrix.
        if (LU_decomposition_done)
            return;
        int N=diag.length;
        L=new double[N];
        M=new double[N];
        M[0]=diag[0];
        for (int i=1; i< N; i++) {
            // There is no pivoting. A zero pivot M[i-1] yields Infinity or NaN here rather than an
            // exception.
            L[i]=subdiag[i]/M[i-1];
            // Example: diag={2,2}, subdiag[1]=1, superdiag[0]=1 gives L[1]=0.5 and
            // M[1]=2-0.5*1=1.5.
            M[i]=diag[i]-L[i]*superdiag[i-1];
        }
        LU_decomposition_done = true;
    }

    /**
     * Löst A x = d mit A=this und liefert x.
     * Die LU-Zerlegung wird dazu bei Bedarf automatisch durchgeführt.
     */
    public double[] solve(double[] d) {
        // L and M must be current before the substitutions below read them.
        factorLU();
        int N=this.diag.length;
        // d must have at least N entries; only the first N are read.
        double[] x=new double[N];
        // Forward substitution with the unit lower factor. The diagonal of that factor is 1, so
        // there is no division.
        x[0]=d[0];
        for (int i=1; i< N; i++)
            x[i]=d[i]-L[i]*x[i-1];
        // Back substitution starts with the last row, which holds only its pivot.
        x[N-1]=x[N-1]/M[N-1];
        for (int i=N-2; i>=0; i--)
            x[i]=(x[i]-superdiag[i]*x[i+1])/M[i];
        return x;
    }

    /**
     * Berechnet Ax, mit A=this.
     */
    public double[] times(double[] x) {
        int N = diag.length;
        double[] y = new double[N];

        // The first and last rows have only two entries, so they are handled outside the loop.
        // This requires N>=2, because x[1] is read.
        y[0] = diag[0]*x[0] + superdiag[0]*x[1];
        int NN = N-1;
        for (int i = 1; i<NN; i++)
            y[i] = subdiag[i]*x[i-1] + diag[i]*x[i] + superdiag[i]*x[i+1];
        y[NN] =  + subdiag[NN]*x[NN-1] + diag[NN]*x[NN];
        return y;
    }

    /**
     * Valid indices are 1..size-1, matching the row in which the entry sits.
     */
    public void setSubDiag (int index, double val) {
        if ((index<1) || (index>=diag.length))
            throw new ArrayIndexOutOfBoundsException();
        subdiag[index] = val;
        LU_decomposition_done = false;
    }

    /**
     * Valid indices are 0..size-2.
     */
    public void setSuperDiag (int index, double val) {
        if ((index<0) || (index>=diag.length-1))
            throw new ArrayIndexOutOfBoundsException();
        superdiag[index] = val;
        LU_decomposition_done = false;
    }

    /**
     * There is no explicit range check; only the array bounds apply.
     */
    public void setDiag (int index, double val) {
        diag[index] = val;
        LU_decomposition_done = false;
    }

    public double getSubDiag (int index) {
        if ((index<1) || (index>=diag.length))
            throw new ArrayIndexOutOfBoundsException();
        return subdiag[index];
    }

    public double getSuperDiag (int index) {
        if ((index<0) || (index>=diag.length-1))
            throw new ArrayIndexOutOfBoundsException();
        return superdiag[index];
    }

    public double getDiag (int index) {
        return diag[index];
    }




    /**
     * test
     */
    public static void main (String[] args) {
        double L[] ={0, 0.847957, 0.843861, 0.884500, 0.325910, 0.245573, 0.576849, 0.994968, 0.018870, 0.647277, 0.029468, 0.544295, 0.217092, 0.317076, 0.207988, 0.168569, 0.276056, 0.684199, 0.826371, 0.612003, 0.581640, 0.363479, 0.582272, 0.452312, 0.408169};
        double u[] ={0.847957, 0.843861, 0.884500, 0.325910, 0.245573, 0.576849, 0.994968, 0.018870, 0.647277, 0.029468, 0.544295, 0.217092, 0.317076, 0.207988, 0.168569, 0.276056, 0.684199, 0.826371, 0.612003, 0.581640, 0.363479, 0.582272, 0.452312, 0.408169, 0};
        double d[] ={0.985643, 0.079996, 0.488435, 0.785824, 0.304740, 0.650150, 0.313607, 0.726578, 0.680902, 0.220173, 0.176833, 0.464564, 0.043753, 0.152069, 0.931266, 0.501464, 0.885139, 0.460384, 0.447620, 0.187106, 0.540179, 0.113832, 0.060427, 0.429441, 0.352767};
        double y[] ={0.1459982, 0.3086450, 0.3675606, 0.2672398, 0.0408659, 0.3454133, 0.0024180, 0.8064163, 0.5720731, 0.6707358, 0.0031583, 0.7922424, 0.6989004, 0.3815517, 0.6856286, 0.3829493, 0.3714765, 0.0226898, 0.4795333, 0.8271545, 0.4905498, 0.2842125, 0.2218197, 0.6840980, 0.7393244};

        // This shares the arrays rather than copying them. L is the subdiagonal (index 0 unused)
        // and u the superdiagonal (last entry unused).
        TridiagonalMatrix M=new TridiagonalMatrix(d, L, u);


        Vector x = new Vector(M.solve(y));
        Vector vY = new Vector(y);
        Vector vY2 = new Vector(M.times(x.getArray()));



        x.toTSVString();
        System.out.println("y = \n"+new Vector(y).toCSVString('\n'));
        System.out.println("Ax = \n"+vY2.toCSVString('\n'));
        System.out.println(" x = \n"+x.toCSVString('\n'));


        System.out.println(" Ergebnis Octave 3.2.4: ||Ax-y|| = 4.6108e-16");
        System.out.println(" Ergebnis Octave 5.1.0: ||Ax-y|| = 4.1937e-16");
        // Prints the residual norm ||y-Ax|| for comparison with the reference figures above.
        System.out.println(" Ergebnis TridiagonalMatrix: "+Math.sqrt(vY.minus(vY2).squareOfEuclidianLength()));

        return;
    }   // main
}   // class
