/*
 * Tests the recorder that appends one tab-separated line per timer interval to an output file,
 * taking its columns from a value source. Recording can only be switched on while an output file
 * is set. The file starts with a header of the column names, and each line holds date and time,
 * then each value with two decimals. Reopening an existing file appends without a second header,
 * and events carry the number of lines written.
 */
package de.zenvarix.isbs.netbeans.ruehrer.gui;

import static org.junit.jupiter.api.Assertions.*;

import de.zenvarix.isbs.netbeans.ruehrer.device.DeviceDriver;
import de.zenvarix.isbs.netbeans.ruehrer.device.DoubleParser;
import de.zenvarix.isbs.netbeans.ruehrer.device.Value;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DataRecorderTest {

	@TempDir
	File dir;

	/** a device that answers every command with its channel number: "3 3", "4 4", ... */
	static final DeviceDriver DEVICE = new DeviceDriver() {
		private String last = "";
		@Override public void send(String cmd) { last = cmd.substring(cmd.lastIndexOf('_') + 1); }
		@Override public String read() { return last + " " + last; }
	};

	static Value<Double> value(String header, String cmd) {
		return new Value<>(header, header, DEVICE, new DoubleParser(), cmd);
	}

	@Test
	void writesOneLineAnIntervalWhileRecording() throws Exception {
		DataRecorder rec = new DataRecorder();
		// The source builds new values on each call; their headers T, soll, n and M become the
		// header columns in this order.
		rec.setSource(() -> new Value[] {value("T", "IN_PV_3"), value("soll", "IN_SP_4"), value("n", "IN_PV_4"), value("M", "IN_PV_5")});
		LinkedBlockingQueue<DataRecorder.DataRecorderEvent> events = new LinkedBlockingQueue<>();
		rec.addListener(events::add);
		rec.setRecordingEnabled(true);
		assertFalse(rec.isRecordingEnabled(), "no recording without an output file");

		File f = new File(dir, "aufzeichnung.txt");
		rec.setOutputFile(f);
		assertEquals(f, rec.getOutputFile());
		// At 100 ms three lines arrive well within the five seconds each poll waits.
		rec.setTimerDelay(100);
		rec.setRecordingEnabled(true);
		assertTrue(rec.isRecordingEnabled());
		DataRecorder.DataRecorderEvent ev;
		do {
			ev = events.poll(5, TimeUnit.SECONDS);
			assertNotNull(ev);
		} while (ev.lineCount < 3);
		rec.setRecordingEnabled(false);
		rec.setOutputFile(null);
		assertNull(rec.getOutputFile());

		List<String> lines = Files.readAllLines(f.toPath());
		assertEquals("# Datum Zeit\tT\tsoll\tn\tM", lines.get(0));
		assertTrue(lines.size() >= 4);
		// The values 3, 4, 4 and 5 are the channel suffixes of the four commands, written with two
		// decimals after the date and time.
		assertTrue(lines.get(1).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\t3.00\t4.00\t4.00\t5.00"), lines.get(1));
		int n = lines.size();
		Thread.sleep(300);
		assertEquals(n, Files.readAllLines(f.toPath()).size(), "nothing is written after recording stopped");

		rec.setOutputFile(f); // appended, no second header
		rec.setOutputFile(null);
		assertEquals(n, Files.readAllLines(f.toPath()).size());
	}

	@Test
	void refusesAnUnwritableFile() {
		DataRecorder rec = new DataRecorder();
		// A directory is not a writable file, so setting it throws and leaves no output file
		// behind.
		assertThrows(DataRecorder.OutputFileException.class, () -> rec.setOutputFile(dir));
		assertNull(rec.getOutputFile());
		rec.setRecordingEnabled(true);
		assertFalse(rec.isRecordingEnabled());
	}
}
