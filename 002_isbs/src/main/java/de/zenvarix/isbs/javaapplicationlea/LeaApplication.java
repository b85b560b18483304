/*
 * Command-line front end for computing scenes. It parses options, builds solver settings from
 * defaults, a config file or the head of the input, opens the input and output streams, and then
 * dispatches on the output format. For CSV output, run starts one SceneWorker per requested
 * thread, all sharing one scene reader and one writer. It polls them until every worker is done,
 * one fails, or cancellation is requested. Failures and cancellation stop all remaining workers,
 * close reader and writer, and arrive as exceptions that runAsCommandLineApplication maps to exit
 * codes; progress figures come from the reader's counter and the workers' cache statistics.
 */
package de.zenvarix.isbs.javaapplicationlea;

import de.valvalin.swing.worker.Cancelable;
import de.valvalin.swing.worker.CancelableDummy;
import de.valvalin.swing.worker.HasBeenCanceledException;
import de.zenvarix.isbs.lea.scene.SceneReader;
import de.zenvarix.isbs.lea.scene.output.CSVOutput;
import de.zenvarix.isbs.lea.scene.output.OutputPointValueWriter;
import de.zenvarix.isbs.lea.solver.Solver;
import de.zenvarix.isbs.lea.solver.SolverOptions;
import de.zenvarix.isbs.lea.solver.test.MatrixPrinter;
import de.zenvarix.isbs.lea.solver.test.SceneIntegrandsPlotter;
import de.zenvarix.isbs.util.cmdline.AutoHelpParser;
import de.zenvarix.isbs.util.io.LineCommentsInputReader;
import de.zenvarix.isbs.util.io.print.Loggable;
import de.zenvarix.isbs.util.io.print.MessageOutput;
import de.zenvarix.isbs.util.io.print.SystemLoggerOut2Err;
import de.zenvarix.isbs.util.math.functions.AbstractCachedFunction;

import jargs.gnu.CmdLineParser;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;

public class LeaApplication {
    
    private static final String PROG_NAME = "lea";
    
    /**
     * Shown together with PROG_NAME in the parser's usage output.
     */
    private static final String PROG_DESCRIPTION = 
            "ISBS LEA Console Application "
            + "(Version: 2022-11-06, contact@mail.example)";

