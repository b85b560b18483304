package de.zenvarix.isbs.lea.scene.output;

import de.zenvarix.isbs.lea.scene.Layer;
import de.zenvarix.isbs.lea.scene.OutputPoint;
import de.zenvarix.isbs.util.math.Vector;

import java.util.Arrays;

import no.uib.cipr.matrix.NotConvergedException;
import no.uib.cipr.matrix.SymmDenseEVD;
import no.uib.cipr.matrix.UpperSymmDenseMatrix;

 //TODO getStrain, getPrincipalStrain, getPrincipalStress und getLastM / getMaxRelErr / getMaxErrorCode dürfen nur nach dem Berechnen aller Summanden aufgerufen werden (plus Equals).

/**
 * Containerklasse für die Ergebnisse eines Ausgabepunkt:
 * <ul>
 * <li>zugehöriger Ausgabepunkt {@link OutputPoint()}</li>
 * <li>Verschiebung xyz {@link #getDisplacement()}</li>
 * <li>Spannung {@link #getStress()}</li>
 * <li>Dehnung {@link #getStrain()}</li>
 * <li>Hauptspannungen {@link #getPrincipalStress()}</li>
 * <li>Hauptdehnungen {@link #getPrincipalStrain()} <li>
 * <li>Anzahl der Summanden {@link #getLastM()}
 * <li>Größter geschätzter relativer Fehler {@link #getMaxRelErr()}</li>
 * <li>Größter Fehlercode aller Schichten {@link #getMaxErrorCode()}, Erklärung
 * siehe {@link CircularLoadOnLayer#getErrorString(int)}</li>
 * </ul>
 */
public class OutputPointResults {

    /**
     * die Ausgabepunktdaten (Koordinaten,...)
     */
    public final OutputPoint outputPoint;
    private final Vector disp; //displacement
    private final Vector stress;
    private Vector strain;
    private Vector principalStrain = null;
    private Vector principalStresses = null;
    private int maxErrorCode;
    private double maxRelErr;
    private double lastM;
    /**
     * Set once any derived value is computed. From then on plusEquals throws, because the cached
     * strain and eigenvalues would no longer match the summed stress.
     */
    private boolean locked = false;
    /**
     * Cache shared by getPrincipalStress and getPrincipalStrain, so the decomposition runs at most
     * once.
     */
    private double[] eigenvalues = null;

    /**
     * Wird für die Berechnungen benötigt. Erstellt ein neues Objekt, in dem die
     * Ergebnisse für <code>outputPoint</code> gespeichert werden.
     *
     * @param outputPoint der Ausgabepunkt für den die Ergebnisse gespeichert
     * werden.
     */
    private OutputPointResults(OutputPoint outputPoint) {
        this.outputPoint = outputPoint;
        disp = new Vector(3);
        stress = new Vector(6);
        maxErrorCode = 0;
        // -1 marks "no estimate yet". plusEquals keeps the maximum, so the value stays -1 only if
        // no summand reported more.
        maxRelErr = -1;
        lastM = 0;
    }

    /**
     * Keeps the given vectors themselves, so plusEquals on this object also changes the caller's
     * vectors.
     */
    public OutputPointResults(OutputPoint outpoint, Vector disp,
            Vector stress, int maxErrorCode,
            double maxRelErr, double lastM) {
        outputPoint = outpoint;
        this.disp = disp;
        this.stress = stress;
        this.maxErrorCode = maxErrorCode;
        this.maxRelErr = maxRelErr;
        this.lastM = lastM;
    }

    /**
     * addiert die übergebenen Ergebnisse zu den schon gespeicherten hinzu
     *
     * @param delta Ergebnisse einer Schicht
     * @throws RuntimeException falls zuvor schon eine der Methoden {@link #getStrain()
     * }, {@link #getPrincipalStress() } oder {@link #getPrincipalStrain() }
     * aufgerufen wurde.
     */
    public void plusEquals(OutputPointResults delta) {
        if (locked) {
            throw new RuntimeException("Bug: Aufruf von plusEquals() "
                    + "nachdem bereits getStrain() o. ä. "
                    + "endgültig berechnet wurden.");
        }
        // Displacement and stress are summed over layers. Error code, relative error and M take
        // the maximum.
        disp.plusEquals(delta.disp);
        stress.plusEquals(delta.stress);
        if (delta.maxErrorCode > maxErrorCode) {
            maxErrorCode = delta.maxErrorCode;
        }
        maxRelErr = Math.max(maxRelErr, delta.maxRelErr);
        lastM = Math.max(lastM, delta.lastM);
    }

