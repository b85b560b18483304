package de.valvalin.swing;

import de.valvalin.swing.worker.CancelableRunnable;

import java.awt.AWTKeyStroke;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.KeyboardFocusManager;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextPane;
import javax.swing.UIManager;
import javax.swing.WindowConstants;
import javax.swing.filechooser.FileFilter;
import javax.swing.text.JTextComponent;

public class SwingUtils {

	private SwingUtils(){}

	public static final FileFilter TEXT_FILE_FILTER = createFileExtensionFilter(".txt", "Textdatei (*.txt)");
	public static final FileFilter CSV_FILE_FILTER = createFileExtensionFilter(".csv", "CSV-Datei (*.csv)");

	public static FileFilter createFileExtensionFilter(final String extension, final String description){
		return new FileFilter() {
			@Override
			public String getDescription() {
				return description;
			}
			@Override
			public boolean accept(File f) {
				// Directories are accepted so the user can browse into them. Only the file name is
				// lowercased, so the extension must be given in lowercase: "DATA.CSV" matches
				// ".csv".
				if(f == null) return false;
				if(f.isDirectory()) return true;
				return f.getName().toLowerCase().endsWith(extension);
			}
		};
	}

	public static final int DEFAULT_MAX_WIDTH = 640;
	public static final int DEFAULT_MAX_HEIGHT = 480;

	public static JScrollPane createMessagePane(String text, int maxWidth, int maxHeight){
		JTextPane textPane = new JTextPane();
		// A fixed width with a very large height makes the preferred size wrap the text at that
		// width. The preferred height then counts the wrapped lines.
		textPane.setSize(maxWidth - 8, 32767);
		textPane.setEditable(false);
		textPane.setOpaque(false);
		textPane.setFocusable(true);
		textPane.setText(text);
		int width = textPane.getPreferredSize().width;
		if(width > maxWidth) width = maxWidth;
		int height = textPane.getPreferredSize().height;
		if(height > maxHeight) height = maxHeight;

		JScrollPane result = new JScrollPane(textPane);
		// 32 extra pixels leave room for the vertical scroll bar. For example, text preferred at
		// 700x900 gives a 672x480 pane with the defaults.
		result.setPreferredSize(new Dimension(width + 32, height));
		result.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
		result.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		result.setBorder(null);

		return result;
	}

	public static JScrollPane createMessagePane(String text){
		return createMessagePane(text, DEFAULT_MAX_WIDTH, DEFAULT_MAX_HEIGHT);
	}

	/**
	 * Sorgt dafür, dass task ausgeführt wird. Erstellt dazu einen Thread, welcher auf
	 * die Beendigung von task wartet. Parallel dazu wird eine modale Fortschrittsanzeige
	 * eingeblendet. Nach Beendigung von task wird das Fenster geschlossen und optional
	 * runOnEdtAfterwards ausgeführt.
	 * @param task CancelableRunnable
	 * @param runOnEdtAfterwards optionale Methode, welche nach Beendigung von task
	 * nun im EDT ausgeführt wird
	 * @param title Fenstertitel
	 * @param message optionale Nachricht, welche dem Nutzer angezeigt werden soll
	 * @param cancelButtonVisible Steuerung der Sichtbarkeit des optionalen Abbrechen-Buttons.
	 * CancelableRunnable muss in diesem Fall sauber mit cancel() umgehen.
	 * @param parent Unter welchem Fenster soll der Dialog angezeigt werden?
	 */
	public static void waitWhileRunning(final CancelableRunnable task,
										final Runnable runOnEdtAfterwards,
										final String title,
										final Object message,
										final boolean cancelButtonVisible,
										final Component parent
	){
		// Modal dialog, no confirmation before cancel, and it closes itself when the task ends.
		waitWhileRunning(cancelButtonVisible, task, runOnEdtAfterwards, title, message, true, parent, false, true);
	}

