/*
 * Drives LEA two ways: through LeaApplication.runAsCommandLineApplication with System.in, out and
 * err swapped for in-memory streams, and through LeaApplication.run with explicit reader, output,
 * cancel and progress objects. Inputs are built from the text blocks below: one circular vertical
 * load on two layers of identical material, so results can be compared with closed forms for a
 * uniformly loaded circle on a half-space. CSV output is parsed into rows keyed "struct/point".
 * The exit codes checked are 0 on success, 1 for unreadable files or configs, and 2 for usage and
 * input syntax errors.
 */
package de.zenvarix.isbs.javaapplicationlea;

import static org.junit.jupiter.api.Assertions.*;

import de.valvalin.swing.worker.Cancelable;
import de.valvalin.swing.worker.CancelableDummy;
import de.valvalin.swing.worker.HasBeenCanceledException;
import de.zenvarix.isbs.lea.scene.SceneReader;
import de.zenvarix.isbs.lea.scene.output.CSVOutput;
import de.zenvarix.isbs.lea.scene.output.DbOutput;
import de.zenvarix.isbs.lea.solver.SolverOptions;
import de.zenvarix.isbs.util.io.print.SystemLoggerOut2Err;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** LEA on the command line and from callers, through LeaApplication as Main joins it. */
class LeaTest {

	/**
	 * JUnit injects a fresh temporary directory for each test, and file() writes into it.
	 */
	@TempDir
	File dir;

	/**
	 * A, F, E and NU repeat the numbers in LOAD and HALF_SPACE. P = 1 / (pi * 0.0225), about
	 * 14.15, is the force spread over the circle of radius A.
	 */
	static final double A = 0.15, F = 1.0, E = 1000, NU = 0.35, P = F / (Math.PI * A * A);

	/**
	 * Four output points on the load axis, at depths 0, 0.1, 0.3 and 1.0. A blank line ends each
	 * block.
	 */
	static final String POINTS = "outpoint\nadd P0 0 0 0\nadd P1 0 0 0.1\nadd P2 0 0 0.3\nadd P3 0 0 1.0\n\n";
	static final String LOAD = "load\nadd L1 0 0 0.15 0 0 -1\n\n";
	/**
	 * S1 is 0.5 thick and S2, with thickness 0, is infinite; the error cases below show this, and
	 * that the fourth number is the stick (0) or slip (1) flag. With equal E and nu, the two
	 * layers act as one half-space.
	 */
	static final String HALF_SPACE = "struct halbraum\nadd S1 1000 0.35 0.5 0 0\nadd S2 1000 0.35 0 0 0\n\n";

	/** exit code, stdout, stderr of one run */
	record Run(int code, String out, String err) { }

	/**
	 * Runs the tool in-process with the given stdin. The finally block restores the JVM-wide
	 * streams even when the run throws, so later tests do not write into these buffers.
	 */
	static Run lea(String stdin, String... args) {
		InputStream oldIn = System.in;
		PrintStream oldOut = System.out, oldErr = System.err;
		ByteArrayOutputStream out = new ByteArrayOutputStream(), err = new ByteArrayOutputStream();
		System.setIn(new ByteArrayInputStream(stdin.getBytes(StandardCharsets.UTF_8)));
		System.setOut(new PrintStream(out, true));
		System.setErr(new PrintStream(err, true));
		try {
			int code = LeaApplication.runAsCommandLineApplication(args);
			return new Run(code, out.toString(), err.toString());
		} finally {
			System.setIn(oldIn);
			System.setOut(oldOut);
			System.setErr(oldErr);
		}
	}

	File file(String name, String text) throws Exception {
		File f = new File(dir, name);
		Files.writeString(f.toPath(), text);
		return f;
	}

	/** rows of the CSV output: "struct/point" -> field -> value */
	static Map<String, Map<String, String>> rows(String csv) {
		// The first line must be the tab-joined, quoted CSVOutput.FIELDS. Quotes are stripped from
		// values. A repeated StructId/OutPoint pair overwrites the earlier row, so rows.size()
		// counts distinct pairs.
		String[] lines = csv.strip().split("\\R");
		assertEquals(String.join("\t", quoted(CSVOutput.FIELDS)), lines[0]);
		Map<String, Map<String, String>> rows = new HashMap<>();
		for (int i = 1; i < lines.length; i++) {
			String[] v = lines[i].split("\t");
			Map<String, String> row = new HashMap<>();
			for (int j = 0; j < v.length; j++) row.put(CSVOutput.FIELDS[j], v[j].replace("\"", ""));
			rows.put(row.get("StructId") + "/" + row.get("OutPoint"), row);
		}
		return rows;
	}

