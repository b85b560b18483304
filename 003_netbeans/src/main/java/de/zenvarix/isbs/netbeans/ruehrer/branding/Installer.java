package de.zenvarix.isbs.netbeans.ruehrer.branding;

import javax.swing.ToolTipManager;
import javax.swing.UIManager;

import org.openide.modules.ModuleInstall;

public class Installer extends ModuleInstall {

	private static final long serialVersionUID = 1L;

	@Override
	public void restored() {
		// Tooltips kleben ewig
		ToolTipManager.sharedInstance().setDismissDelay(Integer.MAX_VALUE);
		ToolTipManager.sharedInstance().setInitialDelay(250);
		ToolTipManager.sharedInstance().setReshowDelay(250);

		// Look & Feel
		UIManager.put("swing.metalTheme", "steel");
	}
}
