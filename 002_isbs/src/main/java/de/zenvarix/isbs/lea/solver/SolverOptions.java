package de.zenvarix.isbs.lea.solver;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.util.Properties;

import netlib.quadpack.Dqage;

/**
 *
 * Solver options.
 */
public class SolverOptions {

    /** Keys for properties file */
    private static final String
            KEY_MAX_EVAL = "maxEval",
            KEY_EPS_ABS = "epsabs",
            KEY_EPS_REL = "epsrel",
            KEY_INTKEY1 = "intkey1",
            KEY_INTKEY2 = "intkey2",
            KEY_EPS_CONVERGENCE = "eps_convergence",
            KEY_CONVERGENCE_COUNT = "convergence_count";

    /** (Arbitrary long) comment lines for properties file */
    public static final String COMMENTS =
            "#\n" +
            "# Einstellungen für die numerische Integration:\n" +
            "#\n" +
            "# " + KEY_MAX_EVAL + "\n" +
            "#   Erlaubte Anzahl von Funktionsauswertungen je zu integrierender Funktion.\n" +
            "#   Muss positiv sein. (Reserviert Speicher in der Größenordnung dieses Wertes!)\n" +
            "#\n" +
            "# " + KEY_EPS_ABS + "\n" +
            "#   Erlaubter absoluter geschätzter Fehler je Integrationsintervall.\n" +
            "#   Wert <= 0 setzen, um dieses Kriterium zu deaktivieren. (Nicht empfohlen!\n" +
            "#   In Fällen, in denen der Integrand konstant = 0 ist, versagt epsrel als\n" +
            "#   alleiniges Abbruchkriterium. Daher sollte immer ein epsabs > 0 verwendet\n" +
            "#   werden.)\n" +
            "#\n" +
            "# " + KEY_EPS_REL + "\n" +
            "#   Erlaubter relativer geschätzter Fehler je Integrationsintervall.\n" +
            "#\n" +
            "# " + KEY_INTKEY1 + ", " + KEY_INTKEY2 + "\n" +
            "#   Schlüssel zur Auswahl der n-Punkt-Gauss-Kronrod-Integrationen für\n" +
            "#   das erste Intervall (0 bis x0) und für die restlichen Intervalle.\n" +
            "#   Die Werte key = 1, 2, ..., 6 entsprechen den QUADPACK-Funktionen DQK15,\n" +
            "#   DQK21, ..., DQK61.\n" +
            "#\n" +
            "# " + KEY_EPS_CONVERGENCE + "\n" +
            "#   Konvergenzkriterium: Ist erfüllt wenn der durchschnittliche Zuwachs\n" +
            "#   im letzten Intervall (Betrag Zuwachs / Intervall-Länge) kleiner oder\n" +
            "#   gleich dem durchschnittlichen Zuwachs über den gesamten bisherigen\n" +
            "#   Integrationsbereich geworden ist (Betrag bisherige Integralsumme\n" +
            "#   geteilt durch rechte Intervallgrenze).\n" +
            "#\n" +
            "# " + KEY_CONVERGENCE_COUNT + "\n" +
            "#   Anzahl der aufeinanderfolgenden Intervalle, für die das\n" +
            "#   Konvergenzkriterium erfüllt sein muss.\n" +
            "#";

    /*
     * integration parameters
     */
    /** Maximum number of evaluations */
    public final int maxEval;
    /** Desired absolute error */
    public final double epsabs;
    /** Desired relative error */
    public final double epsrel;
    /** Gauß-Kronrod-Rule key (1..6 for DQK15..DQK61) */
    public final int key1;
    /** Gauß-Kronrod-Rule key (1..6 for DQK15..DQK61) */
    public final int key2;
    /** Convergence criterion */
    public final double eps_convergence;
    /** Number of valid intervals for convergence criterion */
    public final int convergence_count;

    /*
     * derived integration parameters
     */
    public final int limit1, limit2;

    /** Whether or not to calculate the integrals by numerical method */
    public final boolean use_numerical_integration_only;


    /**
     * Create solver options with given values
     * @param maxEval maximum number of evaluations
     * @param epsabs desired absolute error
     * @param epsrel desired relative error
     * @param key1 gauss kronrod integration formula key for first interval (1-6)
     * @param key2 gauss kronrod integration formula key for remaining intervals (1-6)
     * @param eps_convergence epsilon for convergence criterion
     * @param convergence_count number of intervals for which the convergence criterion must be fulfilled consecutively
     */
    public SolverOptions(int maxEval, double epsabs, double epsrel, int key1, int key2, double eps_convergence, int convergence_count, boolean use_numerical_integration_only) {
        // maxEval must be positive because limit1 and limit2 below are derived from it. The check
        // runs before any field is set, so a rejected call leaves no partly built object.
        if (maxEval <= 0)
            throw new IllegalArgumentException("maxEval: positive value expected");

        this.use_numerical_integration_only = use_numerical_integration_only;

        this.maxEval = maxEval;
        this.epsabs = epsabs;
        this.epsrel = epsrel;
        this.key1 = key1;
        this.eps_convergence = eps_convergence;
        this.convergence_count = convergence_count;

        this.key2 = key2;
        // Each limit gets half of maxEval, divided by the evaluations one interval needs under
        // that key. Integer division truncates, and the +1 keeps the limit at least 1 even when
        // maxEval/2 is smaller than one interval's cost. Example: with 61 evaluations per
        // interval, 5000/2/61 = 40, so the limit is 41.
        this.limit1 = (maxEval/2 / Dqage.getEvaluationsPerInterval(key1)) + 1; // +1 to round up
        this.limit2 = (maxEval/2 / Dqage.getEvaluationsPerInterval(key2)) + 1; // +1 to round up
    }