	static String[] quoted(String[] fields) {
		String[] q = new String[fields.length];
		for (int i = 0; i < q.length; i++) q[i] = "\"" + fields[i] + "\"";
		return q;
	}

	static double d(Map<String, Map<String, String>> rows, String key, String field) {
		return Double.parseDouble(rows.get(key).get(field));
	}

	/**
	 * Vertical stress on the axis below a uniformly loaded circle. At z = 0 it equals P. At z =
	 * 0.3, 0.027 / 0.1125^1.5 is about 0.7156, giving about 0.2845 * P, or 4.02.
	 */
	static double sigmaZ(double z) {
		return P * (1 - z * z * z / Math.pow(A * A + z * z, 1.5));
	}

	@Test
	void halfSpaceGivesBoussinesq() throws Exception {
		File in = file("hs.txt", "# Halbraum\n" + POINTS + LOAD + HALF_SPACE);
		File out = new File(dir, "out.csv");
		Run r = lea("", "-i", in.getPath(), "-o", out.getPath(), "-t", "2");
		assertEquals(0, r.code, r.err);
		Map<String, Map<String, String>> rows = rows(Files.readString(out.toPath()));
		assertEquals(4, rows.size());
		// This is the surface deflection at the centre: 2 * 14.147 * 0.15 * (1 - 0.1225) / 1000,
		// about 0.003724. abs() leaves the sign convention open.
		assertEquals(2 * P * A * (1 - NU * NU) / E, Math.abs(d(rows, "halbraum/P0", "dispZ")), 1e-9);
		for (String p : new String[] {"P0", "P1", "P2", "P3"}) {
			double z = d(rows, "halbraum/" + p, "z");
			assertEquals(sigmaZ(z), Math.abs(d(rows, "halbraum/" + p, "stressZZ")), 1e-6 * P, p);
			assertEquals("0", rows.get("halbraum/" + p).get("errCode"));
		}
		// P3 at depth 1.0 lies below the 0.5-thick S1.
		assertEquals("S2", rows.get("halbraum/P3").get("Layer"));
		assertTrue(r.err.contains("Zeit fuer 1 Systeme") && r.err.contains("Statistik"), r.err);

		// purely numerical integration: the same below the surface
		Run num = lea("", "-i", in.getPath(), "--num_only");
		// Without -o, the CSV goes to stdout.
		Map<String, Map<String, String>> numRows = rows(num.out);
		// at the surface the integrand does not decay: the upper bound is reached and reported
		assertEquals("800", numRows.get("halbraum/P0").get("errCode"));
		assertTrue(num.err.contains("Liste der aufgetretenen Fehlercodes:\n   800"), num.err);
		for (String p : new String[] {"P1", "P2", "P3"}) {
			// Below the surface, the numerical values must match the first run within 1e-4 * P for
			// stress and 1e-6 for displacement.
			assertEquals(d(rows, "halbraum/" + p, "stressZZ"), d(numRows, "halbraum/" + p, "stressZZ"), 1e-4 * P, p);
			assertEquals(d(rows, "halbraum/" + p, "dispZ"), d(numRows, "halbraum/" + p, "dispZ"), 1e-6, p);
		}
	}

	@Test
	void stdinFixedPointsAndLoadsSummedLoadsAndSlip() {
		// Two identical loads, and two structures that differ only in the slip flag of a 0.2-thick
		// top layer.
		String input = POINTS + "load\nadd L1 0 0 0.15 0 0 -1\nadd L2 0 0 0.15 0 0 -1\n\n"
				+ "struct haft\nadd S1 1000 0.35 0.2 0 0\nadd S2 1000 0.35 0 0 0\n\n"
				+ "struct gleit\nadd S1 1000 0.35 0.2 1 0\nadd S2 1000 0.35 0 0 0\n\n";
		Run r = lea(input, "-P", "-L", "--no_comments");
		assertEquals(0, r.code, r.err);
		Map<String, Map<String, String>> rows = rows(r.out);
		// Four points for each of two structures gives eight rows.
		assertEquals(8, rows.size(), "points and loads are used for both structures");
		// The loads superpose: 2 * 0.003724, about 0.007448.
		assertEquals(2 * 2 * P * A * (1 - NU * NU) / E, Math.abs(d(rows, "haft/P0", "dispZ")), 1e-9, "two loads are summed");
		assertTrue(Math.abs(d(rows, "gleit/P0", "dispZ")) > Math.abs(d(rows, "haft/P0", "dispZ")), "a slipping interface is softer");
		assertTrue(r.err.contains("Erwarte Eingabedaten von STDIN"));
	}