    /**
     * Liefert die Verschiebungen xyz im Ausgabepunkt
     *
     * @return Verschiebungen xyz im Ausgabepunkt
     */
    public Vector getDisplacement() {
        // Returns the live accumulator; changing it changes this result.
        return disp;
    }

    /**
     * Liefert spannungen im Ausgabepunkt
     *
     * @return spannungen im Ausgabepunkt
     */
    public Vector getStress() {
        return stress;
    }

    /**
     * Liefert Dehnung im Ausgabepunkt als Simulation der 6 Fälle.
     *
     * @return Dehnung als Simulation der 6 Fälle
     */
    public Vector getStrain() {
        if (strain == null) {
            final Layer layer = outputPoint.associatedLayer;
            final double E = layer.getE();
            final double nu = layer.getNu();
            // This is (1 + nu) / E, so components 3 to 5 are tensor shear strains, half the
            // engineering ones. Example: E = 1000, nu = 0.25 gives 0.00125.
            final double gi = (1 + nu) / E;

            // Dehnungen aus den summierten Spannungen (Hookesches Gesetz),
            // Schubanteile mit (1 + nu) / E
            Vector sum = new Vector(6);
            // Example: stress (100, 0, 0, 0, 0, 0), E = 1000, nu = 0.25 gives strain xx 0.1, yy
            // -0.025, zz -0.025.
            sum.set(0, (stress.get(0) - nu * (stress.get(1) + stress.get(2))) / E);
            sum.set(1, (stress.get(1) - nu * (stress.get(0) + stress.get(2))) / E);
            sum.set(2, (stress.get(2) - nu * (stress.get(0) + stress.get(1))) / E);
            sum.set(3, stress.get(3) * gi);
            sum.set(4, stress.get(4) * gi);
            sum.set(5, stress.get(5) * gi);

            strain = sum;
            locked = true;
        }
        return strain;
    }

    /**
     * Berechnet die Hauptspannungen. Dabei gibt der Wert an Index
     *
     * <code>i=0,1,2</code> die i-te Hauptspannung aus. Im <code>i=3,4,5</code>
     * den absoluten Wert der Tangential-Hauptspannungen (= max_shear_stress).
     *
     * <small> Information zum Eigenwertproblem: <a
     * href="http://de.wikipedia.org/wiki/Eigenwert#Beispiel"
     * >http://de.wikipedia.org/wiki/Eigenwert</a>, <a
     * href="http://www.matheboard.de"
     * >http://www.matheboard.de</a>, <a href="http://www.matheretter.de" >
     * http://www.matheretter.de/search/node/Eigenwert</a>, <a
     * href="http://www.numerical.at/cgi-bin/displaystory.pl
     * ?serviceid=4500&articleid=1003"
     * >http://www.numerical.at/cgi-bin/displaystory.pl?serviceid
     * =4500&articleid=1003</a>, </small>
     *
     * @return Berechnete
     */
    public Vector getPrincipalStress() {
        if (principalStresses == null) {
            /*
            Eigenwertberechnung:
            Transformation abgeleitet nach
            http://de.wikipedia.org/wiki/Cauchy-Spannungstensor
             */
            double[] result = new double[6];

            double[] eig = getEigenvalues();
            result[0] = eig[0];
            result[1] = eig[1];
            result[2] = eig[2];

            // max. shear stress ... http://de.wikipedia.org/wiki/Schubspannung#Hauptspannungen_und_maximale_Schubspannung
            result[3] = Math.abs(result[0] - result[1]) * 0.5;
            result[4] = Math.abs(result[1] - result[2]) * 0.5;
            result[5] = Math.abs(result[2] - result[0]) * 0.5;

            principalStresses = new Vector(result);
            locked = true;
        }
        return principalStresses;
    }