    /** Create with default options */
    public SolverOptions() {
        // The defaults are 5000 evaluations, epsabs 1e-14, epsrel 1e-7, key 6 for the first
        // interval and key 3 for the rest, with convergence at 1e-4 held over 2 consecutive
        // intervals. readOrDefault falls back to exactly these values.
        this(5000, 1e-14, 1e-7, 6, 3, 1e-4, 2, false);
    }

    /**
     * Lenient construction of solver options from string in properties format.
     * Should always succeed. If any error occurs, the default options are returned.
     * @param properties_string string in properties format which contains the options
     * @return solver options read from properties_string, or default options if some error occurred
     */
    public static SolverOptions readOrDefault(String properties_string) {
        // Any failure, including a missing key, an unparsable number or maxEval <= 0, silently
        // yields the defaults. The caller cannot tell that this happened.
        try {
            return read(properties_string);
        } catch (Exception ex) {
            return new SolverOptions();
        }
    }

    /**
     * Construct solver options from string in properties format.
     * @param properties_string String in properties format containing the solver options
     * @return Solver options read from properties_string
     * @throws OptionsIOException
     */
    public static SolverOptions read(String properties_string) throws OptionsIOException {
        StringReader reader = new StringReader(properties_string);
        // The properties text never carries this flag, so options read from a string always try
        // the reference solution first.
        return read(reader, /*use_numerical_integration_only = */false);
    }

    /**
     * Exception to be thrown if SolverOptions input/output goes wrong.
     */
    public static class OptionsIOException extends Exception {
        public OptionsIOException(String message) {
            super(message);
        }
    }

    /**
     * Construct solver options from file.
     * The file must be in properties format, hence a list of key = value pairs.
     * @param inFile file to be read
     * @param use_numerical_integration_only true = use numerical Integration only; false = try reference solution first
     * @return solver options read from <code>inFile</code>
     * @throws OptionsIOException
     */
    public static SolverOptions read(File inFile, boolean use_numerical_integration_only) throws OptionsIOException {
        // try-with-resources closes the reader on every path. FileNotFoundException must be caught
        // before IOException because it is a subclass, and Java rejects the reverse order.
        try (Reader in = new BufferedReader(new FileReader(inFile))) {
            return read_(in, use_numerical_integration_only);
        } catch(FileNotFoundException ex) {
            throw new OptionsIOException("File " + inFile + " not found. " + ex);
        } catch(IOException ex) {
            throw new OptionsIOException("Cannot read file " + inFile + ". " + ex);
        } catch(NumberFormatException ex) {
            throw new OptionsIOException("Invalid values in " + inFile + ". " + ex);
        } catch(Exception ex) {
            // This catches the constructor's IllegalArgumentException for maxEval <= 0 and the
            // NullPointerException that Double.parseDouble throws on a missing key.
            throw new OptionsIOException("Cannot read file " + inFile + ". " + ex);
        }
    }

    /**
     * Construct solver options from properties file.
     * @param reader input stream from which to read
     * @param useNumericalIntegrationOnly true = use numerical Integration only; false = try reference solution first
     * @return solver options read from <code>reader</code>
     * @throws OptionsIOException
     */
    private static SolverOptions read(Reader reader, boolean useNumericalIntegrationOnly) throws OptionsIOException {
        try {
            // The catch order matters here too: NumberFormatException is itself an
            // IllegalArgumentException, so only the last catch handles a rejected maxEval.
            return read_(reader, useNumericalIntegrationOnly);
        } catch(IOException ex) {
            throw new OptionsIOException("Cannot read options. " + ex);
        } catch(NumberFormatException ex) {
            throw new OptionsIOException("Invalid values. " + ex);
        } catch(Exception ex) {
            throw new OptionsIOException(ex.toString());
        }
    }

    /** Helper function: solver options from properties.
     * @param in input stream from which to read
     * @param use_numerical_integration_only true = use numerical Integration only; false = try reference solution first
     * @return solver options read from <code>in</code>
     * @throws IOException
     */
    private static SolverOptions read_(Reader in, boolean use_numerical_integration_only) throws IOException {
        Properties prop = new Properties();
        // Properties.load skips comment and blank lines. A key that appears twice keeps its last
        // value.
        prop.load(in);
        return propertiesToSolverOption(prop, use_numerical_integration_only);
    }