    /**
     * Accepted values of --format; any other value prints usage and returns 2.
     */
    private static final String OUTPUT_CSV = "csv";
    private static final String OUTPUT_INTEGRANDS  = "integrands";
    private static final String OUTPUT_MATRIX  = "matrix";
    private static final String OUTPUT_DEFAULT = OUTPUT_CSV;

    
    /**
     * Returns the exit code: 0 on success, after help, or after writing a config file; 1 when a
     * config, input or output file cannot be read or written; 2 for bad arguments, an unknown
     * format or a failed computation; 3 when the computation was canceled. The order of the steps
     * matters: --save_config returns before any input is opened, and -c is ignored when -C takes
     * the configuration from the input.
     */
    static int runAsCommandLineApplication(final String[] args) {
        // Kommandozeilenargumente verarbeiten:
        AutoHelpParser arg = new AutoHelpParser(PROG_NAME, PROG_DESCRIPTION);
        
        CmdLineParser.Option optInputFile = arg.addHelp(arg.addStringOption('i', "infile"),
            "EINGABEDATEI. (Ohne Angabe: Lesen von STDIN.)");
        CmdLineParser.Option optOutputFile = arg.addHelp(arg.addStringOption('o', "outfile"),
            "AUSGABEDATEI. (Ohne Angabe: Schreiben auf STDOUT.)");
        CmdLineParser.Option optThreads = arg.addHelp(arg.addIntegerOption('t', "threads"),
            "ANZAHL THREADS. (Ohne Angabe: 1; 0 = Anzahl der CPUs benutzen.)");
        CmdLineParser.Option optConfigFile = arg.addHelp(arg.addStringOption('c',"config"),
            "KONFIGURATIONSDATEI. (Ohne Angabe: Standardwerte verwenden.)");
        CmdLineParser.Option optConfigOutput = arg.addHelp(arg.addStringOption("save_config"),
            "KONFIGURATIONSDATEI. Standard-Konfigurationsdatei schreiben.");
        CmdLineParser.Option optOutputFormat = arg.addHelp(arg.addStringOption('f',"format"),
            "AUSGABEFORMAT. (Standardeinstellung = " + OUTPUT_DEFAULT + ")\n"
                + "    " + OUTPUT_CSV + "\n      CSV-Ausgabe\n"
                + "    " + OUTPUT_INTEGRANDS + "\n      Keine Integration durchfuehren, Integranden als Wertetabelle ausgeben.\n"
                + "    " + OUTPUT_MATRIX + "\n      Ausgabe der Gleichungssystem-Matrix an der Stelle m=INTPOS. (Wert der\n"
                + "      (Integrationsvariable m mittels --intpos=INTPOS angeben. Default = 1.0)");
        // --intpos has no help text of its own; it is described inside the --format help and is
        // read only for the matrix format.
        CmdLineParser.Option optIntpos = arg.addDoubleOption("intpos");
        CmdLineParser.Option optReadConfigFromInput = arg.addHelp(arg.addBooleanOption('C',"read_config_from_input"),
            "Konfiguration kommt mit der Eingabedatei.");
        CmdLineParser.Option optFixedOutputPoints = arg.addHelp(arg.addBooleanOption('P',"fixed_outputpoints"),
            "Einmal def. Punkte fuer alle Strukturen verwenden.");
        CmdLineParser.Option optFixedLoads = arg.addHelp(arg.addBooleanOption('L',"fixed_loads"),
            "Einmal definierte Lasten fuer alle Strukturen verwenden.");
        CmdLineParser.Option optNoFirstLayerSpecial = arg.addHelp(arg.addBooleanOption("num_only"),
            "Rein numerische Integration ohne Sonderbehandlung des 1. Layers.");
        CmdLineParser.Option optNoComments = arg.addHelp(arg.addBooleanOption("no_comments"),
            "Keine mit # eingeleiteten Kommentare in Eingabe verwenden.");
        CmdLineParser.Option optHelp = arg.addHelp(arg.addBooleanOption('h', "help"),
            "Diese Hilfe zeigen.");
        try {
            // A parse failure prints the parser's message and the usage, then returns 2.
            arg.parse(args);
        } catch (CmdLineParser.OptionException e) {
            System.err.println(e.getMessage());
            arg.printUsage();
            return 2;
        }
        // An absent boolean flag yields null, so comparing with Boolean.TRUE treats absence as
        // false.
        if (Boolean.TRUE.equals(arg.getOptionValue(optHelp))) {
            arg.printUsage();
            return 0;
        }
        // Optionen einlesen:
        SolverOptions solverOptions = new SolverOptions();
        Boolean readConfigFromInput = (Boolean)arg.getOptionValue(optReadConfigFromInput);
        // Each absent flag is normalized from null to false before use.
        if (readConfigFromInput == null) readConfigFromInput = false;
        Boolean useNumericalIntegrationOnly = (Boolean)arg.getOptionValue(optNoFirstLayerSpecial);
        if (useNumericalIntegrationOnly == null) useNumericalIntegrationOnly = false;
        // --num_only is applied by building a new SolverOptions from the default fields with the
        // final argument set to true. The same flag is also passed to both SolverOptions read
        // methods, so it still holds when a config file or the input replaces these options.
        if (useNumericalIntegrationOnly) solverOptions = new SolverOptions(solverOptions.maxEval, solverOptions.epsabs, solverOptions.epsrel, solverOptions.key1, solverOptions.key2, solverOptions.eps_convergence, solverOptions.convergence_count, true);
        String cfgOutFile = (String)arg.getOptionValue(optConfigOutput);
        // Writes the options built so far (defaults, possibly with --num_only) and exits without
        // reading any input.
        if (cfgOutFile != null) {
            // Konfigurationsdatei schreiben und beenden:
            try {
                solverOptions.write(new File(cfgOutFile));
                return 0;
            } catch (IOException ex) {
                System.err.println("Fehler beim Schreiben der Konfigurationsdatei:");
                System.err.println(ex);
                return 1;
            }
        }
        // With -C the -c file is skipped, because the options are read from the start of the input
        // stream further down.
        if (! readConfigFromInput) {
            String cfgFile = (String)arg.getOptionValue(optConfigFile);
            if (cfgFile != null) {
                try {
                    solverOptions = SolverOptions.read(new File(cfgFile), useNumericalIntegrationOnly);
                } catch (SolverOptions.OptionsIOException ex) {
                    System.err.println("Fehler beim Lesen der Konfigurationsdatei:");
                    System.err.println(ex);
                    return 1;
                }
            }
        }
        Boolean fixedOutputPointsList = (Boolean)arg.getOptionValue(optFixedOutputPoints);
        if (fixedOutputPointsList == null) fixedOutputPointsList = false;
        Boolean fixedLoadsList = (Boolean)arg.getOptionValue(optFixedLoads);
        if (fixedLoadsList == null) fixedLoadsList = false;
        Boolean doNotUseComments = (Boolean)arg.getOptionValue(optNoComments);
        if (doNotUseComments == null) doNotUseComments = false;
        Integer numberOfThreads = (Integer)arg.getOptionValue(optThreads);
        if (numberOfThreads == null) numberOfThreads = 1;
        else if (numberOfThreads <= 0) numberOfThreads = Runtime.getRuntime().availableProcessors();
        // Diagnostics go to stderr, so stdout can carry only result data when no output file is
        // given.
        System.err.println("# Threads = " + numberOfThreads);
        
        // Eingabedatei lesen und Eingabe- und Ausgabeelemente aufsammeln:
        BufferedReader in;
        String inFile = (String)arg.getOptionValue(optInputFile);
        // Unless --no_comments is given, the input is wrapped in LineCommentsInputReader with the
        // marker "#"; otherwise the raw stream is read.
        if (inFile != null) {
            try {
                if (doNotUseComments)
                    in = new BufferedReader(
                            new FileReader(inFile));
                else
                    in = new BufferedReader(
                            new LineCommentsInputReader(
                                    new FileReader(inFile),
                                    "#"));
            } catch (FileNotFoundException ex) {
                System.err.println("Eingabedatei kann nicht gelesen werden:");
                System.err.println(ex);
                return 1;
            }
        } else {
            // The prompt goes to stderr and every line starts with '#', so it stays out of the
            // result stream.
            System.err.println("#\n"
                    + "# Erwarte Eingabedaten von STDIN - Abbrechen mit Strg-C.\n"
                    + "# Anzeigen von Hilfe: Programm mit Parameter '--help' aufrufen.\n"
                    + "#");
            if (doNotUseComments)
                in = new BufferedReader(
                        new InputStreamReader(System.in));
            else
                in = new BufferedReader(
                        new LineCommentsInputReader(
                                new InputStreamReader(System.in),
                                "#"));
        }
        // The options are read from in before SceneReader wraps the same reader, so the
        // configuration block is consumed first and the scene data follows it.
        if (readConfigFromInput) {
            try {
                solverOptions = SolverOptions.readFromInputFile(in, useNumericalIntegrationOnly);
            } catch (SolverOptions.OptionsIOException ex) {
                System.err.println("Fehler beim Lesen der Konfigurationsdaten:\n");
                System.err.println(ex);
                return 1;
            }
        }
        
        System.err.println(solverOptions.toString());
        
        // Both flags go to the reader; their help texts describe reusing output points and loads,
        // once defined, for all structures.
        SceneReader sceneReader = new SceneReader(in, fixedOutputPointsList, fixedLoadsList);
        
        // Ausgabedatei öffnen
        PrintWriter out;
        String outFileName = (String)arg.getOptionValue(optOutputFile);
        // FileWriter creates or truncates the named file; without -o the results go to stdout.
        if (outFileName != null) {
            try {
                out = new PrintWriter(
                        new BufferedWriter(
                            new FileWriter(outFileName)));
            } catch (IOException ex) {
                System.err.println("Ausgabedatei kann nicht geschrieben werden:");
                System.err.println(ex);
                return 1;
            }
        } else {
            out = new PrintWriter(new OutputStreamWriter(System.out));
        }
        
        String outputFormat = (String)arg.getOptionValue(optOutputFormat);
        if (outputFormat == null)
            outputFormat = OUTPUT_DEFAULT;
        // Only CSV runs the full multi-threaded computation; the other two formats hand the same
        // scene reader to test printers.
        if (outputFormat.equals(OUTPUT_CSV)) {
                OutputPointValueWriter valOut;
                valOut = new CSVOutput(out);
			try {
                // A CancelableDummy is passed as the cancel source and null as the progress
                // monitor, so run skips progress output.
                CancelableDummy dummy = new CancelableDummy();
                Loggable log = new SystemLoggerOut2Err();
                run(sceneReader, solverOptions, valOut, numberOfThreads, dummy, log, null);
            }
            catch (HasBeenCanceledException ex) {
                System.err.println(ex);
                return 3;
            }
            catch (KnownLeaExecutionException ex) {
                System.err.println(ex.getLocalizedMessage());
                return 2;
            }
            catch (LeaExecutionException ex) {
                ex.printStackTrace(System.err);
                return 2;
            }
        }
        else if (outputFormat.equals(OUTPUT_INTEGRANDS)) {
                SceneIntegrandsPlotter plotter = new SceneIntegrandsPlotter(out);
                plotter.plot(sceneReader);
        }
        else if (outputFormat.equals(OUTPUT_MATRIX)) {
            Double intpos = (Double)arg.getOptionValue(optIntpos);
            // The integration position m defaults to 1.0 when --intpos is absent.
            if (intpos == null) intpos = 1.0;
            MatrixPrinter mprint = new MatrixPrinter(out, intpos);
            mprint.run(sceneReader);
        }
        else {
            System.err.println("output format parameter invalid");
            arg.printUsage();
            return 2;
        }
        // Closing flushes the PrintWriter so buffered results reach the file or stdout.
        out.close();			
        return 0;
    }
    
