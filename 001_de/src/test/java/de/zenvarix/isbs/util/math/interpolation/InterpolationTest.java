/*
 * Checks linear filling of NaN runs in arrays and of empty cells in CSV files, and cyclic
 * upsampling of a CSV column. The file tests write their input into a JUnit temporary directory
 * and compare the output line by line. The error tests cover a missing first or last value, a gap
 * longer than the limit, a non-number, a cancel request and a write to a full device.
 */
package de.zenvarix.isbs.util.math.interpolation;

import static org.junit.jupiter.api.Assertions.*;

import de.valvalin.swing.worker.Cancelable;
import de.valvalin.swing.worker.CancelableDummy;
import de.valvalin.swing.worker.HasBeenCanceledException;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Interpolation. */
class InterpolationTest {

	@TempDir
	File dir;

	@Test
	void arrayGapsAreFilledLinearlyUpToTheLimit() throws Exception {
		double[] a = {1, Double.NaN, Double.NaN, 4, 5};
		// A limit of 2 allows a run of two missing values; 2 and 3 lie on the line from 1 to 4.
		ArrayLinearInterpolation.fill_gaps(a, 2);
		assertArrayEquals(new double[] {1, 2, 3, 4, 5}, a, 1e-15);
		// Two NaNs exceed a limit of 1, and a leading NaN has no value before it to start from.
		assertThrows(InterpolationException.class, () -> ArrayLinearInterpolation.fill_gaps(new double[] {1, Double.NaN, Double.NaN, 4}, 1));
		assertThrows(InterpolationException.class, () -> ArrayLinearInterpolation.fill_gaps(new double[] {Double.NaN, 1}, 3));
	}

	private File csv(String name, String text) throws Exception {
		File f = new File(dir, name);
		Files.writeString(f.toPath(), text);
		return f;
	}

	@Test
	void csvColumnsAreInterpolatedIntoOneFileEach() throws Exception {
		File in = csv("in.csv", "t1;1;10\nt2;;\nt3;3;30\n");
		File a = new File(dir, "a.txt"), b = new File(dir, "b.txt");
		// The labels in column 0 are not written; columns 1 and 2 go to a and b, and the empty row
		// t2 becomes the midpoints 2 and 20.
		CsvInterpolation.interpolateFile(in, new File[] {a, b}, 3, ";", 1, new CancelableDummy());
		assertEquals(List.of("1.0", "2.0", "3.0"), Files.readAllLines(a.toPath()));
		assertEquals(List.of("10.0", "20.0", "30.0"), Files.readAllLines(b.toPath()));
	}

	@Test
	void csvInterpolationErrorPaths() throws Exception {
		File[] out = {new File(dir, "o.txt")};
		// An empty first line leaves no value to interpolate from.
		assertThrows(CsvInterpolation.FirstValueMissingInterpolationException.class,
				() -> CsvInterpolation.interpolateFile(csv("f.csv", "\n1\n"), out, 3, ";", 0, new CancelableDummy()));
		// Three empty lines between 1 and 4 exceed the limit of 2.
		assertThrows(CsvInterpolation.RangeExceededInterpolationException.class,
				() -> CsvInterpolation.interpolateFile(csv("r.csv", "1\n\n\n\n4\n"), out, 2, ";", 0, new CancelableDummy()));
		// A trailing gap has no value after it.
		InterpolationException last = assertThrows(InterpolationException.class,
				() -> CsvInterpolation.interpolateFile(csv("l.csv", "1\n\n"), out, 3, ";", 0, new CancelableDummy()));
		assertTrue(last.getMessage().contains("Kein letzter Wert"));
		assertThrows(InterpolationException.class,
				() -> CsvInterpolation.interpolateFile(csv("n.csv", "1\nx\n"), out, 3, ";", 0, new CancelableDummy()));
		Cancelable canceled = new Cancelable() {
			@Override public void cancel() { }
			@Override public boolean hasReceivedCancelCommand() { return true; }
		};
		// A Cancelable that always reports a cancel request stops the run with
		// HasBeenCanceledException.
		assertThrows(HasBeenCanceledException.class,
				() -> CsvInterpolation.interpolateFile(csv("c.csv", "1\n"), out, 3, ";", 0, canceled));
		// /dev/full can be opened but fails every write, so the write error has to surface as
		// IOException.
		assertThrows(IOException.class, () -> CsvInterpolation.interpolateFile(csv("d.csv", "1\n2\n"),
				new File[] {new File("/dev/full")}, 3, ";", 0, new CancelableDummy()), "a full disk is reported");
	}

	@Test
	void upsamplingClosesTheCycle() throws Exception {
		File in = csv("u.csv", "# Kopf\n\"t\";\"v\"\na;0\nb;4\n"), out = new File(dir, "u.txt");
		// The comment line and the quoted header are skipped; two output values per input value
		// give 0, 2, 4, and the last midpoint 2 lies between 4 and the first value 0, closing the
		// cycle.
		CsvUpsampling.resample(in, out, 2, 1, ";");
		assertEquals(List.of("0.0", "2.0", "4.0", "2.0"), Files.readAllLines(out.toPath()));
		assertThrows(IOException.class, () -> CsvUpsampling.resample(in, new File("/dev/full"), 2, 1, ";"), "a full disk is reported");
	}
}