	@Test
	void solverSettingsAreSavedReadAndChecked() throws Exception {
		File cfg = new File(dir, "lea.cfg");
		// With no input, --save_config writes the current solver settings and exits 0.
		assertEquals(0, lea("", "--save_config", cfg.getPath()).code);
		String saved = Files.readString(cfg.toPath());
		assertTrue(saved.contains("maxEval=5000") && saved.contains("intkey1=6"), saved);

		File in = file("hs.txt", POINTS + LOAD + HALF_SPACE);
		// Each changed setting is echoed on stderr, and the result must still match the closed
		// form.
		Files.writeString(cfg.toPath(), saved.replace("intkey2=3", "intkey2=2"));
		Run r = lea("", "-c", cfg.getPath(), "-i", in.getPath());
		assertEquals(0, r.code, r.err);
		assertTrue(r.err.contains("intkey2 = 2"), r.err);
		assertEquals(sigmaZ(0.3), Math.abs(d(rows(r.out), "halbraum/P2", "stressZZ")), 1e-6 * P);

		// A non-numeric value and a missing config file both exit with 1.
		Files.writeString(cfg.toPath(), saved.replace("maxEval=5000", "maxEval=viele"));
		r = lea("", "-c", cfg.getPath(), "-i", in.getPath());
		assertEquals(1, r.code);
		assertTrue(r.err.contains("Fehler beim Lesen der Konfigurationsdatei"));
		assertEquals(1, lea("", "-c", new File(dir, "fehlt.cfg").getPath(), "-i", in.getPath()).code);

		// The regex drops every line starting with #. The remaining key=value lines, with intkey1
		// changed, become a "config" block at the head of the input, which -C reads.
		String config = "config\n" + saved.replaceAll("(?m)^#.*\\R", "").replace("intkey1=6", "intkey1=5") + "\n";
		r = lea("", "-C", "-i", file("c.txt", config + POINTS + LOAD + HALF_SPACE).getPath());
		assertEquals(0, r.code, r.err);
		assertTrue(r.err.contains("intkey1 = 5"));
		assertEquals(4, rows(r.out).size());
		r = lea("", "-C", "-i", in.getPath());
		assertEquals(1, r.code, "-C without a config block");
	}

	@Test
	void diagnosticsIntegrandsAndMatrix() throws Exception {
		File in = file("hs.txt", POINTS + LOAD + HALF_SPACE);
		// -f integrands prints a tab table headed LOAD, OUTPOINT, LAYER with more than 1000 rows,
		// starting at L1/P0/S1.
		Run r = lea("", "-f", "integrands", "-i", in.getPath());
		assertEquals(0, r.code);
		String[] lines = r.out.split("\\R");
		assertTrue(lines[0].startsWith("LOAD\tOUTPOINT\tLAYER"));
		assertTrue(lines.length > 1000);
		assertTrue(lines[1].startsWith("L1\tP0\tS1\t"));
		// With -f matrix, --intpos=2 shows up as m=2.0 in the per-structure header.
		r = lea("", "-f", "matrix", "--intpos=2", "-i", in.getPath());
		assertEquals(0, r.code);
		assertTrue(r.out.contains("# Structure halbraum - m=2.0"), r.out);
	}