    /**
     * Berechnet die Hauptdehnungen. Dabei gibt der Wert an Index
     *
     * <code>i=0,1,2</code> die i-te Hauptdehnung aus. Im <code>i=3,4,5</code>
     * die halben Beträge der Differenzen der Hauptdehnungen.
     *
     * @return Berechnete
     */
    public Vector getPrincipalStrain() {
        if (principalStrain == null) {
            final Layer layer = outputPoint.associatedLayer;
            final double E = layer.getE();
            final double nu = layer.getNu();

            // Principal strains follow from principal stresses by the same Hooke law, since for an
            // isotropic layer both share their axes.
            double[] K = getEigenvalues();
            double[] sum = new double[6];

            sum[0] = (K[0] - nu * (K[1] + K[2])) / E;
            sum[1] = (K[1] - nu * (K[0] + K[2])) / E;
            sum[2] = (K[2] - nu * (K[0] + K[1])) / E;

            // Example: principal strains 0.03, 0.01, -0.01 give 0.01, 0.01, 0.02.
            sum[3] = Math.abs(sum[0] - sum[1]) * 0.5;
            sum[4] = Math.abs(sum[1] - sum[2]) * 0.5;
            sum[5] = Math.abs(sum[2] - sum[0]) * 0.5;

            principalStrain = new Vector(sum);

            locked = true;
        }
        return principalStrain;
    }

    /**
     * Liefert den zuletzt bei der Schichtsummenberechnung verwendeten M,
     * Maximum über alle Schichten.
     *
     * @return Anzahl der Summanden
     */
    public double getLastM() {
        return lastM;
    }

    /**
     * Liefert den geschätzten relative Fehler
     *
     * @return geschätzte relative Fehler
     */
    public double getMaxRelErr() {
        return maxRelErr;
    }

    /**
     * Liefert den größten Fehlercode, Erklärung siehe {@link CircularLoadOnLayer#getErrorString(int)
     * }
     *
     * @return den größten Fehlercode
     */
    public int getMaxErrorCode() {
        return maxErrorCode;
    }

    /**
     * Initialisiert die Ergebnisse für den übergebenen Ausgabepunkt.
     *
     * @param outputPoint der Ausgabepunkt für den die Ergebnisse gespeichert
     * werden
     * @return Struktur mit allen Ergebnissen für einen Ausgabepunkt (zunächst
     * leer)
     */
    public static OutputPointResults createEmptyResults(OutputPoint outputPoint) {
        // Starts with zero displacement and stress, error code 0 and M 0, ready for plusEquals.
        return new OutputPointResults(outputPoint);
    }

    private double[] getEigenvalues() {
        if (eigenvalues == null) {
            double[] s = stress.getArray();
            // Stress layout is xx, yy, zz, xy, yz, zx. Only the upper triangle is set.
            UpperSymmDenseMatrix A = new UpperSymmDenseMatrix(3);
            A.set(0, 0, s[0]);
            A.set(0, 1, s[3]);
            A.set(0, 2, s[5]);
            A.set(1, 1, s[1]);
            A.set(1, 2, s[4]);
            A.set(2, 2, s[2]);
            // Upper triangle, eigenvalues only, without eigenvectors.
            SymmDenseEVD eigenvalDecomposition = new SymmDenseEVD(3, true, false);
            try {
                eigenvalDecomposition.factor(A);
                eigenvalues = eigenvalDecomposition.getEigenvalues();
                // Example: {-10, 30, 10} sorts to {-10, 10, 30} and ends as {30, 10, -10}.
                Arrays.sort(eigenvalues);
                // swap first and last: largest eigenvalue at index 0, smallest at index 2
                double help = eigenvalues[0];
                eigenvalues[0] = eigenvalues[2];
                eigenvalues[2] = help;
            } catch (NotConvergedException ex) {
                // Without convergence all principal values become NaN. This is cached, so it is
                // not retried.
                eigenvalues = new double[]{
                    java.lang.Double.NaN,
                    java.lang.Double.NaN,
                    java.lang.Double.NaN
                };
            }
        }
        return eigenvalues;
    }
}