    /**
     * Read solver options from brief input file.
     * @param in input stream, needs to be positioned at the "config" keyword!
     * @param useNumericalIntegrationOnly true = use numerical Integration only; false = try reference solution first
     * @throws OptionsIOException
     */
    public static SolverOptions readFromInputFile(java.io.BufferedReader in, boolean useNumericalIntegrationOnly) throws OptionsIOException {
        // Before "config" only truly empty lines are skipped. A line holding only blanks is not
        // empty and raises "'config' expected", and so does end of stream.
        StringBuilder buf = new StringBuilder();

        try {
            // skip until "config"
            String line;
            while (true) {
                line = in.readLine();
                if (line == null) {
                    throw new OptionsIOException("'config' expected");
                }
                // Wird 'config' gefunden...
                if (line.trim().equals("config")) {
                    break;
                }
                // Falls eine Zeile nicht leer ist, aber 'config' nicht stimmt: Throw OptionsIOException
                else if (!line.isEmpty()) {
                    throw new OptionsIOException("'config' expected");
                }
            }

            // read until empty line
            while (true) {
                line = in.readLine();
                // The block ends at the first empty line or at end of stream. The reader is left
                // just after that empty line, so the caller can keep reading the rest of the file.
                if (line == null || line.isEmpty())
                    break;
                buf.append(line).append("\n");
            }
        } catch(IOException ex) {
            throw new OptionsIOException("Cannot read configuration: " + ex);
        }

        // set props (an error marks invalid input file)
        StringReader sIn = new StringReader(buf.toString());
        try {
            // Errors found here refer to the content of the config block, unlike the read errors
            // caught above.
            return read_(sIn, useNumericalIntegrationOnly);
        } catch (Exception ex) {
            throw new OptionsIOException("Cannot read configuration data: " + ex);
        }
    }

    /** Convert properties to solver options */
    private static SolverOptions propertiesToSolverOption(Properties prop, boolean use_numerical_integration_only) {
        // All seven keys are required. A missing integer key makes parseInt(null) throw
        // NumberFormatException, and a missing double key makes parseDouble throw
        // NullPointerException. Blanks after an integer value also make parseInt fail, while
        // parseDouble trims them.
        return new SolverOptions(
                Integer.parseInt(
                        prop.getProperty(KEY_MAX_EVAL)),
                Double.parseDouble(
                        prop.getProperty(KEY_EPS_ABS)),
                Double.parseDouble(
                        prop.getProperty(KEY_EPS_REL)),
                Integer.parseInt(
                        prop.getProperty(KEY_INTKEY1)),
                Integer.parseInt(
                        prop.getProperty(KEY_INTKEY2)),
                Double.parseDouble(
                        prop.getProperty(KEY_EPS_CONVERGENCE)),
                Integer.parseInt(
                        prop.getProperty(KEY_CONVERGENCE_COUNT)),
                use_numerical_integration_only
        );
    }

    /**
     * Writes the same seven keys that propertiesToSolverOption reads, so the file reads back to
     * equal options. The flag and the derived limits are not stored. Properties.store also writes
     * COMMENTS and a timestamp comment.
     */
    public void write(File outFile) throws IOException {
        Properties prop = new Properties();
        prop.setProperty(KEY_MAX_EVAL, maxEval + "");
        prop.setProperty(KEY_EPS_ABS, epsabs + "");
        prop.setProperty(KEY_EPS_REL, epsrel + "");
        prop.setProperty(KEY_INTKEY1, key1 + "");
        prop.setProperty(KEY_INTKEY2, key2 + "");
        prop.setProperty(KEY_EPS_CONVERGENCE, eps_convergence + "");
        prop.setProperty(KEY_CONVERGENCE_COUNT, convergence_count + "");

        try (BufferedWriter writer = new BufferedWriter(new FileWriter(outFile))) {
            prop.store(writer, COMMENTS);
        } catch(IOException ex) {
            // Rethrown unchanged, so callers see the original IOException.
            throw ex;
        }
    }

    @Override
    public String toString() {
        StringBuilder buf = new StringBuilder();
        buf.append("# Einstellungen fuer die Integration:");

        buf.append('\n').append("maxEval = ").append(maxEval);
        buf.append('\n').append("epsabs  = ").append(epsabs);
        buf.append('\n').append("epsrel  = ").append(epsrel);
        buf.append('\n').append("intkey1 = ").append(key1);
        buf.append('\n').append("intkey2 = ").append(key2);
        buf.append('\n').append("eps_convergence = ").append(eps_convergence);
        buf.append('\n').append("convergence_count = ").append(convergence_count);

        buf.append('\n').append("# limit_subdiv_1 = ").append(limit1);
        buf.append('\n').append("# limit_subdiv_2 = ").append(limit2);

        return buf.toString();
    }

}
