/*
 * Drives modal Swing dialogs from the test thread: the code under test opens a dialog,
 * waitForDialog polls the open windows for its title, find walks the component tree down to a
 * control, and clicks are sent on the EDT through SwingControlsTest.onEdt. The tasks are
 * CancelableRunnable loops that spin until they receive a cancel, so the cancel path decides when
 * they end. Blocking dialogs are opened from extra threads. The last test checks the height limit
 * of the message pane and the file filters.
 */
package de.valvalin.swing;

import static org.junit.jupiter.api.Assertions.*;

import de.valvalin.swing.worker.CancelableDummy;
import de.valvalin.swing.worker.CancelableRunnable;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.filechooser.FileFilter;

import org.junit.jupiter.api.Test;

/** Dialogs and waiting. */
class DialogsTest {

	/**
	 * Depth-first search for the first component of the given type; a non-null text also compares
	 * getText after a cast to JButton, so text may only be given when searching for buttons.
	 */
	private static <T extends Component> T find(Container c, Class<T> type, String text) {
		for (Component child : c.getComponents()) {
			if (type.isInstance(child) && (text == null || text.equals(((JButton) child).getText()))) {
				return type.cast(child);
			}
			if (child instanceof Container) {
				T t = find((Container) child, type, text);
				if (t != null) return t;
			}
		}
		return null;
	}

	/**
	 * Polls up to 100 times every 50 ms, about five seconds, because dialogs appear
	 * asynchronously; only showing dialogs count, so a closed dialog with the same title is not
	 * matched.
	 */
	private static JDialog waitForDialog(String title) throws InterruptedException {
		for (int i = 0; i < 100; i++) {
			for (Window w : Window.getWindows()) {
				if (w instanceof JDialog && w.isShowing() && title.equals(((JDialog) w).getTitle())) return (JDialog) w;
			}
			Thread.sleep(50);
		}
		throw new AssertionError("dialog '" + title + "' not shown");
	}

	@Test
	void waitWhileRunningIsCanceledByItsButton() throws Exception {
		CountDownLatch started = new CountDownLatch(1), afterwards = new CountDownLatch(1);
		CancelableRunnable task = new CancelableRunnable() {
			@Override
			public void run() {
				started.countDown();
				while (!hasReceivedCancelCommand()) {
					Thread.onSpinWait();
				}
			}
		};
		SwingUtils.waitWhileRunning(true, task, afterwards::countDown, "Rechnen", "läuft", false, null, false, true);
		// Waiting for started ensures that the task is running on its own thread before the dialog
		// is looked up.
		assertTrue(started.await(5, TimeUnit.SECONDS));
		JDialog dlg = waitForDialog("Rechnen");
		JPanelWaiting panel = find(dlg.getContentPane(), JPanelWaiting.class, null);
		SwingControlsTest.onEdt(() -> find(panel, JButton.class, "Abbrechen").doClick());
		// The flag is checked right after the click returns, so the cancel button has to call
		// cancel while handling the click, before the task ends.
		assertTrue(task.hasReceivedCancelCommand());
		assertTrue(afterwards.await(5, TimeUnit.SECONDS), "runOnEdtAfterwards runs when the task ends");
		// A short pause gives the dialog time to close after the task has ended.
		Thread.sleep(200);
		SwingControlsTest.onEdt(() -> assertFalse(dlg.isVisible(), "the dialog closes itself"));
		CancelableDummy dummy = new CancelableDummy();
		dummy.cancel();
		assertFalse(dummy.hasReceivedCancelCommand(), "the dummy can not be canceled");
	}

	@Test
	void cancelAnsweredNoKeepsTheTaskCancelable() throws Exception {
		CancelableRunnable task = new CancelableRunnable() {
			@Override
			public void run() {
				while (!hasReceivedCancelCommand()) {
					Thread.onSpinWait();
				}
			}
		};
		// The eighth argument is true here where the first test passes false; with it the cancel
		// button first opens a confirmation dialog titled Abbrechen.
		SwingUtils.waitWhileRunning(true, task, null, "Warten", "läuft", false, null, true, true);
		JButton cancel = find(waitForDialog("Warten").getContentPane(), JButton.class, "Abbrechen");
		// invokeLater and not onEdt, because the modal confirmation would block invokeAndWait
		// until it is answered.
		java.awt.EventQueue.invokeLater(cancel::doClick);
		JDialog confirm = waitForDialog("Abbrechen");
		// Setting the option pane's value to NO_OPTION answers and closes the confirmation as a
		// click on No would.
		SwingControlsTest.onEdt(() -> find(confirm.getContentPane(), JOptionPane.class, null).setValue(JOptionPane.NO_OPTION));
		Thread.sleep(200);
		SwingControlsTest.onEdt(() -> assertTrue(cancel.isEnabled(), "answered no: the task can still be canceled"));
		assertFalse(task.hasReceivedCancelCommand());
		// Cancels the spinning task so its thread ends with the test.
		task.cancel();
	}

	@Test
	void yesNoDialogDefaultsToNo() throws Exception {
		int[] answer = {-2};
		// The dialog blocks its caller, so it is shown from a separate thread; -2 marks that no
		// answer has arrived.
		Thread t = new Thread(() -> answer[0] = SwingUtils.showYesNoDialogDefaultNo("Löschen?", "Frage"));
		t.start();
		JDialog dlg = waitForDialog("Frage");
		SwingControlsTest.onEdt(() -> dlg.getRootPane().getDefaultButton().doClick());
		t.join(5000);
		// Clicking the default button gives 1, which is JOptionPane.NO_OPTION, so No is the
		// default.
		assertEquals(1, answer[0]);
	}

	@Test
	void messageDialogWaitsForItsButton() throws Exception {
		// showMessageDialog blocks until the dialog is closed, so it runs on its own thread and
		// isAlive below proves that it returned.
		Thread t = new Thread(() -> DialogUtils.showMessageDialog(null, "Fertig", "Info", JOptionPane.INFORMATION_MESSAGE));
		t.start();
		JDialog dlg = waitForDialog("Info");
		SwingControlsTest.onEdt(() -> dlg.getRootPane().getDefaultButton().doClick());
		t.join(5000);
		assertFalse(t.isAlive());
	}

	@Test
	void messagePaneAndFileFilters() {
		JScrollPane pane = SwingUtils.createMessagePane("x\n".repeat(500));
		// 500 lines would be far taller; the preferred height of the pane is capped at
		// DEFAULT_MAX_HEIGHT.
		assertTrue(pane.getPreferredSize().height <= SwingUtils.DEFAULT_MAX_HEIGHT);
		FileFilter f = SwingUtils.CSV_FILE_FILTER;
		// The extension matches regardless of case.
		assertTrue(f.accept(new File("daten.CSV")));
		assertFalse(f.accept(new File("daten.txt")));
		assertEquals("Textdatei (*.txt)", SwingUtils.TEXT_FILE_FILTER.getDescription());
	}
}