	@Test
	void helpWrongOptionsAndInputErrors() throws Exception {
		Run r = lea("", "--help");
		assertEquals(0, r.code);
		assertTrue(r.err.contains("Usage: lea [OPTIONS]") && r.err.contains("--num_only"));
		// Unknown options and formats exit with 2 and print the usage; a missing input file exits
		// with 1.
		r = lea("", "--gibtsnicht");
		assertEquals(2, r.code);
		assertTrue(r.err.contains("Usage: lea"));
		File in = file("hs.txt", POINTS + LOAD + HALF_SPACE);
		assertEquals(2, lea("", "-f", "pdf", "-i", in.getPath()).code);
		assertEquals(1, lea("", "-i", new File(dir, "fehlt.txt").getPath()).code);

		// Each pair is an input and a fragment of the expected stderr, and every case must exit
		// with 2.
		String[][] bad = {
			{POINTS + "struct s\nadd S1 1000 0.35 0 0 0\n\n", "'load' expected.\nLine: 'struct s'"},
			{"outpoint\nadd P 0 0 0\nadd P 1 0 0\n\n" + LOAD + HALF_SPACE, "a point named 'P' already exists"},
			{POINTS + "load\nadd L 0 0 0.1 0 0 -1\nadd L 1 0 0.1 0 0 -1\n\n" + HALF_SPACE, "a load named 'L' already exists"},
			{POINTS + "load\nadd L 0 0 0.1 5 0 -1\n\n" + HALF_SPACE, "Horizontale Last-Anteile"},
			{POINTS + LOAD + "struct s\nadd S1 1000 1.2 0.2 0 0\nadd S2 1000 0.35 0 0 0\n\n", "nu = 1.2 is not admissible"},
			{POINTS + LOAD + "struct s\nadd S1 1000 0.3 0 0 0\nadd S2 1000 0.35 0.2 0 0\n\n", "infinite Layer in the middle"},
			{POINTS + LOAD + "struct s\nadd S1 1000 0.3 0.2 0 0\nadd S1 1000 0.35 0 0 0\n\n", "Layer names must be unique"},
			{POINTS + LOAD + "struct s\nadd S1 1000 0.3 0.2 2 0\n\n", "either 0 (stick) or 1 (slip)"},
		};
		for (String[] b : bad) {
			r = lea("", "-i", file("bad.txt", b[0]).getPath());
			assertEquals(2, r.code, b[1]);
			assertTrue(r.err.contains(b[1]), r.err);
		}
	}

	@Test
	void callersGetCsvOrDbOutputProgressAndCancel() throws Exception {
		String input = POINTS + LOAD + HALF_SPACE;
		StringWriter csv = new StringWriter();
		List<String> progress = new ArrayList<>();
		// The last progress message reports one scene.
		LeaApplication.run(new SceneReader(new BufferedReader(new StringReader(input))), new SolverOptions(),
				new CSVOutput(new PrintWriter(csv)), 1, new CancelableDummy(), new SystemLoggerOut2Err(),
				args -> progress.add(String.valueOf(args[0])));
		assertEquals(4, rows(csv.toString()).size());
		assertFalse(progress.isEmpty());
		assertTrue(progress.get(progress.size() - 1).startsWith("Szenen: 1"), progress.toString());

		StringWriter db = new StringWriter();
		// DbOutput writes a comma-separated header and one row per point, each starting with the
		// given 42 and the structure name. P0 gives the coordinates 0.0,0.0,0.0.
		LeaApplication.run(new SceneReader(new BufferedReader(new StringReader(input))), new SolverOptions(),
				new DbOutput(new PrintWriter(db), 42), 1, new CancelableDummy(), new SystemLoggerOut2Err(), null);
		String[] lines = db.toString().strip().split("\\R");
		assertEquals(String.join(",", DbOutput.FIELDS), lines[0]);
		assertEquals(5, lines.length);
		assertTrue(lines[1].startsWith("42,halbraum,0.0,0.0,0.0,"), lines[1]);

		// The cancel flag is always set, so the run over 50 scenes must end with
		// HasBeenCanceledException.
		Cancelable cancel = new Cancelable() {
			@Override public void cancel() { }
			@Override public boolean hasReceivedCancelCommand() { return true; }
		};
		StringBuilder many = new StringBuilder();
		for (int i = 0; i < 50; i++) many.append(input.replace("struct halbraum", "struct s" + i));
		assertThrows(HasBeenCanceledException.class, () -> LeaApplication.run(
				new SceneReader(new BufferedReader(new StringReader(many.toString()))), new SolverOptions(),
				new CSVOutput(new PrintWriter(new StringWriter())), 1, cancel, new SystemLoggerOut2Err(), null));
	}
}
