/*
 * Module lifecycle hooks: on restore it sets Swing tooltip timing and the Metal steel theme, and
 * on close it notifies each listener registered in the static list.
 */
package de.zenvarix.isbs.netbeans.ruehrer.branding;

import java.util.ArrayList;

import javax.swing.ToolTipManager;

import org.openide.modules.ModuleInstall;

public class Installer extends ModuleInstall {

	private static final long serialVersionUID = 1L;

	private static final ArrayList<AppClosingListener> closingListeners = new ArrayList<>();

	/** Wird beim Beenden der Anwendung benachrichtigt. */
	public interface AppClosingListener {
		void close();
	}

	public static synchronized void addAppClosingListener(AppClosingListener l) {
		closingListeners.add(l);
	}

	@Override
	public void close() {
		// Iterating a copy lets a listener register another listener during close without a
		// ConcurrentModificationException.
		for (AppClosingListener l : new ArrayList<>(closingListeners)) {
			l.close();
		}
	}

	@Override
	public void restored() {
		// Tooltips kleben ewig
		ToolTipManager.sharedInstance().setDismissDelay(Integer.MAX_VALUE);
		// Tooltips appear after 250 ms, and reappear after 250 ms when moving between components.
		ToolTipManager.sharedInstance().setInitialDelay(250);
		ToolTipManager.sharedInstance().setReshowDelay(250);

		// Look & Feel
		System.setProperty("swing.metalTheme", "steel"); // MetalLookAndFeel reads the theme from this system property
	}
}
