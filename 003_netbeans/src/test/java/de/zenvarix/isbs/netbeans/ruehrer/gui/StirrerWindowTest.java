/*
 * Drives the main panel end to end on the Swing event thread while a Python script started for
 * each port path answers as the stirrer. The panel's private controls are reached by reflection
 * and clicked or read. The tests run in the order of their Order values and share one panel, one
 * set of preferences and the two script processes, so each test starts from the state the one
 * before left. The panel first connects to port A and is then moved to port B, which the later
 * tests use for live values, motor control, recording, plotting, shutdown and loss of the device.
 */
package de.zenvarix.isbs.netbeans.ruehrer.gui;

import static org.junit.jupiter.api.Assertions.*;

import de.tubs.isbs.netbeans.modules.gnuplot.ipc.SimplePlotter;
import de.zenvarix.isbs.netbeans.ruehrer.branding.Installer;
import de.zenvarix.isbs.netbeans.ruehrer.config.RuehrerConfig;
import de.zenvarix.isbs.netbeans.ruehrer.device.Stirrer;

import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Window;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.Callable;
import java.util.prefs.Preferences;

import javax.swing.AbstractButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.JTextField;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.openide.util.NbPreferences;

/**
 * The stirrer window as the application shows it, talking to the stirrer stand-in
 * (stubs/stirrer/stirrer.py) over its pseudo-terminal, and Debian's gnuplot.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class StirrerWindowTest {

	/**
	 * Port paths lie under target; the script creates its path, and standIn waits for that file.
	 */
	static final File TARGET = new File("target").getAbsoluteFile();
	static final String PORT_A = new File(TARGET, "stirrer-a").getPath(), PORT_B = new File(TARGET, "stirrer-b").getPath();
	static final Preferences PREFS = NbPreferences.forModule(RuehrerConfig.class);
	/**
	 * B stays null until the test of order 2 starts it.
	 */
	static Process standInA, standInB;
	static JPanelMain panel;

	/**
	 * Deletes any earlier file at the path first, so a leftover path is not taken as ready; the
	 * script's output goes to the test's console.
	 */
	static Process standIn(String path) throws Exception {
		new File(path).delete();
		Process p = new ProcessBuilder("python3", "../stubs/stirrer/stirrer.py", path).inheritIO().start();
		await(() -> new File(path).exists());
		return p;
	}

	/**
	 * Checks every 100 ms and fails the test once 15 seconds pass without the condition holding.
	 */
	static void await(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (!condition.call()) {
			assertTrue(System.currentTimeMillis() < end, "timed out");
			Thread.sleep(100);
		}
	}

	/**
	 * Runs c on the event thread, waits for it and returns its result; an exception that c throws
	 * is carried out through the array and rethrown on the calling thread.
	 */
	static <T> T onEdt(Callable<T> c) throws Exception {
		Object[] r = new Object[1];
		Exception[] ex = new Exception[1];
		EventQueue.invokeAndWait(() -> {
			try {
				r[0] = c.call();
			} catch (Exception e) {
				ex[0] = e;
			}
		});
		if (ex[0] != null) throw ex[0];
		@SuppressWarnings("unchecked") T t = (T) r[0];
		return t;
	}

	@SuppressWarnings("unchecked")
	static <T> T field(Object o, String name) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return (T) f.get(o);
	}

	/**
	 * doClick runs the button's action listeners before it returns, so the click's direct effects
	 * are done when this returns.
	 */
	static void click(Object o, String name) throws Exception {
		onEdt(() -> {
			((AbstractButton) field(o, name)).doClick();
			return null;
		});
	}

	/**
	 * Text of the value field inside the named value panel of the main panel.
	 */
	static String shown(String valuePanel) throws Exception {
		return onEdt(() -> ((JTextField) field(field(panel, valuePanel), "jTextFieldValue")).getText());
	}

	static double shownNumber(String valuePanel) throws Exception {
		String s = shown(valuePanel);
		// An empty field, as before the first reading, gives NaN, so waits such as "> 15" keep
		// polling until a number appears.
		return s.isEmpty() ? Double.NaN : Double.parseDouble(s);
	}

	@BeforeAll
	static void openTheWindow() throws Exception {
		standInA = standIn(PORT_A);
		// Port and script directory are written and flushed before the panel is built, so the
		// panel starts with port A and the release scripts.
		PREFS.put("comPortName", PORT_A);
		PREFS.put("directory.script", new File("src/main/release/scripts").getAbsolutePath());
		PREFS.flush();
		Thread.sleep(500);
		// The panel is built and connected on the event thread, with the same setupConnection call
		// the window makes when it opens.
		panel = onEdt(JPanelMain::new);
		onEdt(() -> {
			panel.setupConnection();
			return null;
		});
	}

	@AfterAll
	static void stopStandIns() throws Exception {
		standInA.destroy();
		standInB.destroy();
	}

	@Test
	@Order(2)
	void n2ConnectDisconnectAndReconnectOnNewSettings() throws Exception {
		// The connection made in openTheWindow shows as the selected toggle and as the device name
		// reported by the script.
		assertTrue(onEdt(() -> ((AbstractButton) field(panel, "jToggleButtonConnected")).isSelected()));
		assertEquals("RUEHRER_STAND-IN", shown("jPanelValueName"));
		Stirrer a = Stirrer.instance(PORT_A);
		// Two clicks of the toggle disconnect the device of port A and connect it again.
		click(panel, "jToggleButtonConnected");
		assertFalse(a.isConnected());
		click(panel, "jToggleButtonConnected");
		assertTrue(a.isConnected());

		// Only the port preference changes, with no click, and the panel has to switch to port B
		// by itself; await covers the time until the new device is connected.
		standInB = standIn(PORT_B);
		PREFS.put("comPortName", PORT_B);
		await(() -> Stirrer.instance(PORT_B).isConnected());
		assertSame(Stirrer.instance(PORT_B), field(panel, "device"));
	}

	@Test
	@Order(3)
	void n3LiveValuesAreRefreshed() throws Exception {
		// Live values arrive without any click: the temperature field passes 15, and the stored
		// reading time of the same value then advances.
		await(() -> shownNumber("jPanelValuePt1000") > 15);
		long t = Stirrer.instance(PORT_B).getValues().get(Stirrer.keys.pt1000).getMillis();
		await(() -> Stirrer.instance(PORT_B).getValues().get(Stirrer.keys.pt1000).getMillis() > t);
		// The motor has not been started yet, so the actual speed shows zero.
		assertEquals(0.0, shownNumber("jPanelValueSpeed"));
	}

	@Test
	@Order(4)
	void n4SetSpeedStartAndStopTheMotor() throws Exception {
		// Typing into the spinner's text field and clicking the set button happen in one task on
		// the event thread.
		JPanelValue setSpeed = field(panel, "jPanelValueSetSpeed");
		onEdt(() -> {
			((JSpinner.DefaultEditor) ((JSpinner) field(setSpeed, "jSpinnerInput")).getEditor()).getTextField().setText("300");
			((AbstractButton) field(setSpeed, "jButtonSet")).doClick();
			return null;
		});
		assertEquals(300.0, shownNumber("jPanelValueSetSpeed"));
		click(panel, "jButtonStart");
		// Start runs the motor up to the set speed of 300, and the torque must then be above zero.
		await(() -> shownNumber("jPanelValueSpeed") >= 300);
		assertTrue(shownNumber("jPanelValueTorque") > 0, "torque follows the speed");
		click(panel, "jButtonStop");
		// After stop the speed only has to fall below 300, not reach zero.
		await(() -> shownNumber("jPanelValueSpeed") < 300);
	}

	@Test
	@Order(5)
	void n5RecordToANewFile() throws Exception {
		File out = new File(TARGET, "aufnahme.txt");
		out.delete();
		// The click that opens the chooser does not return while the dialog is open, so the dialog
		// is opened without waiting and then found among the showing windows.
		JFileChooser[] chooser = openNewFileDialog(new boolean[1]);
		String prefix = new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + "_";
		onEdt(() -> {
			assertEquals(prefix, chooser[0].getSelectedFile().getName(), "the date is proposed as prefix");
			chooser[0].setSelectedFile(out);
			chooser[0].approveSelection();
			return null;
		});
		// Approving the file starts recording; at least four lines means the header and at least
		// three data lines.
		await(() -> Files.exists(out.toPath()) && Files.readAllLines(out.toPath()).size() >= 4);
		assertTrue(onEdt(() -> ((AbstractButton) field(panel, "jToggleButtonRecord")).isSelected()));
		assertFalse(onEdt(() -> ((AbstractButton) field(panel, "jButtonNewFile")).isEnabled()), "no new file while recording");
		// Splitting on whitespace gives date, time and four values, so the set speed is at index
		// 3.
		String line = Files.readAllLines(out.toPath()).get(2);
		String[] cols = line.split("\\s+");
		assertEquals(6, cols.length, line);
		assertEquals(300.0, Double.parseDouble(cols[3]), "column 4 is the set speed");
		// The timer label is found by its type inside its panel, not by a field name.
		JLabel timer = find(field(panel, "jPanelRecordingTimer1"), JLabel.class);
		assertTrue(onEdt(timer::getText).startsWith("Aufzeichnung seit"));
		assertEquals(out.getPath(), onEdt(() -> ((JTextField) field(panel, "jTextFieldOutFile")).getText()));

		// The second click of the record toggle stops recording; over the next 1.5 seconds the
		// file must not grow.
		click(panel, "jToggleButtonRecord");
		int n = Files.readAllLines(out.toPath()).size();
		Thread.sleep(1500);
		assertEquals(n, Files.readAllLines(out.toPath()).size(), "recording is off");
		assertEquals("Keine Aufzeichnung", onEdt(timer::getText));
	}

	@Test
	@Order(6)
	void n6GnuplotPlotsTheChosenColumns() throws Exception {
		File png = new File(TARGET, "plot.png");
		png.delete();
		SimplePlotter plotter = field(panel, "plotter");
		// The PNG terminal and output are sent between switching the plotter off and on, so the
		// plot made when it is switched on goes into the file.
		click(panel, "jToggleButtonPlotter"); // off: closes gnuplot
		plotter.send("set terminal png size 640,400");
		plotter.send("set output '" + png.getPath() + "'");
		onEdt(() -> {
			((JPanelValue) field(panel, "jPanelValueSpeed")).setPlottingSelected(false); // only torque: one empty column list
			((JPanelValue) field(panel, "jPanelValueTorque")).setPlottingSelected(true);
			return null;
		});
		click(panel, "jToggleButtonPlotter"); // on: plots
		plotter.send("set output"); // closes the PNG file
		// A length above 1000 bytes is taken as a finished plot; bytes 1 and 2 of a PNG signature
		// are P and N.
		await(() -> png.length() > 1000);
		plotter.close();
		byte[] head = Files.readAllBytes(png.toPath());
		assertEquals('P', head[1]);
		assertEquals('N', head[2]);
	}

	@Test
	@Order(7)
	void n7ApplicationExitStopsRecordingAndDisconnects() throws Exception {
		// Recording is switched on again to the file of the previous test, so closing has a
		// recording to stop.
		click(panel, "jToggleButtonRecord");
		DataRecorder recorder = field(panel, "recorder");
		assertTrue(onEdt(recorder::isRecordingEnabled));
		onEdt(() -> {
			// Closes as the application does on exit; afterwards recording is off, the output file
			// is released and the device of port B is disconnected.
			new Installer().close();
			return null;
		});
		assertFalse(recorder.isRecordingEnabled());
		assertNull(recorder.getOutputFile());
		assertFalse(Stirrer.instance(PORT_B).isConnected());
	}

	@Test
	@Order(8)
	void noAnswerMeansDisconnected() throws Exception {
		Stirrer b = Stirrer.instance(PORT_B);
		boolean[] state = {true};
		// The array keeps the last connection state reported to the listener.
		b.addConnectionStateListener(s -> state[0] = s);
		// The script of port B is killed and waited for, so connect finds no answer, must report
		// the lost connection to listeners, and later refreshes must fail.
		standInB.destroy();
		standInB.waitFor();
		b.connect();
		assertFalse(b.isConnected());
		assertFalse(state[0]);
		assertFalse(b.getValues().get(Stirrer.keys.cur_speed).refresh());
	}

	@Test
	@Order(9)
	void newFileDialogWhileDisconnectedStartsNoPolling() throws Exception {
		boolean[] closed = new boolean[1];
		// Runs with port B disconnected; cancelling the dialog must not start polling, which would
		// show a dialog titled Verbindungsverlust.
		JFileChooser[] chooser = openNewFileDialog(closed);
		onEdt(() -> {
			chooser[0].cancelSelection();
			return null;
		});
		// Waits until the click handler has returned, then gives any polling half a second to show
		// its dialog.
		await(() -> onEdt(() -> closed[0]));
		Thread.sleep(500);
		assertFalse(onEdt(() -> java.util.Arrays.stream(Window.getWindows()).anyMatch(w -> w.isShowing() && w instanceof java.awt.Dialog
				&& "Verbindungsverlust".equals(((java.awt.Dialog) w).getTitle()))), "no polling of a disconnected stirrer");
	}

	/** clicks "Neue Datei" and waits for its dialog; closed[0] is set when the click has returned */
	static JFileChooser[] openNewFileDialog(boolean[] closed) throws Exception {
		// Queued with invokeLater instead of onEdt, because the modal chooser keeps doClick from
		// returning until the dialog is closed.
		EventQueue.invokeLater(() -> {
			try {
				((AbstractButton) field(panel, "jButtonNewFile")).doClick();
				closed[0] = true;
			} catch (Exception ex) {
				throw new RuntimeException(ex);
			}
		});
		JFileChooser[] chooser = new JFileChooser[1];
		// Each check runs on the event thread and keeps the chooser from the first showing window
		// that contains one.
		await(() -> onEdt(() -> {
			for (Window w : Window.getWindows()) {
				if (w.isShowing() && (chooser[0] = find(w, JFileChooser.class)) != null) return true;
			}
			return false;
		}));
		return chooser;
	}

	/**
	 * Depth-first search of the component tree for the first component of the given type; returns
	 * null if there is none.
	 */
	static <T> T find(Container c, Class<T> type) {
		for (java.awt.Component child : c.getComponents()) {
			if (type.isInstance(child)) return type.cast(child);
			if (child instanceof Container) {
				T t = find((Container) child, type);
				if (t != null) return t;
			}
		}
		return null;
	}
}
