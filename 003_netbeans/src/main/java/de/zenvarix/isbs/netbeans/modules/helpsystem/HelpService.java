/*
 * Returns the first HelpDriver registered in the default Lookup, cached in a static field, or the
 * dummy driver when none exists.
 */
package de.zenvarix.isbs.netbeans.modules.helpsystem;

import java.util.Iterator;

import org.openide.util.Lookup;

public class HelpService {
    
    private static HelpDriver helpDriver = null;
    
    public static HelpDriver instance() {
        if (helpDriver == null) {
            Iterator<? extends HelpDriver> iterator = Lookup.getDefault().lookupAll(HelpDriver.class).iterator();
            if (iterator.hasNext()) {
                helpDriver = iterator.next();
            }
        }
        
        // The dummy is not cached, so later calls retry the Lookup.
        if (helpDriver == null) {
            return DummyHelpDriver.getInstance();
        } else {
            return helpDriver;
        }
    }
    
}