    /**
     * Berechnet alle Strukturen/Szenen unter Verwendung der angegebenen 
     * Einstellungen.
     * @param sceneReader Eine Szene, ein Leseobjekt für mehrere Szenen oder ein Dummy-Leseobjekt für Testzwecke
     * @param cancelable Erlaubt das Abbrechen der gesamten Berechnung.
     * @throws LeaApplication.KnownLeaExecutionException
     * @throws LeaApplication.LeaExecutionException
     * @throws HasBeenCanceledException 
     */
    public static void run(SceneReader sceneReader,
            SolverOptions solverOptions,
            OutputPointValueWriter valOut,
            int numberOfThreads,
            Cancelable cancelable,
            Loggable log,
            MessageOutput progressMonitor)
            throws KnownLeaExecutionException, LeaExecutionException, HasBeenCanceledException {
        // startTime feeds both the final elapsed-time message and every rate computed by
        // getProgress.
        long startTime = System.currentTimeMillis();
        // The header is written once, before any worker thread can write rows.
        valOut.writeHeader();
        int i;
        // Slots in workersArray are cleared as workers finish or are stopped. workersArrayCopy
        // keeps every worker, so cache statistics can still be summed afterwards.
        SceneWorker[] workersArray = new SceneWorker[numberOfThreads];
        SceneWorker[] workersArrayCopy = new SceneWorker[numberOfThreads];
        for (i=0; i<workersArray.length; ++i) {
            // Each worker gets its own Solver built from the same options, but all of them share
            // the reader and the writer.
            workersArray[i] = new SceneWorker(sceneReader, valOut, new Solver(solverOptions));
            workersArrayCopy[i] = workersArray[i];
        }
        // All workers start before polling begins, and SceneWorker.start marks each one as in
        // progress, so none can be mistaken for finished.
        for (i=0; i<workersArray.length; ++i)
            workersArray[i].start();
        // Each pass waits up to JOIN_TIMEOUT on each live worker in turn. The loop ends only when
        // a whole pass finds no worker in progress.
        for (boolean anybodyWorking; ;) {
            anybodyWorking = false;
            for (i=0; i<workersArray.length; ++i) {
                if (workersArray[i] == null) continue;
                // Cancellation is checked before each join, so a request is noticed within about
                // one JOIN_TIMEOUT. Every live worker gets the cancel flag and is dropped, and
                // reader and writer are closed before the exception is thrown.
                if (cancelable.hasReceivedCancelCommand()) {
                    for (int j=0; j<workersArray.length; ++j) {
                        if (workersArray[j] != null) {
                            workersArray[j].cancel();
                            workersArray[j] = null;
                        }
                    }
                    sceneReader.close();
                    valOut.close();
                    throw new HasBeenCanceledException("Abgebrochen.");
                }
                try {
                    // join returns early when the worker ends, so a finished worker is seen at
                    // once. An interrupt of this thread is passed on to the worker.
                    workersArray[i].join(JOIN_TIMEOUT);
                } catch (InterruptedException ex) {
                    workersArray[i].interrupt();
                }
                SceneWorker.WorkerState sceneWorkerState = workersArray[i].getSceneWorkerState();
                switch (sceneWorkerState) {
                    // Within run, cancel is only called together with clearing the slot, so a
                    // CANCELED state in a live slot is reported as an unexpected error.
                    case STATE_CANCELED:
                        for (int j=0; j<workersArray.length; ++j) {
                            if (workersArray[j] != null) {
                                workersArray[j].cancel();
                                workersArray[j] = null;
                            }
                        }
                        sceneReader.close();
                        valOut.close();
                        throw new LeaExecutionException("Unerwarteter Abbruch (BUG?).");
                    case STATE_IN_PROGRESS:
                        anybodyWorking = true;
                        break;
                    case STATE_DONE:
                        // The copy array still holds this worker, so its statistics count in the
                        // final figures.
                        workersArray[i] = null; // fertig, Speicher freigeben
                        break;
                    case STATE_FAILED_WITH_UNKNOWN_CAUSE:
                    case STATE_FAILED_WITH_KNOWN_CAUSE:
                        // Fehler! -> alle Worker abbrechen
                        Throwable theError = workersArray[i].getThrowable();
                        // The first failing worker found in a pass decides the outcome: its
                        // throwable is kept, the cancel source is told to cancel, and every other
                        // live worker is stopped before reader and writer close.
                        cancelable.cancel();
                        for (int j=0; j<workersArray.length; ++j) {
                            if (workersArray[j] != null) {
                                workersArray[j].cancel();
                                workersArray[j] = null;
                            }
                        }
                        sceneReader.close();
                        valOut.close();
                        // A known cause becomes a KnownLeaExecutionException carrying only the
                        // message; anything else is wrapped whole, so its stack trace survives.
                        if (sceneWorkerState == SceneWorker.WorkerState.STATE_FAILED_WITH_KNOWN_CAUSE) {
                            throw new KnownLeaExecutionException(theError.getLocalizedMessage());
                        } else {
                            throw new LeaExecutionException(theError);
                        }
                }
                // Fortschritt ausgeben:
                if (progressMonitor != null) {
                    try {
                        // Progress is reported after every worker check, so several times per
                        // pass. Any exception from the monitor is swallowed so that it cannot stop
                        // the computation.
                        progressMonitor.say(getProgress(startTime, sceneReader, workersArrayCopy));
                    } catch (Exception ex) {} // Monitor kaputt, na und?
                }
            }
            if (! anybodyWorking) break;
        }

        // fertig!

        sceneReader.close();
        valOut.close();
        // elapsed is in milliseconds; dividing by 1000.0 gives fractional seconds, so 2500 ms
        // prints as 2.5 s.
        long elapsed = System.currentTimeMillis() - startTime;
        log.out().println("Zeit fuer " + sceneReader.getCounter() + " Systeme: " + elapsed / 1000.0 + " s.");
        
        try {
            // A failure while building the statistics is only logged, because reader and writer
            // are already closed at this point.
            log.out().println("Statistik:\n   " + getProgress(startTime, sceneReader, workersArrayCopy));
        } catch (Exception ex) {
            log.err().println(ex);
        }
        
        // Zusammenfassung der Warnungen:
        if (valOut.hasWarnings()) {
            // Lists every code returned by the writer's getWarnings, one per line, after a blank
            // line.
            StringBuilder buf = new StringBuilder();
            buf.append("Warnung: Ein oder mehrere Datensaetze weisen einen Fehlercode > 0 auf.");
            buf.append("\nListe der aufgetretenen Fehlercodes:");
            Integer warnings[] = valOut.getWarnings();
            for (Integer code: warnings) {
                buf.append("\n   ").append(code);
            }
            log.out().println();
            log.out().println(buf);
        }
    }
    /**
     * Rates are per second since startTime. The scene count comes from the reader's counter, and
     * the GLS count is the cache misses summed over all workers. For example, 50 scenes and 400
     * misses after 10 s give 5.0/s and 40.0/s.
     */
    private static String getProgress(long startTime, SceneReader sceneReader, SceneWorker[] workers) {
        int count;
        double sec = (System.currentTimeMillis() - startTime) / 1000.0;
        count = sceneReader.getCounter();
        double rate = count / sec;
        AbstractCachedFunction.CacheStatistics sum = new AbstractCachedFunction.CacheStatistics();
        for (SceneWorker w: workers)
            sum = sum.add(w.getCacheStatistics());
        double rateGLS = sum.misses / sec;
        // The per-scene GLS figure is an integer division guarded against zero scenes; for
        // example, 410 misses over 50 scenes shows 8.
        String s = String.format(
            "Szenen: %d (%4.1f/s), %d GLS (%4.1f/s), %d GLS/Szene; %d GLS (%.1f%%) aus Cache",
            count, rate,
            sum.misses, rateGLS,
            count == 0 ? 0 : sum.misses / count,
            sum.hits, 100.0 * sum.hits / sum.calls);
        
        return s;
    }
    /**
     * Carries either a worker's throwable or a message. The constructors are package-private, so
     * only this package creates these exceptions.
     */
    public static class LeaExecutionException extends Exception {
        LeaExecutionException(Throwable ex) {
            super(ex);
        }
        LeaExecutionException(String msg) {
            super(msg);
        }
    }
    /**
     * Used for failures whose message is meant for the user; the command line prints only that
     * message, without a stack trace.
     */
    public static class KnownLeaExecutionException extends LeaExecutionException {
        KnownLeaExecutionException(String msg) {
            super(msg);
        }
    }
    
    /**
     * The longest single wait on one worker per poll. It bounds how long cancellation and progress
     * checks can be delayed.
     */
    private static final long JOIN_TIMEOUT = 2000; // ms

}
