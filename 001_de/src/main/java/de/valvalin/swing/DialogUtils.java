package de.valvalin.swing;

import java.awt.Component;
import java.awt.EventQueue;
import java.lang.reflect.InvocationTargetException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;

/**
 * Sicherer Wrapper für die Methoden in {@link javax.swing.JOptionPane}. Diese
 * Funktionen dürfen nur im EDT (EventQueue) aufgerufen werden. Diese Methoden
 * sorgen dafür, dass der EDT
 * genutzt wird. Bei einem Aufruf im EDT wird der EDT nicht blockiert, andernfalls
 * wird auf die Anzeige des Dialogs im EDT gewartet.
 */
public class DialogUtils {

	/**
	 * Free the EDT and invoke the runnable. Internally it uses EventQueue if the
	 * caller if in any other thread. It the caller is already the dispatcher thread
	 * it directly calls run(). This allows to call this method in any thread and even
	 * from the dispatcher thread without having deadlock problems. 
	 * @param runnable
	 */
	public static void invokeAndWait(Runnable runnable){
		// On the EDT the runnable runs directly, because EventQueue.invokeAndWait throws an Error
		// when called from the dispatch thread.
		if(EventQueue.isDispatchThread()){
			runnable.run();
		}
		else{
			try {
				EventQueue.invokeAndWait(runnable);
			} catch (InterruptedException ex) {
				// Restores the interrupt status. The dialog may never have been shown, so the
				// result holders keep their defaults.
				Thread.currentThread().interrupt();
			} catch (InvocationTargetException ex) {
				// An exception thrown inside the runnable is only logged, never rethrown. Callers
				// then get the default result.
				Logger.getLogger(DialogUtils.class.getName()).log(Level.SEVERE, null, ex);
			}
		}
	}

	/**
	 * @see JOptionPane#showMessageDialog(Component, Object, String, int)
	 */
	public static void showMessageDialog(
		final Component parentComponent,
		final Object message,
		final String title,
		final int messageType
	){
		Runnable runnable = new Runnable() {
			@Override public void run() {
				JOptionPane.showMessageDialog(parentComponent, message, title, messageType);
			}
		};
		invokeAndWait(runnable);
	}

	/**
	 * @see JOptionPane#showInputDialog(Component, Object, Object)
	 */
    public static String showInputDialog(
		final Component parentComponent,
		final Object message,
		final Object initialValue
	){
		// A one-element array lets the anonymous Runnable hand back its result. It stays null if
		// the dialog failed or the wait was interrupted.
		final String[] s = new String[1];
		Runnable runnable = new Runnable() {
			@Override public void run() {
				s[0] = JOptionPane.showInputDialog(parentComponent, message, initialValue);
			}
		};
		invokeAndWait(runnable);
		return s[0];
	}

	/**
	 * @see JOptionPane#showConfirmDialog(Component, Object, String, int)
	 */
    public static int showConfirmDialog(
		final Component parentComponent,
		final Object message,
		final String title,
		final int optionType
	){
		// If the runnable fails or the wait is interrupted, 0 is returned, the same value as
		// JOptionPane.YES_OPTION.
		final int result[] = new int[1];
		Runnable runnable = new Runnable() {
			@Override public void run() {
				result[0] = JOptionPane.showConfirmDialog(parentComponent, message, title, optionType);
			}
		};
		invokeAndWait(runnable);
		return result[0];
	}
	
}