	/**
	 * Sorgt dafür, dass task ausgeführt wird. Erstellt dazu einen Thread, welcher auf
	 * die Beendigung von task wartet. Parallel dazu wird eine Fortschrittsanzeige
	 * eingeblendet. Nach Beendigung von task wird optional runOnEdtAfterwards ausgeführt
	 * und das Fenster geschlossen bzw. der Schließen-Button freigegeben.
	 * @param cancelButtonVisible Soll der Abbrechen-Button sichtbar sein?
	 * @param task CancelableRunnable
	 * @param runOnEdtAfterwards optionale Methode, welche nach Beendigung des Tasks
	 * nun im EDT ausgeführt wird
	 * @param title Fenstertitel
	 * @param message optionale Nachricht, welche dem Nutzer angezeigt werden soll
	 * @param isModal Soll der Dialog blockierend sein?
	 * @param parent Unter welchem Fenster soll der Dialog angezeigt werden?
	 * @param confirmBeforeCancel Soll vor dem Abbrechen nachgefragt werden?
	 * @param autoCloseWhenDone Soll der Dialog nach Beendigung automatisch geschlossen werden?
	 */
	public static void waitWhileRunning(final boolean cancelButtonVisible,
										final CancelableRunnable task,
										final Runnable runOnEdtAfterwards,
										final String title,
										final Object message,
										boolean isModal,
										Component parent,
										final boolean confirmBeforeCancel,
										final boolean autoCloseWhenDone){
		// The dialog has no owner. parent is used only for positioning.
		final JDialog dlg = new JDialog();
		try{
			// The icon is optional. If the resource is missing, the exception from ImageIcon is
			// ignored.
			dlg.setIconImage(new ImageIcon(SwingUtils.class.getResource("comment_yellow.gif")).getImage());
		} catch (Exception e){}
		dlg.setTitle(title);
		dlg.setModal(isModal);
		// nicht-modale Dialoge bleiben im Vordergrund
		if(!isModal) dlg.setAlwaysOnTop(true);
		
		final JPanelWaiting panel = new JPanelWaiting();
		
		if(null != message) panel.setMessage(message);					
		panel.setCancelButtonVisible(cancelButtonVisible);
		panel.setCancelable(task);
		panel.setConfirmBeforeCancel(confirmBeforeCancel);
		panel.setCloseButtonVisible(!autoCloseWhenDone);
		panel.setIsDone(false);

		dlg.add(panel);
		// The window cannot be closed while the task runs. In non-auto-close mode this is switched
		// to DISPOSE_ON_CLOSE when the task is done.
		dlg.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		dlg.pack();
		dlg.setLocationRelativeTo(parent);

		// The task runs on its own thread. Showing the dialog is posted to the EDT, so this method
		// returns at once, even for a modal dialog.
		final Thread thread = new Thread(new Runnable() {
			@Override public void run() {
				// invokeLater is FIFO, so showing is queued before any close or error event. A
				// modal dialog's event loop still dispatches those later events.
				EventQueue.invokeLater(new Runnable() {
					@Override public void run() {
						dlg.setVisible(true);
					}
				});

				try {
					task.run();
				} catch (final Exception ex) {
					EventQueue.invokeLater(new Runnable() {
						@Override public void run() {
							printStackTrace(title, ex);
						}});
				}
				finally{
					// Runs even after failure or cancellation. It is posted before the close step,
					// so it runs while the dialog still exists.
					if(null != runOnEdtAfterwards) EventQueue.invokeLater(runOnEdtAfterwards);
					
					EventQueue.invokeLater(new Runnable() {
						@Override public void run() {
							if(autoCloseWhenDone){
								dlg.dispose();
							}
							else{
								panel.setIsDone(true);
								panel.setCloseButtonVisible(true);
								panel.setCloseButtonAction(new Runnable() {
									@Override public void run() {
										dlg.dispose();
									}
								});
								dlg.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
							}
						}
					});
				}
			}
		});
		thread.start();
	}

	/**
	 * Shows the full stack trace in a scrollable, size-capped pane. Above, it is called only
	 * through invokeLater on the EDT.
	 */
	public static void printStackTrace(String title, Throwable throwable) {
		StringWriter swriter = new StringWriter();
		PrintWriter writer = new PrintWriter(swriter);
		throwable.printStackTrace(writer);
		writer.flush();
		writer.close();

		int messageType = JOptionPane.ERROR_MESSAGE;
		JOptionPane.showMessageDialog(null,
										createMessagePane(swriter.toString()),
										title,
										messageType);
	}

	public static int showYesNoDialogDefaultNo(Object message, String title){
		return showYesNoDialogDefaultNo(null, message, title);
	}

	/**
	 * Wrapper für JOptionPane.showOptionDialog mit Ja/Nein-Auswahl, bei welcher "Nein" als
	 * Voreinstellung gesetzt ist.
	 * @return Returns 0 if the user has pressed "Yes", 1 if "No" and
	 * JOptionPane.CLOSED_OPTION if the window has been closed.
	 */
	public static int showYesNoDialogDefaultNo(Component parent, Object message, String title){
		String yes, no;
		try{
			// Button labels come from the look and feel, so they match the localized texts of
			// other option panes.
			yes = UIManager.getString("OptionPane.yesButtonText");
			no = UIManager.getString("OptionPane.noButtonText");
		}catch(Exception ex){
			yes = "Yes";
			no = "No";
		}

		// Passing no as the initial value makes No the default button. The result is the option
		// index: 0 for yes, 1 for no, or CLOSED_OPTION.
		int selection = JOptionPane.showOptionDialog(
			parent,
			message, title, 
			JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE,
			null,
			new String[]{yes, no},
			no);
		return selection;
	}

	/**
	 * Make Tab move the focus to the next component and Shift+Tab to the
	 * previous one.
	 * @param jTextArea Text area
	 */
	public static void useTabForFocusTraversel(JTextArea jTextArea){
		useTabForFocusTraversel_(jTextArea);
	}

	/**
	 * Make Tab move the focus to the next component and Shift+Tab to the
	 * previous one.
	 * @param jTextPane Text Pane
	 */
	public static void useTabForFocusTraversel(JTextPane jTextPane){
		useTabForFocusTraversel_(jTextPane);
	}

	private static void useTabForFocusTraversel_(JTextComponent tc){
		// forward focus traversal keys
		Set<AWTKeyStroke> newForwardKeys = new HashSet<AWTKeyStroke>(1);
		newForwardKeys.add(AWTKeyStroke.getAWTKeyStroke(KeyEvent.VK_TAB, 0));
		tc.setFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS,
							   Collections.unmodifiableSet(newForwardKeys));

		// backward focus traversal keys
		Set<AWTKeyStroke> newBackwardKeys = new HashSet<AWTKeyStroke>(1);
		newBackwardKeys.add(AWTKeyStroke.getAWTKeyStroke(KeyEvent.VK_TAB, InputEvent.SHIFT_DOWN_MASK));
		tc.setFocusTraversalKeys(KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS,
							   Collections.unmodifiableSet(newBackwardKeys));
	}
	
}
